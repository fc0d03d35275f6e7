/*
 * An object fixed at Position that can only rotate. Update adds the motor acceleration and the
 * contact acceleration into the angular velocity, then the angle, then applies damping. It clamps
 * the angle to [minAngle, maxAngle] with a bounce, calls the limit hooks and recomputes the
 * shapes. SetContact reports the surface velocity at a contact point to the collision code.
 * ApplyLocalAcceleration turns a push into angular acceleration, which the next Update uses once.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RotatableObject")
public class RotatableObject extends SemiDynamicObject {
	protected float angularDamping = 0.03f;
	protected float angularVelocity;
	protected float angularAcceleration;
	@Attribute(name = "MinAngle") public float minAngle = -Float.MAX_VALUE;
	@Attribute(name = "MaxAngle") public float maxAngle = Float.MAX_VALUE;
	@Attribute(name = "AngularRestitution") protected float angularRestitution = 0.1f;
	@Attribute(name = "MotorAngularAcceleration") protected float motorAngularAcceleration;
	public boolean IsKinematic = false;

	public RotatableObject(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 position, @Attribute(name = "Angle") float angle,
			@Attribute(name = "MotorAngularAcceleration") float motorAngularAcceleration, @Attribute(name = "MinAngle") float minAngle,
			@Attribute(name = "MaxAngle") float maxAngle, @Attribute(name = "AngularRestitution") float angularRestitution,
			@Attribute(name = "VisualType") int visualType,  @Attribute(name = "AttachedTo") int attachedTo) {
		super(uid, position, angle, visualType, attachedTo);
		// The XML limits are offsets from the starting angle and are stored as absolute angles;
		// for example, angle 1 with MinAngle −0.5 stores 0.5.
		this.minAngle = minAngle + angle;
		this.maxAngle = maxAngle + angle;
		this.motorAngularAcceleration = motorAngularAcceleration;
		this.angularRestitution = angularRestitution;
	}

	@Override
	void Update(World world, float frameTime) {
		// Velocity is updated before the angle, and the angle step then uses the new velocity.
		angularVelocity += (motorAngularAcceleration + angularAcceleration) * frameTime;
		Angle += angularVelocity * frameTime;
		// Damping is linear in the frame time: 0.03 at dt 0.016 multiplies the velocity by
		// 0.99952.
		if (angularDamping > 0)
			angularVelocity *= (1.0 - angularDamping * frameTime);
		// reset acceleration
		angularAcceleration = 0.0f;
		// test min/max angles
		if (Angle < minAngle)
		{
			Angle = minAngle;
			// The bounce reverses the velocity and scales it down: velocity 2 with restitution 0.1
			// becomes −0.2.
			angularVelocity *= -angularRestitution;
			OnMinimumAngleReached();
		}
		if (Angle > maxAngle)
		{
			Angle = maxAngle;
			angularVelocity *= -angularRestitution;
			OnMaximumAngleReached();
		}
		// The shapes are recomputed only after clamping, so they never show an angle outside the
		// limits.
		CalculateActualShapes();
	}
	
	@Override
	public void SetContact(ContactInfo ci)
	{
		// contact point local to center
		Vec2 localPoint = Vec2.sub(ci.ContactPoint, Position);
		// determine shoulder
		float shoulder = localPoint.Magnitude();
		// The velocity at the contact is perpendicular to the radius, with size ω·r; for example,
		// r=10 and ω=2 give 20.
		Vec2 tangent = new Vec2(localPoint);
		tangent.Normalize();
		Vec2 normal = new Vec2(tangent.y, -tangent.x);
		ci.ObstacleMass = Mass;
		ci.ObstacleLocalVelocity = Vec2.MultBy(normal, angularVelocity * shoulder);
	}

	@Override
	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {
		// Kinematic objects ignore all contact pushes.
		if (IsKinematic)
			return;
		// contact point local to center
		Vec2 localPoint = Vec2.sub(ci.CollisionPoint, Position);
		Vec2 tangent = new Vec2(localPoint);
		tangent.Normalize();
		// Torque is the cross product of the lever arm and the normal, times |a|·Mass, divided by
		// MomentOfInertia. The result overwrites the previous value rather than adding to it, so
		// the last contact before Update wins.
		angularAcceleration = acceleration.Magnitude() * Mass * (localPoint.x * ci.CollisionNormal.y - localPoint.y * ci.CollisionNormal.x)
				/ MomentOfInertia;

	}

	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
	}

	protected void OnMinimumAngleReached() {}
	protected void OnMaximumAngleReached() {}
	
	/**
	 * Takes an absolute angle, unlike the constructor, which adds the starting angle.
	 */
	public void SetMinAngle(float angle)
	{
		minAngle = angle;
	}
	
	public void SetMaxAngle(float angle)
	{
		maxAngle = angle;
	}
	
	public void SetForce(float force)
	{
		motorAngularAcceleration = force;
	} 
}
