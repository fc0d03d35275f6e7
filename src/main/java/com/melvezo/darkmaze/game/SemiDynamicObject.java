/*
 * Base for XML-loaded level obstacles that collide but never move on their own. Each keeps local
 * CollisionShape templates in shapes and world-space copies in actualShapes. CalculateActualShapes
 * refreshes those copies from Position and Angle, and subclasses call it after allocating both
 * arrays in InitializeShape. With a positive AttachedTo, the object rigidly follows another
 * SemiDynamicObject: the parent is found by UID, the pose is converted once into the parent's
 * frame, and UpdateAttachment rebuilds the world pose on each call.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SemiDynamicObject")
public abstract class SemiDynamicObject extends RenderableObject {

	@Attribute(name = "AttachedTo")
	public int AttachedTo;
	/**
	 * Resolved parent; it stays null until a lookup succeeds, which keeps the offset from being
	 * converted twice.
	 */
	protected SemiDynamicObject AttachedToObject = null;

	@Element(name = "Position")
	public Vec2 Position;
	@Attribute(name = "Angle")
	public float Angle;

	/**
	 * Before the parent is resolved these hold the world pose; afterwards they hold the offset in
	 * the parent's frame.
	 */
	public float AttachAngle;
	public Vec2 AttachPosition;

	public float Mass = 1000;
	public float MomentOfInertia = 1000;
	public float Restitution = 0.1f;

	public boolean IsDead = false;
	/**
	 * GetRenderAABB overwrites and returns this same instance on every call.
	 */
	public AABB cachedAABB = new AABB();

	public CollisionShape[] shapes;
	public CollisionShape[] actualShapes;

	public SemiDynamicObject(
			@Attribute(name = "UID") int uid,
			@Element(name = "Position") Vec2 position,
			@Attribute(name = "Angle") float angle,
			@Attribute(name = "VisualType") int visualType,
			@Attribute(name = "AttachedTo") int attachedTo)
	{
		super(uid, visualType);

		this.AttachedTo = attachedTo;
		this.Position = new Vec2(position);		
		this.Angle = angle;
		this.AttachAngle = angle;
		this.AttachPosition = new Vec2(this.Position);
	}

	public void InitializeShape() {
		// If the UID is missing or names a non-SemiDynamicObject, AttachedTo is kept so
		// UpdateAttachment can retry.
		if ((AttachedTo > 0)&&(AttachedToObject == null)) {
			RenderableObject obj = ServiceLocator.World.GetObject(AttachedTo);
			if ((obj != null)&&(obj instanceof SemiDynamicObject)) {
				AttachedToObject = (SemiDynamicObject)obj;
				AttachPosition.x -= AttachedToObject.Position.x;
				AttachPosition.y -= AttachedToObject.Position.y;
				AttachPosition.Rotate(AttachedToObject.Angle);
				AttachAngle -= AttachedToObject.Angle;
			}
		}
	}

	void UpdateAttachment(World world) {
		if (AttachedTo > 0) {
			if (AttachedToObject == null) {
				RenderableObject obj = world.GetObject(AttachedTo);
				if ((obj != null)&&(obj instanceof SemiDynamicObject)) {
					AttachedToObject = (SemiDynamicObject)obj;
					AttachPosition.x -= AttachedToObject.Position.x;
					AttachPosition.y -= AttachedToObject.Position.y;
					AttachPosition.Rotate(AttachedToObject.Angle);
					AttachAngle -= AttachedToObject.Angle;
				}
				else {
					// Clearing the UID stops further lookups, leaving the object at its current
					// pose.
					AttachedTo = 0;
				}
			}
			else {
				// Rotates the local offset by the parent angle clockwise, as CalculateActualShapes
				// does; parent angle pi/2 and offset (1, 0) give parent position plus (0, -1).
				Angle = AttachedToObject.Angle + AttachAngle;
				Position.x = AttachPosition.x * (float)Math.cos(AttachedToObject.Angle) + AttachPosition.y * (float)Math.sin(AttachedToObject.Angle) + AttachedToObject.Position.x;
				Position.y = -AttachPosition.x * (float)Math.sin(AttachedToObject.Angle) + AttachPosition.y * (float)Math.cos(AttachedToObject.Angle) + AttachedToObject.Position.y;
				CalculateActualShapes();			
			}
		}
	}

	void Update(World world, float frameTime) {

	}

	public void SetContact(ContactInfo ci) {
		// Zero obstacle velocity makes the contact treat this object as standing still.
		ci.ObstacleMass = Mass;
		ci.ObstacleLocalVelocity.x = 0;
		ci.ObstacleLocalVelocity.y = 0;
	}

	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {

	}

	public boolean OnTouch(ContactInfo c) {
		return false;
	}

	public void Draw(GL10 gl) {
		gl.glColor4f(Color.x, Color.y, Color.z, 1);
		for(int i = 0; i < actualShapes.length; i++) {
			actualShapes[i].DebugDraw(gl);
		}
	}

	public void UpdateMassFromShapes(float density) {
		Mass = 0;
		MomentOfInertia = 0;
		for(int i = 0; i < shapes.length; i++) {
			float curmass = shapes[i].GetVolume() * density;
			Mass += curmass;
			// Adds each shape's own inertia plus mass times squared distance from the origin; mass
			// 2 at distance 3 adds 18.
			MomentOfInertia += shapes[i].GetMomentOfInertia(curmass) + shapes[i].Position.Magnitude() * shapes[i].Position.Magnitude() * curmass;
		}
	}

	public void CalculateActualShapes() {
		for(int i = 0; i < shapes.length; i++) {
			// The shape angle is negated with Angle, matching the clockwise position rotation;
			// actualShapes needs at least shapes.length entries.
			actualShapes[i].Angle = -Angle + shapes[i].Angle;
			actualShapes[i].Position.x = shapes[i].Position.x * (float)Math.cos(Angle) + shapes[i].Position.y * (float)Math.sin(Angle) + Position.x;
			actualShapes[i].Position.y = -shapes[i].Position.x * (float)Math.sin(Angle) + shapes[i].Position.y * (float)Math.cos(Angle) + Position.y;
		}
	}

	public AABB GetRenderAABB() {
		// Starts as a point at Position and grows to enclose each world shape box; top is the
		// smaller y.
		cachedAABB.left = Position.x;
		cachedAABB.right = Position.x;
		cachedAABB.top = Position.y;
		cachedAABB.bottom = Position.y;
		for(int i = 0; i < shapes.length; i++) {
			AABB shapeAABB = this.actualShapes[i].GetRenderAABB();
			if (cachedAABB.left > shapeAABB.left) cachedAABB.left = shapeAABB.left;
			if (cachedAABB.right < shapeAABB.right) cachedAABB.right = shapeAABB.right;
			if (cachedAABB.top > shapeAABB.top) cachedAABB.top = shapeAABB.top;
			if (cachedAABB.bottom < shapeAABB.bottom) cachedAABB.bottom = shapeAABB.bottom;			
		}		
		return cachedAABB;
	}

	public void OnDeath() {
		AABB aabb = GetRenderAABB();
		// 0.2 of width plus height, so a 2 by 1 box gives 0.6 and a 1.5-radius type 3 sprite that
		// doubles in size over 1.2 seconds.
		float Radius = 0.2f * ((aabb.right - aabb.left) + (aabb.bottom - aabb.top));
		Sprite sprite = new Sprite(3, Radius * 2.5f, 1.2f, Position, new Vec2());
		sprite.AngularVelocity = 0.01f;
		sprite.Angle = (float)(Math.random() * Math.PI * 2);
		ServiceLocator.World.Sprites.add(sprite);
	}
}
