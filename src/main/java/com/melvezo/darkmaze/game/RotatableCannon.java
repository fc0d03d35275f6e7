/*
 * A rotating cannon that fires cannonballs on a timer. Update counts fireCooldown down and calls
 * Fire once it drops below zero while IsEnabled is true. Fire creates a DynamicObject at the tip
 * of the barrel, moving along Angle, adds it to the world, plays a sound, restarts the cooldown
 * and starts the recoil timer shootAnim. Draw uses shootAnim to slide the barrel back.
 * InitializeShape builds a round base plus a box barrel and marks the world when the cannon is
 * fatal.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CapsuleShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RotatableCannon")
public class RotatableCannon extends RotatableObject{
	public boolean IsEnabled = true;

	public RotatableCannon(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 position, 
			@Attribute(name = "Angle") float angle, @Attribute(name = "Length")  float length, 
			@Attribute(name = "Radius")  float radius, 
			@Attribute(name = "MotorAngularAcceleration") float motorForce, @Attribute(name = "MinAngle") float minAngle, 
			@Attribute(name = "MaxAngle") float maxAngle, @Attribute(name = "RefireDelay") float refireDelay, 
			@Attribute(name = "IsFatal") boolean isFatal, @Attribute(name = "VisualType") int visualType, 
			@Attribute(name = "AttachedTo") int attachedTo, @Attribute(name = "InitialDelay") float initialDelay) {
		// Passes 0.01 as the angular restitution, so the barrel barely bounces back from its angle
		// limits.
		super(uid, position, angle, motorForce, minAngle, maxAngle, 0.01f, visualType, attachedTo);
		this.isFatal = isFatal;
		this.refireDelay = refireDelay;
		// Uses heavier damping than the base class default of 0.03.
		angularDamping = 0.2f;
		cannonLength = length;
		cannonballRadius = radius;
		this.initialDelay = initialDelay;
		// -1 means "no initial delay given", in which case the first shot waits a full
		// refireDelay. For example, refireDelay 2 first fires after about 2 s.
		if (this.initialDelay == -1.0f)
			this.initialDelay = refireDelay;
		fireCooldown = this.initialDelay;
	}

	// round base plus box barrel
	@Override
	public void InitializeShape() {
		super.InitializeShape();
		// Replaces whatever shapes super.InitializeShape created.
		shapes = new CollisionShape[2];
		actualShapes = new CollisionShape[2];
		
		// A capsule of zero length is a circle, here with radius 1.5 × cannonballRadius.
		shapes[0] = new CapsuleShape(new Vec2(0, 0), 0.0f, cannonballRadius * 1.5f, (float)Math.PI / 2.0f);
		actualShapes[0] = new CapsuleShape(new Vec2(0, 0), 0.0f, cannonballRadius * 1.5f, (float)Math.PI / 2.0f);
		// The barrel box is centered at L/2 − 1.05r, so it spans from −1.05r to L − 1.05r along
		// the local x axis. For example, L=60 and r=10 give a center at 19.5 and a span from −10.5
		// to 49.5.
		shapes[1] = new BoxShape(new Vec2(cannonLength * 0.5f - cannonballRadius * 1.05f, 0), cannonLength * 0.5f, cannonballRadius, 0);
		actualShapes[1] = new BoxShape(new Vec2(cannonLength * 0.5f - cannonballRadius * 1.05f, 0), cannonLength * 0.5f, cannonballRadius, 0);

		CalculateActualShapes();
		UpdateMassFromShapes(1.0f);
		// Only sets the world flag; nothing here clears it.
		if (isFatal)
			ServiceLocator.World.IsFatalCannonsPresent = true;
	}
	
	public void Fire() {
		// Fatal cannons fire Bullet objects and others fire Normal ones, with a radius of 0.8 ×
		// cannonballRadius.
		DynamicObject cannonball = DynamicObject.Create(isFatal ? DynamicObject.DynamicObjectTypes.Bullet : DynamicObject.DynamicObjectTypes.Normal, 
				cannonballRadius * 0.8f);
		// The ball starts at Position + L·(cos, −sin), with y negated. For example, Angle π/2 and
		// L=60 place it at Position + (0,−60).
		cannonball.Position = Vec2.add(Position, new Vec2((float) Math.cos(Angle) * cannonLength, -(float) Math.sin(Angle)
				* cannonLength));
		cannonball.Velocity = new Vec2((float) Math.cos(Angle) * cannonballSpeed, -(float) Math.sin(Angle)
				* cannonballSpeed);
		// The ball lives for 0.9 × refireDelay, so with a delay of 2 s it lasts 1.8 s.
		cannonball.TimeToLive = refireDelay * 0.9f;
		cannonball.Restitution = 0.85f;
		cannonball.InitializeShape();
		// Later assignments override earlier ones: cannon VisualType 1 gives ball type 3 and also
		// copies the cannon's Angle, cannon type 2 gives ball type 5, and otherwise a non-fatal
		// ball gets type 2.
		if (!isFatal)
			cannonball.VisualType = 2;
		if (VisualType == 1)
		{
			cannonball.VisualType = 3;
			cannonball.Angle = Angle;
		}
		if (VisualType == 2)
			cannonball.VisualType = 5;
		
		// Only a positive coefficient scales the mass; zero or a negative value leaves the mass
		// unchanged.
		if (cannonballMassCoef > 0.0f)
			cannonball.Mass *= cannonballMassCoef;
		
		// add cannonball
		ServiceLocator.World.DynamicObjects.add(cannonball);
		ServiceLocator.SoundManager.PlaySound(R.raw.cannon_shoot);
		// and we can't shoot too fast
		fireCooldown = refireDelay;
		// Recoil lasts refireDelay seconds but is capped at 2; a delay of 0.5 gives 0.5.
		shootAnim = Math.min(2.0f, refireDelay);
	}

	@Override
	void Update(World world, float frameTime) {
		super.Update(world, frameTime);
		// The cooldown keeps counting down while the cannon is disabled, so re-enabling it after a
		// long pause fires on the next Update.
		fireCooldown -= frameTime;
		if (shootAnim > 0)
			shootAnim -= frameTime;
		else
			shootAnim = 0;
		angularAcceleration = 0;
		if (IsEnabled)
			if (fireCooldown < 0)
				Fire();
	}

	@Override
	public void Draw(GL10 gl) {
		// draw base
		gl.glColor4f(Color.x, Color.y, Color.z, 1.0f);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.CannonBaseTexture[VisualType]);
		// The base is drawn without rotation and scaled to 3r, which is the diameter of the 1.5r
		// base circle.
		gl.glTranslatef(actualShapes[0].Position.x, actualShapes[0].Position.y, 0.0f);
		gl.glScalef(cannonballRadius * 3.0f, cannonballRadius * 3.0f, 1.0f);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		
		// draw barrel
		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.CannonTexture[VisualType]);
		gl.glTranslatef(actualShapes[1].Position.x, actualShapes[1].Position.y, 0.0f);
		gl.glRotatef((float) (actualShapes[1].Angle * 180.0f / Math.PI), 0.0f, 0.0f, 1.0f);
		gl.glScalef(cannonLength, cannonballRadius * 2.0f, 1.0f);
		// This translation comes after the scale, so it is in units of the barrel's length;
		// shootAnim 2 moves the barrel back by 0.15 × cannonLength.
		gl.glTranslatef(-shootAnim * 0.075f, 0.0f, 0.0f);
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
		
		gl.glDisable(GL10.GL_BLEND);
	}

	public void SetEnabled(boolean value) {
		IsEnabled = value;
	}
	
	@Attribute(name = "RefireDelay") public float refireDelay = 1.0f;
	@Attribute(name = "IsFatal") protected boolean isFatal = false;
	/**
	 * Seconds until the next shot. Fire resets it to refireDelay.
	 */
	private float fireCooldown;
	@Attribute(name = "CannonballSpeed", required = false) private float cannonballSpeed = 500.0f;
	@Attribute(name = "Length") private float cannonLength;
	@Attribute(name = "Radius") private float cannonballRadius;
	@Attribute(name = "InitialDelay") private float initialDelay = -1.0f;	
	@Attribute(name = "CannonballMassCoef", required = false) private float cannonballMassCoef = 1.0f;
	
	private float shootAnim = 0.0f;
}
