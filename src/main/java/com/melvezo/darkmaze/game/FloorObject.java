/*
 * A polygonal floor region loaded from XML that can carry a rounded border and react when
 * something lands on it. Bake first runs the base baking, then builds a border strip of triangles
 * outside each edge when Fillet is positive and widens the render box by Fillet on every side.
 * DrawBorder blends that strip over what is already drawn. OnObjectInside notifies the level's
 * script manager the first time it is called, and ResetTrigger re-arms it. Hole floors are drawn
 * black and set the world's IsHolesPresent flag when baked.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Polygon;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(name="FloorObject")
public class FloorObject extends PolygonalObject
{
	/**
	 * One-shot latch for OnObjectInside; set on the first call and cleared only by ResetTrigger.
	 */
	protected boolean isTriggered = false;
	
	/**
	 * Ширина скругления граней. 0 - без скругления.
	 */
	@Attribute(name="Fillet")
	public float Fillet;
	
	/**
	 * Угол поворота пола
	 */
	@Attribute(name="Angle")
	public float Angle;
	
	/**
	 * Определяет характер взаимодействия с пола с объектами.
	 */
	@Attribute(name="InteractionMode")
	public InteractionModes InteractionMode;
	
	/**
	 * Определяет характер взаимодействия с пола с объектами.
	 *
	 */
	public static enum InteractionModes {
		/**
		 * Только игроком 
		 */
		Player,
		/**
		 * Все объекты
		 */
		All
	}
	
	/**
	 * Конструктор для использования в SimpleXML
	 */
	public FloorObject(@Attribute(name="UID") int uid,
					@ElementArray(name="Points") Vec2[] point,
					@Attribute(name="Type") PolygonalObject.PolygonalObjectTypes type,
					@Attribute(name="VisualType") int visualType, 
					@Attribute(name="EdgeTexture") int edgetex, 
					@Attribute(name="Fillet") float fillet, 
					@Attribute(name="Angle") float angle,
					@Element(name="TextureOrigin") Vec2 textureOrigin,
					@Attribute(name="TextureScale") float textureScale,
					@Attribute(name="InteractionMode") InteractionModes interactionMode)
	{
		super(uid, point, type, 
				visualType, edgetex, textureOrigin, textureScale);
		
	 	this.Fillet = fillet;
	 	Angle = angle;
	 	InteractionMode = interactionMode;
	 	
	 	// Runs after super, which sets Type and Color; a hole floor is forced black regardless of
	 	// the loaded color.
	 	if (Type == PolygonalObjectTypes.Hole)
	 	{
	 		Color.x = Color.y = Color.z = 0f;
	 	}
	}
	
	/**
	 *  Построение геометрии кромки.
	 */
	@Override
	public void Bake()
	{
		super.Bake();
		
		Vec2[] VerticesNormal = new Vec2[Points.length];
		
		VerticesNormal[0] = Vec2.add(Normals[Points.length - 1], Normals[0]);
		VerticesNormal[0].Normalize();
		
		for(int i = 1; i < Points.length; i++)
		{
			VerticesNormal[i] = Vec2.add(Normals[i - 1], Normals[i]);
			VerticesNormal[i].Normalize();
		}
		
		if (Fillet > 0)
		{
			// Nine vertices per point, forming three triangles: a corner wedge and two triangles
			// for the strip along the edge that starts at that point.
			Vec2[] EdgeVertices = new Vec2[Points.length * 9];
			Vec2[] EdgeTexCoords = new Vec2[Points.length * 9];
			
			for(int i = 0; i < Points.length; i++)
			{
				// Corner wedge: the point itself, the point pushed out by Fillet along the
				// previous edge's normal, and the point pushed out along this edge's normal, which
				// fills the gap between neighbouring strips.
				EdgeVertices[i * 9 + 0] = Vec2.add(Points[i % Points.length], 
						Vec2.MultBy(Normals[(Points.length + i - 1) % Points.length], 0));
				EdgeVertices[i * 9 + 1] = Vec2.add(Points[i % Points.length], 
						Vec2.MultBy(Normals[(Points.length + i - 1) % Points.length], Fillet));
				EdgeVertices[i * 9 + 2] = Vec2.add(Points[i % Points.length], 
						Vec2.MultBy(Normals[i % Points.length], Fillet));
				
				EdgeVertices[i * 9 + 3] = Vec2.add(Points[i % Points.length], Vec2.MultBy(Normals[i % Points.length], 0));
				EdgeVertices[i * 9 + 4] = Vec2.add(Points[i % Points.length], Vec2.MultBy(Normals[i % Points.length], Fillet));
				// Edge i runs from Points[i] to Points[i+1] and is pushed outward by Fillet along
				// Normals[i]; the two triangles share the 4→6 and 5→7 positions.
				EdgeVertices[i * 9 + 5] = Vec2.add(Points[(i + 1) % Points.length], Vec2.MultBy(Normals[i % Points.length], 0));
						
				EdgeVertices[i * 9 + 6] = Vec2.add(Points[i % Points.length], Vec2.MultBy(Normals[i % Points.length], Fillet));
				EdgeVertices[i * 9 + 7] = Vec2.add(Points[(i + 1) % Points.length], Vec2.MultBy(Normals[i % Points.length], 0));
				EdgeVertices[i * 9 + 8] = Vec2.add(Points[(i + 1) % Points.length], Vec2.MultBy(Normals[i % Points.length], Fillet));
				
				// u comes from the normal's direction: atan2 plus π over 2π maps the angle from
				// [-π, π] to [0, 1], shifted by -0.05.
				float val1 = -0.05f + (float) ((Math.atan2(Normals[(Points.length + i - 1) % Points.length].y, 
						Normals[(Points.length + i - 1) % Points.length].x) + Math.PI) / 6.283185307179586);
				float val2 = -0.05f + (float) ((Math.atan2(Normals[i % Points.length].y, 
						Normals[i % Points.length].x) + Math.PI) / 6.283185307179586); 
				
				// Keeps a corner from sweeping across the texture's seam; for val1 0.9 and val2
				// 0.05 the gap is 0.85, so val1 becomes -0.1 and the wedge spans -0.1 to 0.05.
				if (Math.abs(val1 - val2) > 0.5)
				{
					if (val1 < val2)
						val1 += 1f;
					else if (val1 > val2)
						val1 -= 1f;
				}
				
				// Floors with a negative Angle take a further half-turn offset in u on top of the
				// common 0.5 below.
				if (Angle < 0)
				{
					val1 += 0.5f;
					val2 += 0.5f;
				}
				
				val1 += 0.5f;
				val2 += 0.5f;
					
						
				// v is 0 on the polygon side and 1 on the outer Fillet side; the wedge apex takes
				// the average u of the two normals, and the edge strip uses a single u (val2)
				// along its whole length.
				EdgeTexCoords[i * 9 + 0] = new Vec2((val1 + val2) * 0.5f, 0f);
				EdgeTexCoords[i * 9 + 1] = new Vec2(val1, 1f);
				EdgeTexCoords[i * 9 + 2] = new Vec2(val2, 1f);
				
				EdgeTexCoords[i * 9 + 3] = new Vec2(val2, 0f);
				EdgeTexCoords[i * 9 + 4] = new Vec2(val2, 1f);
				EdgeTexCoords[i * 9 + 5] = new Vec2(val2, 0f);
				
				EdgeTexCoords[i * 9 + 6] = new Vec2(val2, 1f);
				EdgeTexCoords[i * 9 + 7] = new Vec2(val2, 0f);
				EdgeTexCoords[i * 9 + 8] = new Vec2(val2, 1f);
			}
			Edge = new Polygon(EdgeVertices, EdgeTexCoords, GL10.GL_TRIANGLES);
		}
		else
		{
			// With no fillet the border has no vertices, so DrawBorder has no geometry to draw.
			Edge = new Polygon(new Vec2[0], new Vec2[0], GL10.GL_TRIANGLES);
		}
		
		// Render bounds grow by Fillet on every side to cover the border strip; with Fillet 0 they
		// equal aabb.
		renderaabb.left = aabb.left - Fillet;
		renderaabb.right = aabb.right + Fillet;
		renderaabb.top = aabb.top - Fillet;
		renderaabb.bottom = aabb.bottom + Fillet;
		
		if (Type == PolygonalObjectTypes.Hole)
		{
			ServiceLocator.World.IsHolesPresent = true;
		}
	}
	
	/**
	 * Срабатывает, когда объект оказывается внутри
	 */
	public void OnObjectInside(DynamicObject obj)
	{
		if (!isTriggered)
		{
			isTriggered = true;
			ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
		}
	}
	
	/**
	 * Отрисовка границы пола
	 */
	@Override
	public void DrawBorder(GL10 gl)
	{
		gl.glEnable(GL10.GL_BLEND);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.EdgeTexture[EdgeVisualType]);	
		// Destination·source + source·destination gives twice their product: a texel of 0.5 leaves
		// the floor unchanged, brighter texels lighten it and darker ones darken it.
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_SRC_COLOR);
		Edge.Draw(gl);
		// Restores the standard alpha blend for later draws.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	public void ResetTrigger()
	{
		isTriggered = false;
	}

}
