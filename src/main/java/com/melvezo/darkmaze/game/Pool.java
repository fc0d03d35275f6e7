/*
 * A pool is an area where the player picks up a smear. Its collision box is non-solid and only 45%
 * of the drawn size. When the player touches it, OnTouch sets the player's smear timers and smear
 * color from the pool and sets DrabblePoolAchievement to 100. Contact pushes are ignored, and Draw
 * renders one textured quad placed by Position, Angle and the half extents.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Pool")
public class Pool extends SemiDynamicObject{
	@Attribute(name = "EffectTime", required = false) protected float effectTime = 1.0f;
	@Attribute(name = "HalfWidth") protected float halfWidth;
	@Attribute(name = "HalfHeight") protected float halfHeight;
	protected Quad RenderQuad = new Quad(true);
	
	public Pool(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 position, 
			@Attribute(name = "Angle")float angle, @Attribute(name = "HalfWidth") float halfWidth, @Attribute(name = "HalfHeight") float halfHeight, 
			@Attribute(name = "VisualType") int visualType,  @Attribute(name = "AttachedTo") int attachedTo) {
		super(uid, position, angle, visualType, attachedTo);
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
	}
	
	@Override
	public void InitializeShape()
	{
		// The collision box uses 45% of the visual half extents, so halfWidth 20 gives a box half
		// width of 9 and the player must reach the inner part of the pool.
		float shapeScale = 0.45f;
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[1];
		// shapes and actualShapes get separate but identical boxes, so neither array shares an
		// instance with the other.
		shapes[0] = new BoxShape(new Vec2(0, 0), halfWidth * shapeScale, halfHeight * shapeScale, 0);
		actualShapes[0] = new BoxShape(new Vec2(0, 0), halfWidth * shapeScale, halfHeight * shapeScale, 0);
		shapes[0].IsSolid = false;
		actualShapes[0].IsSolid = false;
		CalculateActualShapes();
		UpdateMassFromShapes(1.0f);
	}

	@Override
	void Update(World world, float frameTime) {
		super.Update(world, frameTime);
	}

	@Override
	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {}

	@Override
	public boolean OnTouch(ContactInfo ci)
	{
		// Only the player is affected. Both timers start equal so the smear begins at full
		// strength. DrabblePoolAchievement is set to 100 on every touch.
		if (ci.Object.IsPlayer)
		{
			ci.Object.SmearAnim = effectTime;
			ci.Object.SmearAnimTotal = effectTime;
			ci.Object.SmearColor.x = Color.x;
			ci.Object.SmearColor.y = Color.y;
			ci.Object.SmearColor.z = Color.z;
			ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.DrabblePoolAchievement, 100.0f);
		}
		return false;
	}
	
	@Override
	public void Draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.PoolTexture[VisualType]);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(Color.x, Color.y, Color.z, 1.0f);
		
		gl.glPushMatrix();
			gl.glTranslatef(Position.x, Position.y, 0.0f);
			// Angle is in radians. It is converted to degrees and negated for glRotatef.
			gl.glRotatef(-(float)(Angle * 180.0f / Math.PI), 0.0f, 0.0f, 1.0f);
			// Scales by the full width and height, which are twice the half extents.
			gl.glScalef(halfWidth * 2.0f, halfHeight * 2.0f, 1.0f);
			RenderQuad.Draw(gl);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
	}
}
