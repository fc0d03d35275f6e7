/*
 * Deadly spike strip that kills any dynamic body touching it, counting player hits in world
 * statistics and achievements. Its collision box covers the upper part of a textured quad, and
 * both are built by InitializeShape, which must run before Draw.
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

@Root(name = "Spikes")
public class Spikes extends SemiDynamicObject {
	@Attribute(name = "HalfWidth")
	protected float halfWidth;
	@Attribute(name = "HalfHeight")
	protected float halfHeight;

	protected Quad body;

	public Spikes(
			@Attribute(name = "UID") int uid,
			@Element(name = "Position") Vec2 position,
			@Attribute(name = "Angle") float angle,
			@Attribute(name = "HalfWidth") float halfWidth,
			@Attribute(name = "HalfHeight") float halfHeight,
			@Attribute(name = "VisualType") int visualType,
			@Attribute(name = "AttachedTo") int attachedTo)
	{
		super(uid, position, angle, visualType, attachedTo);
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
	}

	public void InitializeShape() {
		// Resolves any attachment before the shapes are built.
		super.InitializeShape();
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[1];

		float diagonal = halfHeight * (float)Math.sqrt(2);
		// Box centred halfHeight/2 above the origin with half height halfHeight/2, so it spans
		// local y 0 to halfHeight and is a quarter of halfHeight shorter at each end.
		shapes[0] = new BoxShape(new Vec2(0, halfHeight / 2), halfWidth - halfHeight * 0.25f, halfHeight / 2, 0);
		actualShapes[0] = new BoxShape(new Vec2(0, halfHeight / 2), halfWidth - halfHeight * 0.25f, halfHeight / 2, 0);

		CalculateActualShapes();
		UpdateMassFromShapes(1.0f);

		float scaleCoef = 1.0f / halfHeight;
		// create graphics
		float TexWidth = (float)Math.ceil(halfWidth * 1.5f * scaleCoef); 
		body = new Quad(true);
		// The drawn quad reaches from -halfHeight/2 up to halfHeight, below the collision box.
		body.SetVertCoords(new float[] {-halfWidth, halfHeight * 1.0f,
				-halfWidth, -halfHeight * 0.5f,
				halfWidth, -halfHeight * 0.5f,
				halfWidth, halfHeight * 1.0f});
		body.SetTexCoords(new float[] {0, 0,
				0, 1,
				TexWidth, 1,
				TexWidth, 0});

		ServiceLocator.World.IsSpikesPresent = true;
	}

	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {
		// Any touching dynamic body dies at once, whatever the contact kind or force.
		if (ci.Object instanceof DynamicObject) {
			DynamicObject obj = ci.Object;
			obj.IsDead = true;
			if (obj.IsPlayer) {
				ServiceLocator.World.spikeHits++;
				// The first player hit completes one achievement outright; the other gains 1 per
				// hit.
				ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.HitSpikesAchievement, 100);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.HitSpikes100Achievement, 1);
			}
		}
		super.ApplyLocalAcceleration(ci, acceleration);
	}

	public void Draw(GL10 gl) {
		gl.glColor4f(Color.x, Color.y, Color.z, 1);
		// render thin body
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.NailTexture[this.VisualType]);
		// Blending is enabled only around the body draw.
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_BLEND);
		gl.glTranslatef(Position.x, Position.y, 0);
		// Radians to degrees, negated to match the clockwise angle of the collision shapes.
		gl.glRotatef(-Angle * 180 / (float)Math.PI, 0, 0, 1);
		body.Draw(gl);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}
}
