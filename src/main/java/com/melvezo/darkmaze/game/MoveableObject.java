/*
 * A SemiDynamicObject that slides only along the line through pivot in the direction axis, between
 * minPosition and maxPosition measured along that axis. Each Update applies the motor, moves the
 * object, damps it, keeps only the velocity along the axis and snaps the position back onto the
 * line. At a limit it clamps the position, bounces it with axisRestitution and calls a hook. It
 * also drives a looping slide sound by speed. Contacts read its mass and velocity through
 * SetContact and push it through ApplyLocalAcceleration. InitializeShape must run before Update,
 * because it builds axisNormal and the limit points.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MoveableObject")
public class MoveableObject extends SemiDynamicObject {
	public Vec2 Velocity = new Vec2(0, 0);
	@Attribute(name = "MotorAcceleration", required = false)
	public float motorAcceleration = 0.0f;
	public boolean IsKinematic = false;
	@Attribute(name = "AxisRestitution")
	public float axisRestitution = 0.075f;
	@Attribute(name = "VelocityDamping")
	public float velocityDamping = 0.05f;	
	/**
	 * −1 means no looping slide sound is playing.
	 */
	private int streamID = -1;	
	public boolean UseSlideSound = true;
	public boolean UseStopSound = true;
	/**
	 * This holds the position along the axis from the previous Update. The motor check at the
	 * start of the next Update reads it.
	 */
	protected float axisProj; //transient
	protected Vec2 axisNormal; //transient
	
	protected Vec2 pivot;	
	@Element(name = "Axis")
	protected Vec2 axis;
	@Attribute(name = "MinPosition")
	public float minPosition;
	@Attribute(name = "MaxPosition")
	public float maxPosition;
	
	protected Vec2 minPoint; //transient
	protected Vec2 maxPoint; //transient
	
	public MoveableObject(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 pivot, @Attribute(name = "Angle") float angle, 
			@Element(name = "Axis") Vec2 axis, @Attribute(name = "MinPosition") float minPosition, @Attribute(name = "MaxPosition") float maxPosition,
			@Attribute(name = "AxisRestitution") float axisRestitution, @Attribute(name = "VelocityDamping") float velDamping,  
			@Attribute(name = "VisualType") int visualType, @Attribute(name = "AttachedTo") int attachedTo) {
		super(uid, pivot, angle, visualType, attachedTo);	
		// The pivot and axis are copied, and the axis is normalized, so the dot products below
		// give distances along it.
		this.pivot = new Vec2(pivot);
		this.axis = new Vec2(axis);
		this.axis.Normalize();
		this.minPosition = minPosition;
		this.maxPosition = maxPosition;
		this.axisRestitution = axisRestitution;
		this.velocityDamping = velDamping;
	}
	
	@Override
	public void InitializeShape() {
		super.InitializeShape();
		
		// The perpendicular (y, −x) is used to measure how far the object has drifted off the
		// line.
		axisNormal = new Vec2(axis.y, -axis.x);
		minPoint = Vec2.add(pivot, Vec2.MultBy(axis, minPosition));
		maxPoint = Vec2.add(pivot, Vec2.MultBy(axis, maxPosition));			
	}

	@Override
	void Update(World world, float frameTime) {
		super.Update(world, frameTime);		
		
		// The motor pushes only if it is not already at or past the limit it points toward. With
		// acceleration 50 and axisProj ≥ maxPosition, nothing is added.
		if (Math.abs(motorAcceleration) > 0 && !(motorAcceleration > 0 && axisProj >= maxPosition) && !(motorAcceleration < 0 && axisProj <= minPosition)) {
			Velocity.x += axis.x * (motorAcceleration) * frameTime;
			Velocity.y += axis.y * (motorAcceleration) * frameTime;
		}
		
		Position.x += Velocity.x * frameTime;
		Position.y += Velocity.y * frameTime;
		
		//Damp velocity		
		Velocity.x *= (1f - velocityDamping * frameTime);
		Velocity.y *= (1f - velocityDamping * frameTime);
				
		//override velocity with axis bias 
		float velAxisProj = Vec2.dot(Velocity, axis);
		Velocity.x = axis.x * velAxisProj;
		Velocity.y = axis.y * velAxisProj;
		
		//check for limits
		tempToPos.x = Position.x - pivot.x;
		tempToPos.y = Position.y - pivot.y;
		axisProj = Vec2.dot(axis, tempToPos);
		float normalProj = Vec2.dot(axisNormal, tempToPos);
		// The sideways offset is subtracted, which puts the position back on the line.
		if (Math.abs(normalProj) > 0) {
			Position.x += axisNormal.x * (-normalProj);
			Position.y += axisNormal.y * (-normalProj);
		}
		
		// The limit has a 0.1 tolerance. The hit sound is chosen from the speed before the bounce.
		// Adding (−1 − r)·v along the axis reflects the axial speed: with v = −200 and r = 0.075
		// it becomes +15.
		if (axisProj < minPosition - 0.1f) {
			Position.x = minPoint.x;
			Position.y = minPoint.y;
			if (Velocity.Magnitude() > 100) {
				ServiceLocator.SoundManager.PlaySound(R.raw.slide_hit_wooden);
			}
			velAxisProj = Vec2.dot(Velocity, axis);			
			Velocity.add(Vec2.MultBy(axis, (-1 - axisRestitution) * velAxisProj));
			OnMinimumPositionReached();
		}
		
		if (axisProj > maxPosition + 0.1f) {
			Position.x = maxPoint.x;
			Position.y = maxPoint.y;
			if (Velocity.Magnitude() > 100) {
				ServiceLocator.SoundManager.PlaySound(R.raw.slide_hit_wooden);
			}
			velAxisProj = Vec2.dot(Velocity, axis);			
			Velocity.add(Vec2.MultBy(axis, (-1 - axisRestitution) * velAxisProj));
			OnMaximumPositionReached();		
		} 
		
		//MOVEMENT SOUND STUFF
		if (Velocity.Magnitude() > 30 && streamID == -1) {
			streamID = ServiceLocator.SoundManager.PlaySound(R.raw.slide_wooden1, true);
		}
		
		if (streamID != -1) {
			float velMagn = Velocity.Magnitude();
			if (velMagn < 30) {
				ServiceLocator.SoundManager.StopStream(streamID);
				streamID = -1;
			} else {
				float coef = (velMagn - 30) / 250;
				if (coef > 1) {
					coef = 1;
				}
				//pitch
				ServiceLocator.SoundManager.SetStreamRate(streamID, 0.9f + 0.2f * coef);
				//volume
				ServiceLocator.SoundManager.SetStreamVolume(streamID, 0.5f + 0.5f * coef);
			}
		}
		
		// The actual shapes follow only once the final position is known.
		CalculateActualShapes();
	}
	
	@Override
	public void SetContact(ContactInfo ci) {
		ci.ObstacleMass = Mass;	
		ci.ObstacleLocalVelocity.x = Velocity.x;
		ci.ObstacleLocalVelocity.y = Velocity.y;
	}
	
	@Override
	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {		
		// Kinematic objects ignore pushes from contacts.
		if (!IsKinematic) {		
			Velocity.add(acceleration);
		}
	}

	@Override
	public void Draw(GL10 gl) {	
		super.Draw(gl);
	}
	
	/**
	 * Called after the clamp and bounce, so subclasses see the corrected position and velocity.
	 */
	protected void OnMinimumPositionReached() {
		
	}
	
	protected void OnMaximumPositionReached() {
		
	}
	
	/**
	 * The object is placed pos units along the axis, with no clamping and no change to velocity.
	 */
	protected void SetPosition(float pos) {
		Position = Vec2.add(pivot, Vec2.MultBy(axis, pos));
		CalculateActualShapes();
	}
	
	/**
	 * minPoint is kept in step with minPosition so the clamp in Update uses the new limit.
	 */
	public void SetMinPosition(float position) {
		minPosition = position;
		minPoint = Vec2.add(pivot, Vec2.MultBy(axis, position));
	}
	
	public void SetMaxPosition(float position) {
		maxPosition = position;
		maxPoint = Vec2.add(pivot, Vec2.MultBy(axis, position));
	}
	
	/**
	 * Sets the motor acceleration directly. It is not scaled by mass.
	 */
	public void SetForce(float force) {
		motorAcceleration = force;
	}
	
	/**
	 * A scratch vector shared by every instance, so Update calls must not overlap.
	 */
	private static Vec2 tempToPos = new Vec2();
}
