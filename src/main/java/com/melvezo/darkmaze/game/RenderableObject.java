/*
 * Abstract base for everything that can be drawn. It holds the XML-bound UID, VisualType and
 * Color; Color is optional and defaults to white. Subclasses supply Draw, Update and
 * GetRenderAABB. InitializeShape is an empty hook that subclasses with collision shapes override.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.Vec3;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RenderableObject")
public abstract class RenderableObject {
	@Attribute(name = "VisualType") public int VisualType = 0;
	@Element(name = "Color", required = false) public Vec3 Color = new Vec3(1, 1, 1);
	@Attribute(name = "UID") public int UID;
	
	public RenderableObject(@Attribute(name = "UID") int UID, @Attribute(name = "VisualType") int visualType)
	{
		this.UID = UID;
		this.VisualType = visualType;
	}
	
	public void InitializeShape()
	{
	}

	abstract void Draw(GL10 gl);
	
	abstract void Update(World world, float frameTime);

	public abstract AABB GetRenderAABB();
	
}
