/*
 * Holds a static polygon read from XML: its points, fill texture and edge texture settings. Bake
 * turns the points into a triangle-fan fill, a textured triangle-strip border and per-edge
 * tangents, normals and lengths, and it also computes a tight bounding box and a wider render box.
 * Fill, Edge, Normals and aabb are set only by Bake, so Bake must run before Draw, DrawBorder or
 * IsInside. Draw paints the fill using the texture chosen by VisualType, and DrawBorder paints the
 * strip using the texture chosen by EdgeVisualType. IsInside checks a point against every baked
 * edge normal.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Polygon;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(name = "PolygonalObject")
public class PolygonalObject extends RenderableObject{
	public Vec2[] Normals; 
	public float[] SegmentsLength;
	public Vec2[] Tangents;
	@Attribute(name = "TextureScale") public float TextureScale = 1.0f;
	public float Restitution = 0.3f;
	@Attribute(name = "Type") public PolygonalObjectTypes Type;
	@ElementArray(name = "Points") public Vec2[] Points;
	@Attribute(name = "EdgeTexture") public int EdgeVisualType;
	@Element(name = "TextureOrigin") public Vec2 TextureOrigin;
	public AABB aabb;
	/**
	 * A scratch vector shared by all instances, which IsInside reuses so that it does not allocate
	 * on each call.
	 */
	private static Vec2 isInside_toVertex = new Vec2();
	public Polygon Fill;
	public Polygon Edge;
	
	public enum PolygonalObjectTypes
	{
		Wall,
		Hole,
		Cavity,
		Elevation, Background, Foreground
	}

	/**
	 * Only the data is stored here; the drawable geometry comes later from Bake. Points becomes a
	 * new array of new Vec2 instances built from the given points.
	 */
	public PolygonalObject(@Attribute(name = "UID") int uid, @ElementArray(name = "Points") Vec2[] points, 
			@Attribute(name = "Type") PolygonalObjectTypes type,
			@Attribute(name = "VisualType") int fillTexture, 
			@Attribute(name = "EdgeTexture") int edgeTexture,
			@Element(name = "TextureOrigin") Vec2 textureOrigin,
			@Attribute(name = "TextureScale") float textureScale) {
		super(uid, fillTexture);
		Type = type;
		Points = new Vec2[points.length];
		for (int i = 0; i < points.length; i++)
			Points[i] = new Vec2(points[i]);
		EdgeVisualType = edgeTexture;
		TextureScale = textureScale;
		TextureOrigin = new Vec2(textureOrigin);
	}

	@Override
	public void Draw(GL10 gl) 
	{
		// Holes are always drawn black, whatever their Color.
		if (Type == PolygonalObjectTypes.Hole)
			gl.glColor4f(0, 0, 0, 1);
		else
			gl.glColor4f(Color.x, Color.y, Color.z, 1);
		// Transparent fill types use additive blending (source alpha, one), and all other types
		// use ordinary alpha blending. Draw never enables GL_BLEND itself, so the blend function
		// matters only if the caller has already enabled blending.
		if (IsTransparent())
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// VisualType is used directly as the index into the background texture table.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BackgroundTexture[VisualType]);
		Fill.Draw(gl);
		// Resets the color to white so that later draws are not tinted by this object's color.
		gl.glColor4f(1, 1, 1, 1);
	}
	
	public boolean HaveTopZOrderBorder()
	{
		return (EdgeVisualType == 3) || (EdgeVisualType == 4);
	}
	
	protected boolean HaveAlphaBlendBorder()
	{
		return (EdgeVisualType == 3) || (EdgeVisualType == 4);
	}
	
	public void DrawBorder(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.EdgeTexture[EdgeVisualType]);
		// Edge types 3 and 4 alpha-blend. Every other type uses (GL_ZERO, GL_SRC_COLOR), which
		// multiplies the existing pixels by the texture color and so can only darken them.
		if (HaveAlphaBlendBorder())
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		else
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
		gl.glEnable(GL10.GL_BLEND);
		Edge.Draw(gl);
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void Update(World world, float frameTime) {
	}

	/**
	 * Sets the width of the border strip in world units: 15 for edge types 3 and 4, and 5 for
	 * every other type.
	 */
	public float GetFilletThickness() {
		float Fillet = 5.0f;
		if (EdgeVisualType == 3 || EdgeVisualType == 4)
			Fillet = 15.0f;
		return Fillet;
	}
	
	/**
	 * Sets how far the U texture coordinate moves per unit of edge length. For example, a 256-unit
	 * edge advances U by 2.0 by default, or by 4.0 for edge type 4, which repeats its texture
	 * twice as often.
	 */
	public float GetFilletTexCoordCoef() {
		float Fillet = 1.0f / 128.0f;
		if (EdgeVisualType == 4)
			Fillet = 1.0f / 64.0f;
		return Fillet;
	}
	
	public void Bake()
	{
		aabb = new AABB();
		// bake triangle fan
		Fill = new Polygon(Points, 0.005f * TextureScale, TextureOrigin, GL10.GL_TRIANGLE_FAN);
		// bake edge
		Edge = new Polygon();
		Tangents = new Vec2[Points.length];
		Normals = new Vec2[Points.length]; // edge normals
		SegmentsLength = new float[Points.length];
		for (int i = 0; i < Points.length; i++) {
			if (Points[i].x < aabb.left)
				aabb.left = Points[i].x;
			if (Points[i].x > aabb.right)
				aabb.right = Points[i].x;
			if (Points[i].y < aabb.top)
				aabb.top = Points[i].y;
			if (Points[i].y > aabb.bottom)
				aabb.bottom = Points[i].y;
			
			// Builds the edge from point i to point i+1. The modulo wraps the last point back to
			// the first, so the outline closes.
			Tangents[i] = Vec2.sub(Points[(i + 1) % Points.length], Points[i]);
			SegmentsLength[i] = Tangents[i].Magnitude(); 
			Tangents[i].Normalize();
			// Rotates the tangent to get the normal, so tangent (1,0) gives normal (0,-1).
			// IsInside treats a positive dot product with this normal as outside, so the point
			// order in the data decides which side counts as inside.
			Normals[i] = new Vec2(Tangents[i].y, -Tangents[i].x);
		}
		// calculate vertices normals
		Vec2[] VerticesNormal = new Vec2[Points.length];
		// Each vertex normal is the normalized sum of the normals of the two edges that meet at
		// the vertex; vertex 0 pairs the last edge with the first. For example, (0,-1) + (1,0)
		// gives (1,-1), which normalizes to about (0.707,-0.707).
		VerticesNormal[0] = Vec2.add(Normals[Points.length - 1], Normals[0]);
		VerticesNormal[0].Normalize();
		for (int i = 1; i < Points.length; i++) {
			VerticesNormal[i] = Vec2.add(Normals[i - 1], Normals[i]);
			VerticesNormal[i].Normalize();
		}
		// create edge triangle strip
		Vec2[] EdgeVertices = new Vec2[(Points.length + 1) * 2];
		Vec2[] EdgeTexCoords = new Vec2[(Points.length + 1) * 2];
		float Fillet = GetFilletThickness();
		float TexCoordCoef = GetFilletTexCoordCoef();
		float curXTexCoord = 0.0f;
		for (int i = 0; i < Points.length + 1; i++) {
			// The inner vertex sits on the polygon point itself (the normal is scaled by 0). The
			// outer vertex is pushed out by Fillet along the vertex normal.
			EdgeVertices[i * 2 + 0] = Vec2.add(Points[i % Points.length],
					Vec2.MultBy(VerticesNormal[i % Points.length], 0.0f));
			EdgeVertices[i * 2 + 1] = Vec2.add(Points[i % Points.length],
					Vec2.MultBy(VerticesNormal[i % Points.length], Fillet));
			// V is 0 on the inner row and 1 on the outer row, while U grows with the distance
			// along the outline.
			EdgeTexCoords[i * 2 + 0] = new Vec2(curXTexCoord, 0.0f);
			EdgeTexCoords[i * 2 + 1] = new Vec2(curXTexCoord, 1.0f);
			
			// The last pass adds the first segment's length again, but that value is never used.
			curXTexCoord += SegmentsLength[i % Points.length] * TexCoordCoef;
		}
		Edge = new Polygon(EdgeVertices, EdgeTexCoords, GL10.GL_TRIANGLE_STRIP);
		// adjust AABB
		renderaabb.left = aabb.left - Fillet; 
		renderaabb.right = aabb.right + Fillet; 
		renderaabb.top = aabb.top - Fillet; 
		renderaabb.bottom = aabb.bottom + Fillet; 
	}
	
	public boolean IsInside(Vec2 point)
	{
		// Cheap early rejection using the bounding box before the per-edge test.
		if (!aabb.inside(point))
			return false;
		// The point passes only if it lies on the non-positive side of every edge's half-plane. A
		// point exactly on an edge (dot product 0) counts as inside.
		for (int j = 0; j < Points.length; j++)
		{
			Vec2  normal = Normals[j];
			Vec2 vertex = Points[j];
			isInside_toVertex.x = point.x - vertex.x;
			isInside_toVertex.y = point.y - vertex.y;
			if (Vec2.dot(normal, isInside_toVertex) > 0.0f)
				return false;
		}
		return true;
	}

	public AABB renderaabb = new AABB();
	@Override
	public AABB GetRenderAABB() {
		return renderaabb;
	}

	public boolean IsTransparent() {
		// Visual types 11 and 12 make Draw use additive blending.
		return (VisualType == 11) || (VisualType == 12);
	}
}
