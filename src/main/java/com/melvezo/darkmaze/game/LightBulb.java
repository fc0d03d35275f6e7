/*
 * A light source that has no collision shapes and does nothing in Update. On its first Draw it
 * punches a spot of lightRadius into the world's fog of war, and after that it draws nothing. Its
 * render bounds cover the whole level wherever the bulb stands.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LightBulb")
public class LightBulb extends SemiDynamicObject {
	protected Quad RenderQuad;
	@Attribute(name = "LightRadius")
	protected float lightRadius;
	protected AABB cachedAABB;//transient
	protected boolean isApplied;//transient
	
	public LightBulb(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 position, @Attribute(name = "Angle") float angle,  
			@Attribute(name = "LightRadius") float lightRadius, @Attribute(name = "VisualType") int visualType, @Attribute(name = "AttachedTo") int attachedTo) {
		super(uid, position, angle, visualType, attachedTo);
		
		RenderQuad = new Quad(true);
		cachedAABB = new AABB();
		
		this.lightRadius = lightRadius;
		isApplied = false;
	}		
	
	@Override
	public void InitializeShape() {
		// Empty shape arrays mean the bulb takes part in no collisions.
		shapes = new CollisionShape[0];
		actualShapes = new CollisionShape[0];		
		cachedAABB.left = 0;
		// The bounds are read from World.CurrentLevel, so that level must already be set when
		// InitializeShape runs.
		cachedAABB.right = ServiceLocator.World.CurrentLevel.Width;
		cachedAABB.top = 0;
		cachedAABB.bottom = ServiceLocator.World.CurrentLevel.Height;
	}
	
	@Override
	void Update(World world, float frameTime) {
		
	}

	@Override
	public void Draw(GL10 gl) {	
		//try to apply to fog only first time
		if (!isApplied) {
			isApplied = true;
			ServiceLocator.World.fogOfWar.DrawSpot(gl, Position.x, Position.y, lightRadius);		
		}
	}		
	
	@Override
	public AABB GetRenderAABB() {
		return cachedAABB;
	}
}
