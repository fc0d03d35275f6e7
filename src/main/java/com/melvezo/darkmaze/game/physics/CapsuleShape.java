/*
 * Models a capsule collider: a segment of half-length Extent through Position along Angle, widened
 * by Radius, tested against a moving circle. CircleSweep adds the circle's radius to Radius and
 * then checks, in order: overlap with the straight side now, a swept hit on that side, a swept hit
 * on the end cap facing the start center, and overlap with that cap now. It returns at the first
 * success. Results go to CollisionInfo with the box's TOI convention: a fraction of the shift for
 * hits and a negative value for penetrations.
 */
package com.melvezo.darkmaze.game.physics;

import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

public class CapsuleShape extends CollisionShape {

	public float Extent;
	public float Radius;
	
	/**
	 * Nothing is precomputed; each query derives the axis from Angle directly.
	 */
	public CapsuleShape(Vec2 position, float extens, float radius, float angle) {
		CollisionInfo = new ContactInfo();
		
		Position = new Vec2(position);
		Extent = extens;
		Radius = radius;
		Angle = angle;
	}

	/**
	 * Scratch vectors shared by all capsules and overwritten on each call.
	 */
	private static Vec2 cs_tangent = new Vec2();
	private static Vec2 cs_normal = new Vec2();
	private static Vec2 cs_toPos = new Vec2();
	private static Vec2 cs_toPosAfter= new Vec2();
	@Override
	public boolean CircleSweep(Vec2 position, Vec2 shift, float radius) {
		CollisionInfo.IsPenetration = false;
		
		// Growing the capsule by the moving circle's radius reduces the test to a point against a
		// fattened segment.
		float actualRadius = Radius + radius;
		
		cs_tangent.x = (float)Math.cos(Angle);
		cs_tangent.y = (float)Math.sin(Angle);
		cs_normal.x = -cs_tangent.y;
		cs_normal.y = cs_tangent.x;
		
		cs_toPos.x = position.x - Position.x;
		cs_toPos.y = position.y - Position.y;
		
		cs_toPosAfter.x = position.x + shift.x - Position.x;
		cs_toPosAfter.y = position.y + shift.y - Position.y;
		
		float normProj1 = Vec2.dot(cs_normal, cs_toPos);
		float normProj2 = Vec2.dot(cs_normal, cs_toPosAfter);
		
		float velMagnitude = shift.Magnitude();
		
		// The start center is within actualRadius of the axis and beside the straight part, so
		// this is a penetration. The normal points toward the center's side and TOI is -(depth +
		// 1) divided by the shift length. It returns at once, without comparing against the other
		// features.
		if (Math.abs(normProj1) < actualRadius){
			float tangentProj = Vec2.dot(cs_tangent, cs_toPos);
			if (Math.abs(tangentProj) < Extent){
				CollisionInfo.TOI = Math.abs(normProj1) - actualRadius - 1.0f;
				
				if (normProj1 > 0){
					CollisionInfo.CollisionNormal.x = cs_normal.x;
					CollisionInfo.CollisionNormal.y = cs_normal.y;
				}
				else{
					CollisionInfo.CollisionNormal.x = -cs_normal.x;
					CollisionInfo.CollisionNormal.y = -cs_normal.y;
				}
				
				CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI;
				CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI;
				
				
				CollisionInfo.TOI /= velMagnitude;
				
				CollisionInfo.IsPenetration = true;
				
				return true;
			}
		}
		
		if (normProj1 * normProj2 < 0 || Math.abs(normProj2) < actualRadius){
			// Fraction of the shift at which the center reaches actualRadius from the axis line.
			// Example: normProj1 3, normProj2 -1 and actualRadius 1 give 2/4 = 0.5.
			CollisionInfo.TOI = (Math.abs(normProj1) - actualRadius) / Math.abs(normProj1 - normProj2);
			
			// Accepts fractions in the window [-1.1, 1.1]. TOI, and possibly CollisionPoint, are
			// already written here, so a rejected hit leaves them changed unless a later test
			// overwrites them.
			if (CollisionInfo.TOI >= -1.1 && CollisionInfo.TOI <= 1.1){
				CollisionInfo.CollisionPoint.x = position.x + shift.x * CollisionInfo.TOI;
				CollisionInfo.CollisionPoint.y = position.y + shift.y * CollisionInfo.TOI;
				float tangentProj = cs_tangent.x * (CollisionInfo.CollisionPoint.x - Position.x) + cs_tangent.y * (CollisionInfo.CollisionPoint.y - Position.y);
				
				if (Math.abs(tangentProj) < Extent){
					if (normProj1 > 0){
						CollisionInfo.CollisionNormal.x = cs_normal.x;
						CollisionInfo.CollisionNormal.y = cs_normal.y;
					}
					else{
						CollisionInfo.CollisionNormal.x = -cs_normal.x;
						CollisionInfo.CollisionNormal.y = -cs_normal.y;
					}
										
					return true;
				}
			}
		}
		
		// check capsule ends

		Vec2 point;
		// Only the end cap on the start center's side along the axis is tested.
		if (Vec2.dot(cs_tangent, cs_toPos) > 0)
			point = Vec2.add(Position, Vec2.MultBy(cs_tangent, Extent));
		else
			point = Vec2.add(Position, Vec2.MultBy(cs_tangent, -Extent));

		
		float shiftMagnitude = shift.Magnitude();
		Vec2 shiftNormalized = new Vec2(shift);
		shiftNormalized.Normalize();
		Vec2 shiftNormal = new Vec2(-shiftNormalized.y, shiftNormalized.x);
		Vec2 toPoint = Vec2.sub(point, position);
		
		float normProj = Math.abs(Vec2.dot(shiftNormal, toPoint));
		// Uses the same chord test as the box corners: ProjectedRadius is the half chord of the
		// fattened circle along the line of motion, so contact comes that far before the closest
		// approach.
		if (Math.abs(normProj) < actualRadius){
			float tangProj = Vec2.dot(shiftNormalized, toPoint);
			float ProjectedRadius = (float) Math.sqrt(actualRadius * actualRadius - normProj * normProj);
			
			if (tangProj >= 0 && tangProj < shiftMagnitude + ProjectedRadius){
				CollisionInfo.TOI = (tangProj - ProjectedRadius) / shiftMagnitude;
				
				if (CollisionInfo.TOI >= -1.1 && CollisionInfo.TOI <= 1.1){
					CollisionInfo.CollisionPoint.x = position.x + shiftNormalized.x * (tangProj - ProjectedRadius);
					CollisionInfo.CollisionPoint.y = position.y + shiftNormalized.y * (tangProj - ProjectedRadius);
					
					CollisionInfo.CollisionNormal.x = CollisionInfo.CollisionPoint.x - point.x;
					CollisionInfo.CollisionNormal.y = CollisionInfo.CollisionPoint.y - point.y;
					
					CollisionInfo.CollisionNormal.Normalize();
					
					return true;
				}
			}
		}
		
		// The endpoint is already within the fattened radius, so this is a penetration, with the
		// normal pointing from the endpoint toward the center.
		float distance = point.Distance(position);
		if (distance < actualRadius){
			CollisionInfo.TOI = distance - actualRadius - 1.0f;
			CollisionInfo.CollisionNormal.x = position.x - point.x;
			CollisionInfo.CollisionNormal.y = position.y - point.y;
			
			CollisionInfo.CollisionNormal.Normalize();
			
			CollisionInfo.CollisionPoint.x = position.x + CollisionInfo.CollisionNormal.x * -CollisionInfo.TOI;
			CollisionInfo.CollisionPoint.y = position.y + CollisionInfo.CollisionNormal.y * -CollisionInfo.TOI;
			
			CollisionInfo.TOI /= velMagnitude;
			
			CollisionInfo.IsPenetration = true;
			
			return true;
		}
		
		return false;
	}

	@Override
	public float GetVolume() {
		// Area of the 2*Extent by 2*Radius rectangle; the rounded ends add nothing.
		return 2 * Extent * 2 * Radius;
	}

	@Override
	public float GetMomentOfInertia(float mass) {
		// Thin-rod value mass*L²/12 for length L = 2*Extent; Radius does not enter.
		return (1.0f / 12) * mass * (2 * Extent) * (2 * Extent);
	}
	
	@Override
	public void DebugDraw(GL10 gl) {
		// Draws a textured, alpha-blended quad of diameter 2*Radius at each end, then the
		// untextured central rectangle; afterwards blending is left disabled and texturing
		// enabled.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.DynamicObjectTexture[0]);
		
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);
		gl.glRotatef((float) (Angle * 180 / Math.PI), 0, 0, 1);
		gl.glTranslatef(Extent, 0, 0);
		gl.glScalef(Radius * 2, Radius * 2, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);
		gl.glRotatef((float) (Angle * 180 / Math.PI), 0, 0, 1);
		gl.glTranslatef(-Extent, 0, 0);
		gl.glScalef(Radius * 2, Radius * 2, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();

		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);
		gl.glRotatef((float) (Angle * 180 / Math.PI), 0, 0, 1);		
		gl.glScalef(Extent * 2, Radius * 2, 1);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public AABB cachedAABB = new AABB();
	
	@Override
	public AABB GetRenderAABB() {
		// Square of half-size Extent + Radius around Position, which encloses the capsule at any
		// Angle; it is written into the same public object on each call.
		cachedAABB.left = Position.x - (Extent + Radius);
		cachedAABB.right = Position.x + (Extent + Radius);
		cachedAABB.top = Position.y - (Extent + Radius);
		cachedAABB.bottom = Position.y + (Extent + Radius);
		
		return cachedAABB;
	}	
}
