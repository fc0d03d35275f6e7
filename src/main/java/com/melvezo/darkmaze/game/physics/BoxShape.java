/*
 * Models an oriented rectangle collider (center Position, half extents, Angle in radians) that
 * tests whether a moving circle hits it and fills CollisionInfo with the contact. CircleSweep
 * calls UpdateActualVertices to rebuild the world corners, edge tangents, outward normals, edge
 * lengths and bounds whenever Angle or Position has changed. It then rejects on a swept bounding
 * box, tests each edge and corner, and finally tests whether the circle center is inside the box.
 * TOI is a fraction of the shift for swept hits and a negative value for penetrations.
 */
package com.melvezo.darkmaze.game.physics;

import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

public class BoxShape extends CollisionShape {

	public float HalfWidth;
	public float HalfHeight;
	
	/**
	 * Corners and edge data are built here, so GetRenderAABB and the first sweep see a valid pose;
	 * the cache fields are not set, so the first CircleSweep may rebuild them once more.
	 */
	public BoxShape(Vec2 position, float halfWidth, float halfHeight, float angle) {
		CollisionInfo = new ContactInfo();
		
		Position = new Vec2(position);
		HalfWidth = halfWidth;
		HalfHeight = halfHeight;
		Angle = angle;
		
		for (int i = 0; i < 4; ++i)
			actualVertices[i] = new Vec2();
		
		UpdateActualVertices();
	}

	/**
	 * Scratch objects shared by every BoxShape instance and overwritten on each call, instead of
	 * allocating per sweep.
	 */
	private static AABB shiftAABB = new AABB();
	private static Vec2 ccd_tangent = new Vec2();
	private static Vec2 ccd_normal = new Vec2();
	private static Vec2 ccd_vertex = new Vec2();
	private static Vec2 ccd_toVertex = new Vec2();
	private static Vec2 ccd_toVertexAfter = new Vec2();
	private static Vec2 ccd_collisionPoint = new Vec2();
	private static Vec2 ccd_toPoint = new Vec2();
	private static Vec2 ccd_normalizedShift = new Vec2();
	private static Vec2 ccd_shiftNormal = new Vec2();
	@Override
	public boolean CircleSweep(Vec2 position, Vec2 shift, float radius){
		boolean collided = false;
				
		// Corner, edge and bounds data depend on Angle and Position, so they are rebuilt only when
		// either differs from the values cached at the last rebuild here.
		if (CachedAngle != this.Angle || CachedPosition.x != Position.x || CachedPosition.y != Position.y){
			CachedAngle = Angle;
			CachedPosition.x = Position.x;
			CachedPosition.y = Position.y;
		
			UpdateActualVertices();
		}

		// Bounding box of the whole swept circle, from the start center to the end center, padded
		// by radius; top holds the smaller y. Example: position (10,5), shift (4,-2), radius 1
		// gives left 9, right 15, top 2, bottom 6.
		if (shift.x > 0){
			shiftAABB.left = position.x - radius;
			shiftAABB.right = position.x + shift.x + radius;
		}
		else{
			shiftAABB.left = position.x + shift.x - radius;
			shiftAABB.right = position.x + radius;
		}
		if (shift.y > 0){
			shiftAABB.top = position.y - radius;
			shiftAABB.bottom = position.y + shift.y + radius;
		}
		else{
			shiftAABB.top = position.y + shift.y - radius;
			shiftAABB.bottom = position.y + radius;
		}
		
		
		// If the swept box misses the shape's corner bounds there is no contact, and CollisionInfo
		// is left untouched.
		if (!aabb.intersects(shiftAABB))
			return false;
		
		CollisionInfo.IsPenetration = false;
		float minimumDistance = Float.MAX_VALUE;
		

		float velMagnitude = shift.Magnitude();
		ccd_normalizedShift.x = shift.x;
		ccd_normalizedShift.y = shift.y;
		ccd_normalizedShift.Normalize();
		ccd_shiftNormal.x = -ccd_normalizedShift.y;
		ccd_shiftNormal.y = ccd_normalizedShift.x;

		// Edge i runs from corner i to corner i+1; normProj1 and normProj2 are the signed
		// distances of the start and end centers from the edge's line, positive on the side the
		// outward normal points to.
		for (int i = 0; i < 4; i++) {

			// These three are rebound here to this box's own array entries and are only read.
			ccd_tangent = Tangents[i];
			ccd_normal = Normals[i];
			ccd_vertex = actualVertices[i];

			ccd_toVertex.x = position.x - ccd_vertex.x;
			ccd_toVertex.y = position.y - ccd_vertex.y;
			ccd_toVertexAfter.x = (position.x + shift.x) - ccd_vertex.x;
			ccd_toVertexAfter.y = (position.y + shift.y) - ccd_vertex.y;

			float normProj1 = Vec2.dot(ccd_normal, ccd_toVertex);
			float normProj2 = Vec2.dot(ccd_normal, ccd_toVertexAfter);
			// The circle already overlaps edge i at the start. TOI becomes -(depth + 1) divided by
			// the shift length, and the contact point is the center pushed out along the normal by
			// that amount. Example: distance 0.5 and radius 1 give -1.5 before the division.
			if (Math.abs(normProj1) < radius){
				float tangentProj = Vec2.dot(ccd_tangent, ccd_toVertex);
				if (tangentProj >= 0 && tangentProj <= SegmentsLength[i] ){
					CollisionInfo.TOI = Math.abs(normProj1) - radius - 1.0f;
					
					CollisionInfo.CollisionNormal.x = ccd_normal.x;
					CollisionInfo.CollisionNormal.y = ccd_normal.y;
					
					CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI;
					CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI;
					
					
					CollisionInfo.TOI /= velMagnitude;
					minimumDistance = CollisionInfo.TOI;
					
					CollisionInfo.IsPenetration = true;
					
					collided = true;
				}
			}
			
			if (normProj1 > 0 && (normProj2 < radius || normProj1 < radius)) {
				
				// Fraction of the shift at which the center reaches distance radius from the line.
				// Example: normProj1 3, normProj2 -1 and radius 1 give (3-1)/(3+1) = 0.5. If both
				// distances are equal and below radius, the division gives -Infinity and the check
				// below skips the edge.
				float percent = (normProj1 - radius) / (normProj1 - normProj2);
				
				// minimumDistance holds the earliest accepted hit, so a later edge can only
				// replace it with a smaller fraction. After a penetration it is negative, which
				// blocks every swept hit with a non-negative fraction.
				if (percent > minimumDistance)
					continue;

				if (percent < -1)
					continue;
								
				ccd_collisionPoint.x = position.x + shift.x * percent;
				ccd_collisionPoint.y = position.y + shift.y * percent;
				float tangentProj = ccd_tangent.x * (ccd_collisionPoint.x - ccd_vertex.x) + ccd_tangent.y * (ccd_collisionPoint.y - ccd_vertex.y);				
				
				if (percent >= 0 && tangentProj >= 0 && tangentProj <= SegmentsLength[i]) {
										
					minimumDistance = percent;

					// A contact is recorded only when the motion goes into the edge, but
					// minimumDistance is lowered either way.
					if (Vec2.dot(ccd_normal, shift) < 0) {
						CollisionInfo.CollisionPoint.x = ccd_collisionPoint.x;
						CollisionInfo.CollisionPoint.y = ccd_collisionPoint.y;

						CollisionInfo.CollisionNormal.x = ccd_normal.x;
						CollisionInfo.CollisionNormal.y = ccd_normal.y;
						
						CollisionInfo.TOI = percent;
						collided = true;
						continue;
					}
				}else{
					// hit point lies outside the edge: test against the nearer edge end vertex
					Vec2 point;
					// The hit fell off the segment or lies behind the start, so the corner at the
					// end of the edge nearer the hit is swept instead.
					if (tangentProj <= 0)
						point = ccd_vertex;
					else
						point = actualVertices[(i + 1) % actualVertices.length];
				
					ccd_toPoint.x = point.x - position.x;
					ccd_toPoint.y = point.y - position.y;
					
					// normProj is the corner's distance from the line of motion, and
					// ProjectedRadius is the half chord, so first touch comes ProjectedRadius
					// before closest approach. Example: radius 1, offset 0.6, tangProj 5 and shift
					// length 8 give ProjectedRadius 0.8 and percent 4.2/8 = 0.525.
					float normProj = Math.abs(Vec2.dot(ccd_shiftNormal, ccd_toPoint));
					if (Math.abs(normProj) <= radius){
						float tangProj = Vec2.dot(ccd_normalizedShift, ccd_toPoint);
						float ProjectedRadius = (float) Math.sqrt(radius * radius - normProj * normProj);
						
						if (tangProj >= 0 && tangProj <= velMagnitude + ProjectedRadius){							
							percent = (tangProj - ProjectedRadius) / velMagnitude;
							if (percent > minimumDistance)
								continue;
							
							if (percent < -0)
								continue;
							
							minimumDistance = percent;
							
							CollisionInfo.CollisionPoint.x = position.x + ccd_normalizedShift.x * (tangProj - ProjectedRadius);
							CollisionInfo.CollisionPoint.y = position.y + ccd_normalizedShift.y * (tangProj - ProjectedRadius);
							
							CollisionInfo.CollisionNormal.x = CollisionInfo.CollisionPoint.x - point.x;
							CollisionInfo.CollisionNormal.y = CollisionInfo.CollisionPoint.y - point.y;
							
							CollisionInfo.CollisionNormal.Normalize();
							

							if (Vec2.dot(CollisionInfo.CollisionNormal, shift) < 0) {
								CollisionInfo.TOI = percent;
								collided = true;
							}
						}
					}
				
					// Independently of the sweep, a corner already inside the circle counts as a
					// penetration, with the normal pointing from the corner toward the center and
					// the same -(depth + 1) / shift-length TOI.
					float distance = point.Distance(position);
					if (distance < radius){
						CollisionInfo.TOI = distance - radius - 1.0f;
						CollisionInfo.CollisionNormal.x = position.x - point.x;
						CollisionInfo.CollisionNormal.y = position.y - point.y;
						
						CollisionInfo.CollisionNormal.Normalize();
						
						CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI;
						CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI;
						
						CollisionInfo.IsPenetration = true;
						
						CollisionInfo.TOI /= velMagnitude;
						minimumDistance = CollisionInfo.TOI;
						
						collided = true;
					}
					
				}


			}
		}

		if (collided)
			return true;

		// Reached only when no edge or corner reported contact; this local frame catches a circle
		// center lying inside the rectangle.
		Vec2 tangent = new Vec2((float)Math.cos(Angle), (float)Math.sin(Angle));
		Vec2 normal = new Vec2(tangent.y, -tangent.x);
				
		Vec2 toPos = Vec2.sub(position, Position);
		float normProj1 = Vec2.dot(normal, toPos);
		float tangProj1 = Vec2.dot(tangent, toPos);

		
		
		if (Math.abs(tangProj1) < HalfWidth && Math.abs(normProj1) < HalfHeight){
			CollisionInfo.IsPenetration = true;
			float sign;
			// Pushes out along the axis where |offset| / half extent is larger. Example: HalfWidth
			// 2, HalfHeight 1 and offsets 1.5 and 0.2 give 0.75 > 0.2, so the tangent axis is
			// used. With radius 0.5, TOI is -(2 + 0.5 - 1.5 + 1) = -2 before dividing by the shift
			// length.
			if (Math.abs(tangProj1) / HalfWidth > Math.abs(normProj1) / HalfHeight){			
				sign = 1;
				if (tangProj1 < 0)
					sign = -1;
				
				CollisionInfo.CollisionNormal.x = tangent.x * sign;
				CollisionInfo.CollisionNormal.y = tangent.y * sign;

				CollisionInfo.TOI = (-(HalfWidth + radius - Math.abs(tangProj1)) - 1.0f) / velMagnitude;
								
				CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI * velMagnitude;
				CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI * velMagnitude;
			}else{
				sign = 1;
				if (normProj1 < 0)
					sign = -1;
				
				CollisionInfo.CollisionNormal.x = normal.x * sign;
				CollisionInfo.CollisionNormal.y = normal.y * sign;
				
				CollisionInfo.TOI = (-(HalfHeight + radius - Math.abs(normProj1))- 1.0f) / velMagnitude;
				
				CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI * velMagnitude;
				CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI * velMagnitude;
			}
			
			return true;
		}
		
		
		return false;
	}
	
	private float CachedAngle = -1;
	private Vec2 CachedPosition = new Vec2();

	private void UpdateActualVertices() {
		Vec2 shoulder = new Vec2();
				
		
		for (int i = 0; i < 4; ++i) {

			// Before rotation the corners are (+W,+H), (-W,+H), (-W,-H), (+W,-H), so consecutive
			// indices form the four edges. Unrotated, edge 0 has tangent (-1,0) and normal (0,1),
			// pointing away from the center.
			shoulder.x = (i == 0 || i == 3) ? HalfWidth : -HalfWidth;
			shoulder.y = (i < 2) ? HalfHeight : -HalfHeight;

			shoulder.Rotate(Angle);

			actualVertices[i].x = Position.x + shoulder.x;
			actualVertices[i].y = Position.y + shoulder.y;			
		}

		
		// Bounds start over from the current pose.
		aabb.left = aabb.top = Float.MAX_VALUE;
		aabb.right = aabb.bottom = -Float.MAX_VALUE;
		// Each corner widens the bounds, so top ends as the smallest y and bottom as the largest.
		for (int i = 0; i < 4; ++i) {
			if (actualVertices[i].x < aabb.left)
				aabb.left = actualVertices[i].x;
			if (actualVertices[i].x > aabb.right)
				aabb.right = actualVertices[i].x;
			if (actualVertices[i].y < aabb.top)
				aabb.top = actualVertices[i].y;
			if (actualVertices[i].y > aabb.bottom)
				aabb.bottom = actualVertices[i].y;
			
			Tangents[i] = Vec2.sub(
					actualVertices[(i + 1) % actualVertices.length],
					actualVertices[i]);
			SegmentsLength[i] = Tangents[i].Magnitude();

			Tangents[i].Normalize();

			Normals[i] = new Vec2(Tangents[i].y, -Tangents[i].x);
		}
	}
	
	public Vec2 [] actualVertices = new Vec2[4];
	private Vec2 [] Tangents = new Vec2[4];
	private Vec2 [] Normals = new Vec2[4];
	private float [] SegmentsLength = new float[4];
	private AABB aabb = new AABB();

	@Override
	public float GetVolume() {
		return 2 * HalfWidth * 2 * HalfHeight;
	}

	@Override
	public float GetMomentOfInertia(float mass) {
		// Equals mass*(w²+h²)/12 with w = 2*HalfWidth and h = 2*HalfHeight; the factor 4 turns the
		// half extents into full ones.
		return (1.0f / 12) * mass * (HalfWidth * HalfWidth + HalfHeight * HalfHeight) * 4;
	}
	
	@Override
	public void DebugDraw(GL10 gl) { 
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);
		gl.glRotatef((float) (Angle * 180 / Math.PI), 0, 0, 1);
		gl.glScalef(2 * HalfWidth, 2 * HalfHeight, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public AABB GetRenderAABB() {
		// Returns the same internal object on every call; it reflects the pose at the last
		// rebuild, which happens only in the constructor and in CircleSweep.
		return aabb;
	}
}
