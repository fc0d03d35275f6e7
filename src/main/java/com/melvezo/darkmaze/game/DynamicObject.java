/*
 * Simulates and draws one circular moving body of the game world. Each Update call integrates
 * velocity from the acceleration left by the previous frame, then applies friction, freeze damping
 * and the new gravity-derived acceleration. It then sweeps the circle through the world in
 * sub-steps via Move and SolvePolygonalCollision, resolving hits against walls, props and other
 * dynamic objects. After that it tests floor polygons and holes and clamps the body to the level
 * rectangle. Draw, DrawShadow and DrawLightSpot are separate render passes that read the state
 * Update leaves behind. All instances share the static scratch vectors and the static
 * CircleSweep.CollisionInfo, so their contents hold only until the next call that writes them.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.physics.CircleSweep;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.game.physics.PhysicConstant;
import com.melvezo.darkmaze.hardware.HAL;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML builds instances through the annotated constructor from the attributes UID, Type,
 * Radius, VisualType and IsPlayer and the element Position; velocity and acceleration start at
 * zero and are not read from XML.
 */
@Root(name = "DynamicObject")
public class DynamicObject extends RenderableObject {

	/**
	 * One quad shared by all instances; DrawLightSpot overwrites its vertex and texture
	 * coordinates on every call before drawing.
	 */
	protected static Quad drawLightSpotQuad = new Quad(true);

	/**
	 * Scratch vectors shared by every instance: CalcVec holds a smear sprite position, and the two
	 * sfc_ vectors hold edge offsets inside SolveFloorsCollision; each use overwrites them.
	 */
	private static Vec2 CalcVec = new Vec2();
	private static Vec2 sfc_toVertex = new Vec2();
	private static Vec2 sfc_toPoint = new Vec2();

	/**
	 * Stays 0 until UpdateMass runs (through InitializeShape); the collision formulas divide by
	 * the sum of both masses.
	 */
	public float Mass;

	/**
	 * Rewritten on every SolveFloorsCollision pass; GetDisplayRadius enlarges the sprite for
	 * positive values and shrinks it for negative ones.
	 */
	public float CurrentDepth = 0;

	@Attribute(name = "IsPlayer")
	public boolean IsPlayer = false;
	public float Angle = 0;
	/**
	 * A negative value means no time limit: Update only kills the object while the value is in [0,
	 * frameTime), and decrementing -1 keeps it negative.
	 */
	public float TimeToLive = -1;

	public boolean CanCollideWithSemidynamic = true;
	public boolean CanCollideWithWalls = true;
	public boolean CanCollideWithFloor = true;

	public boolean GenerateVibration = false;

	/**
	 * When true, and once the level has run for more than one second, accelerometer gravity
	 * replaces the default straight-down vector; the constructor sets it for the player, and
	 * falling into a hole clears it.
	 */
	public boolean AffectedByGravity = false;

	/**
	 * Fraction of velocity removed per second; Update skips it for bullets and while a smear is
	 * active.
	 */
	public float DynamicFrictionCoef = PhysicConstant.DynamicFrictionCoef;

	/**
	 * Unit normal of the floor under the object; it is reset to (0,0,1) after each movement pass
	 * and refilled by SolveFloorsCollision, so the next frame's acceleration uses it.
	 */
	protected Vec3 CurrentGroundNormal = new Vec3();

	/**
	 * Copies of the last prop contact, written only by HandleContact.
	 */
	public Vec2 CollisionPoint = new Vec2(0, 0);
	public Vec2 CollisionNormal = new Vec2(0, 0);

	/**
	 * While falling, FallingAnim runs from 1 down to 0 at 2.5 per second (0.4 s), then the object
	 * is marked dead; both size and brightness follow it.
	 */
	protected boolean IsFalling = false;
	protected float FallingAnim = 0;

	public float TeleportAnim = 0;

	/**
	 * SmearAnim counts down from SmearAnimTotal; their ratio sets the overlay alpha and the trail
	 * sprite width, and friction is skipped while it is positive.
	 */
	public float SmearAnim = 0;
	public float SmearAnimTotal = 0;
	public Vec3 SmearColor = new Vec3(1,1,1);

	/**
	 * Distance budget for the next trail sprite; it drops by the distance travelled and each
	 * spawned sprite adds one Radius back.
	 */
	public float SmearDistance = 0;

	public float FreezeTime = 0;

	public float Restitution = 0.9f;
	/**
	 * Random start in [0, 100) so objects do not pulse and spin in step; Update advances it by
	 * frame time.
	 */
	public float AnimCounter = 0;

	/**
	 * Cleared at the start of each Update; HandleDynamicCollision sets it on both objects so a
	 * pair is resolved once until either object updates again.
	 */
	protected boolean isAlreadyCollided = false;

	/**
	 * Reused by GetRenderAABB, so a returned box changes on the next call.
	 */
	public AABB cachedAABB = new AABB();

	@Element(name = "Position")
	public Vec2 Position;
	
	public Vec2 Velocity;
	public Vec2 Acceleration;

	@Attribute(name = "Type")
	public DynamicObjectTypes Type;

	@Attribute(name = "Radius")
	public float Radius;

	/**
	 * Set by collisions, timeouts and the end of a fall; nothing in this class sets it back to
	 * false.
	 */
	public boolean IsDead;

	public enum DynamicObjectTypes
	{
		Normal,
		Bullet,
		Coin
	}

	/**
	 * Players get vibration and gravity by default; every other object starts with both off.
	 */
	public DynamicObject(
		@Attribute(name = "UID") int uid
		, @Attribute(name = "Type") DynamicObjectTypes type
		, @Attribute(name = "Radius") float radius
		, @Element(name = "Position") Vec2 position
		, @Attribute(name = "VisualType") int visualType
		, @Attribute(name = "IsPlayer") boolean isPlayer)
	{
		super(uid, visualType);
				
		Position = position;
		Velocity = new Vec2(0, 0);
		Acceleration = new Vec2(0, 0);
		Type = type;
		Radius = radius;
		
		IsDead = false;
		
		IsPlayer = isPlayer;
		if (isPlayer)
		{
			GenerateVibration = true;
			AffectedByGravity = true;
		}
		
		AnimCounter = (float)Math.random() * 100;
	}

	/**
	 * Mass depends only on Radius, so this must run before any collision reads Mass.
	 */
	@Override
	public void InitializeShape() {
		UpdateMass();
	}

	/**
	 * Chooses a UID one above the largest UID in the current level, e.g. existing UIDs 3, 7, 5
	 * give 8; an empty level gives 0 (-1 + 1). The object starts at (0,0) with visual type 0 as a
	 * non-player, and is not added to any list here.
	 */
	public static DynamicObject Create(DynamicObjectTypes type, float radius) {

		//search for free UID:
		int uid = -1;
		World world = ServiceLocator.World;
		for (int i = 0; i < world.CurrentLevel.GameObjects.size(); i++) {			
			int UID = world.CurrentLevel.GameObjects.get(i).UID; 
			if (UID > uid) {
				uid = UID;
			}
		}
		
		return new DynamicObject(uid + 1, type, radius, new Vec2(0, 0), 0, false);
	}

	/**
	 * The Radius parameter shadows the field. The quad spans the level size on each side of
	 * Position, while the texture coordinates make one texture unit equal to the diameter around a
	 * centre of 0.5. With level width 100 and Radius 10, u runs from 0.5 - 5 = -4.5 to 5.5 across
	 * 200 world units, i.e. 20 units per texture repeat.
	 */
	public void DrawLightSpot(GL10 gl, float Radius) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				GameResources.Textures.LightSpotTexture);

		// With GL_ZERO and GL_ONE_MINUS_SRC_COLOR the framebuffer is multiplied by (1 - texel
		// colour): white texels black out the scene and black texels leave it unchanged.
		gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
		gl.glEnable(GL10.GL_BLEND);

		float CurDiameter = 2 * Radius;

		// The quad covers the whole level around the spot instead of only the displayed parts.

		World world = ServiceLocator.World;
		Vec2[] verts = new Vec2[] { 
			new Vec2(Position.x - world.CurrentLevel.Width, Position.y - world.CurrentLevel.Height)
			, new Vec2(Position.x - world.CurrentLevel.Width, Position.y + world.CurrentLevel.Height)
			, new Vec2(Position.x + world.CurrentLevel.Width, Position.y + world.CurrentLevel.Height)
			, new Vec2(Position.x + world.CurrentLevel.Width, Position.y - world.CurrentLevel.Height) };

		Vec2[] texcoords = new Vec2[] { 
			new Vec2(0.5f - world.CurrentLevel.Width / CurDiameter, 0.5f - world.CurrentLevel.Height / CurDiameter)
			, new Vec2(0.5f - world.CurrentLevel.Width / CurDiameter, world.CurrentLevel.Height / CurDiameter + 0.5f)
			, new Vec2(world.CurrentLevel.Width / CurDiameter + 0.5f, world.CurrentLevel.Height / CurDiameter + 0.5f)
			, new Vec2(world.CurrentLevel.Width / CurDiameter + 0.5f, 0.5f - world.CurrentLevel.Height / CurDiameter)
			};

		drawLightSpotQuad.SetTexCoords(texcoords);
		drawLightSpotQuad.SetVertCoords(verts);
		drawLightSpotQuad.Draw(gl);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Returns a diameter-sized scale (2 * Radius) used directly by glScalef. With Radius 10, no
	 * depth and no fall the result is 20. A fall multiplies it by 0.1 + |sin(FallingAnim * pi/2)|,
	 * which gives 1.1 at the start and 0.1 at the end. A depth d gives 1 + d/PerspectiveCoef when
	 * positive and 1 / (1 - d/PerspectiveCoef) when negative; for example, d = -PerspectiveCoef
	 * halves the size.
	 */
	public float GetDisplayRadius() {
		float fallRadiusCoef = 1;
		if (IsFalling) {
			fallRadiusCoef = (float) (0.1 + Math.abs(Math.sin(FallingAnim * Math.PI * 0.5)));
		}

		float perspectiveCoef = 1;
		if (CurrentDepth < 0) {
			perspectiveCoef = 1 / (1 - CurrentDepth / PhysicConstant.PerspectiveCoef);
		}

		if (CurrentDepth > 0) {
			perspectiveCoef = 1 + CurrentDepth / PhysicConstant.PerspectiveCoef;
		}

		return 2 * Radius * perspectiveCoef * fallRadiusCoef;
	}

	/**
	 * Uses the same fall curve as GetDisplayRadius, so a falling object dims as it shrinks, from
	 * 1.1 down to 0.1.
	 */
	public float GetBrightness() {
		float result = 1;
		if (IsFalling) {
			result = (float) (0.1 + Math.abs(Math.sin(FallingAnim * Math.PI * 0.5)));
		}

		return result;
	}

	/**
	 * Coins and visual types 4 and 5 skip the shadow pass.
	 */
	public boolean haveNoShadow()
	{
		return Type == DynamicObjectTypes.Coin || VisualType == 4 || VisualType == 5;
	}

	/**
	 * Draws a half-transparent shadow the size of the body, shifted by 7.5% of the display size
	 * towards negative x and y, and restores white full-alpha colour afterwards.
	 */
	public void DrawShadow(GL10 gl) {
		if (!haveNoShadow()) {
			float displayRadius = this.GetDisplayRadius();

			gl.glEnable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.DynamicShadowTexture);

			gl.glColor4f(1, 1, 1, 0.5f);
			gl.glPushMatrix();

			gl.glTranslatef(Position.x - displayRadius * 0.075f, Position.y
					- displayRadius * 0.075f, 0);
			gl.glScalef(displayRadius, displayRadius, 1);
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);
			gl.glColor4f(1, 1, 1, 1);
		}
	}

	/**
	 * Only visual types 3 and 4 turn to face their direction of travel.
	 */
	public boolean IsRotatable()
	{
		return VisualType == 3 || VisualType == 4;
	}

	@Override
	public void Draw(GL10 gl) {

		// calculate rotation:
		if (IsRotatable() && Velocity.Magnitude() > 4) {
			float y = Velocity.y;
			float x = Velocity.x;
			// Angle is stored negated because the later glRotatef negates it again, so the drawn
			// angle equals atan2 in degrees.
			float newAng = (float) (-Math.atan2(y, x));
			float delta = newAng - Angle;
			// These two checks bring the target within pi of the current Angle so the easing takes
			// the short way round. Example: Angle 3.0 and target -3.0 give delta -6.0, so the
			// target becomes 3.283, and the 25% step yields Angle 3.071 instead of a turn through
			// zero.
			if (delta > Math.PI) {
				newAng -= 2 * Math.PI;
				delta -= 2 * Math.PI;
			}

			if (delta < -Math.PI) {
				newAng += 2 * Math.PI;
				delta += 2 * Math.PI;
			}

			Angle += (newAng - Angle) * 0.25f;
			// The eased Angle is then wrapped back into [-pi, pi].
			if (Angle > Math.PI) {
				Angle -= 2 * (float) Math.PI;
			}

			if (Angle < -Math.PI) {
				Angle += 2 * (float) Math.PI;
			}
		}

		float displayRadius = this.GetDisplayRadius();

		gl.glEnable(GL10.GL_BLEND);

		// Coins first get an additive glow (SRC_ALPHA, ONE) from sprite texture 8, spun by
		// AnimCounter. Its scale is Radius * (4 + 2|sin(2.5 AnimCounter)| * FallingAnim), so it
		// stays at 4 Radius unless the coin is falling.
		if (Type == DynamicObjectTypes.Coin) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.SpriteTexture[8]);
			float radiusCoef = 4 + 2
					* (float) Math.abs(Math.sin(AnimCounter * 2.5)) * FallingAnim;
			gl.glPushMatrix();

			gl.glTranslatef(Position.x, Position.y, 0);
			gl.glScalef(Radius * radiusCoef, Radius * radiusCoef, 1);
			gl.glRotatef(AnimCounter * 13, 0, 0, 1);
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
		}

		// The body itself uses ordinary alpha blending; both texture arrays are indexed by
		// VisualType.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		switch (Type) {
			case Normal :
			case Bullet :
				gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.DynamicObjectTexture[VisualType]);
				break;
			case Coin :
				gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.CoinTexture[VisualType]);
				break;
		}

		// The brightness factor scales only the RGB channels, so a falling body darkens without
		// becoming transparent.
		float brightness = GetBrightness();
		gl.glColor4f(Color.x * brightness, Color.y * brightness,
			Color.z * brightness, 1);
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);

		gl.glRotatef( -(float) (Angle * 180 / Math.PI), 0, 0, 1);

		gl.glScalef(displayRadius, displayRadius, 1);

		// Coin visual type 1 is drawn at double size with a wobble of up to 10 degrees.
		if (Type == DynamicObjectTypes.Coin && VisualType == 1)
		{
			//correcting scale for candy:
			gl.glScalef(2, 2, 1);
			gl.glRotatef((float)Math.sin(AnimCounter * 3) * 10, 0, 0, 1);
		}

		MalevichRenderer.RenderQuad.Draw(gl);

		// The smear overlay reuses the body's transform. Its alpha is 0.5 * SmearAnim /
		// SmearAnimTotal, e.g. 1 of 2 seconds left gives 0.25. Non-rotating visuals use texture
		// slot 2 for it.
		if (SmearAnim > 0) {
			float coef = 0.5f * (SmearAnim / SmearAnimTotal);

			if (IsRotatable())
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.DynamicObjectTexture[VisualType]);
			}
			else
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D,
					GameResources.Textures.DynamicObjectTexture[2]);//arrow texture
			}
			gl.glColor4f(SmearColor.x * brightness, SmearColor.y * brightness,
			  SmearColor.z * brightness, coef);
			MalevichRenderer.RenderQuad.Draw(gl);
		}

		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4f(1, 1, 1, 1);
	}

    /**
     * Returns the part of the time step actually consumed, which Update subtracts in its sub-step
     * loop.
     */
    protected float Move(World world, float time)
	{

		return SolvePolygonalCollision(world, time);
	}

	/**
	 * Moves the object by the movement vector and slides along whatever it hits. On a hit it jumps
	 * to the contact point, subtracts the travelled part from movement and removes the remainder's
	 * component along the collision normal. For example, (10,0) against a wall 4 units ahead with
	 * normal (-1,0) leaves (6,0), whose normal projection -6 adds (-6,0) and stops the motion. The
	 * loop ends below 0.1 units remaining or after CCD_NudgeMaxIterations, and the caller's
	 * movement vector is modified.
	 */
	protected void Nudge(World world, Vec2 movement, boolean SemiDynamic)
	{

		int iterations = PhysicConstant.CCD_NudgeMaxIterations;

		// Records this object as the one being swept before CircleSweep is queried.
		CircleSweep.CollisionInfo.Object = this;
		while (iterations > 0 && movement.Magnitude() > 0.1f)
		{
			iterations--;

			boolean wasCollision = CircleSweep.CheckCollision(world, Position, movement, Radius, SemiDynamic);

			if (wasCollision)
			{
				movement.x -= CircleSweep.CollisionInfo.CollisionPoint.x - Position.x;
				movement.y -= CircleSweep.CollisionInfo.CollisionPoint.y - Position.y;

				Position.x = CircleSweep.CollisionInfo.CollisionPoint.x;
				Position.y = CircleSweep.CollisionInfo.CollisionPoint.y;

				float velocityNormalProj = Vec2.dot(CircleSweep.CollisionInfo.CollisionNormal, movement);

				Vec2 resultAcceleration = new Vec2();
				resultAcceleration.x = CircleSweep.CollisionInfo.CollisionNormal.x * (velocityNormalProj * -1);
				resultAcceleration.y = CircleSweep.CollisionInfo.CollisionNormal.y * (velocityNormalProj * -1);

				movement.add(resultAcceleration);
			}
			else
			{
				Position.x += movement.x;
				Position.y += movement.y;
				movement.x = movement.y = 0;
			}
		}

	}

	@Override
	public void Update(World world, float frameTime) {
		//for collision check optimization:
		isAlreadyCollided = false;

		AnimCounter += frameTime;
		
		//limiting speed:
		if (Velocity.Magnitude() > PhysicConstant.MaximumVelocity)
		{
			Velocity.SetLength(PhysicConstant.MaximumVelocity);
		}

		// During a teleport, each frame spawns two spinning blue sprites: one of diameter-size at
		// the centre and a small one at a random offset within a square of side 2 Radius.
		if (TeleportAnim > 0)
		{
			TeleportAnim -= frameTime;
			Sprite sprite = new Sprite(6, Radius * 2, 0.5f, Position, new Vec2());
            sprite.AngularVelocity = Math.random() > 0.5 ? 5.0f : -5.0f;
            sprite.Angle = 0;
			sprite.Color.x = 0.1f;
			sprite.Color.y = 0.5f;
			sprite.Color.z = 1.0f;
            ServiceLocator.World.Sprites.add(sprite);

			Vec2 resultPosition = new Vec2(Position.x + ((float)(Math.random() - 0.5) * Radius * 2), Position.y + ((float)(Math.random() - 0.5) * Radius * 2));
			sprite = new Sprite(8, Radius * 0.5f, 0.5f, resultPosition, new Vec2());
            sprite.AngularVelocity = Math.random() > 0.5 ? 5.0f : -5.0f;
            sprite.Angle = 0;
			sprite.Color.x = 0.1f;
			sprite.Color.y = 0.5f;
			sprite.Color.z = 1.0f;
            ServiceLocator.World.Sprites.add(sprite);
		}

		if (SmearAnim > 0)
		{
			SmearAnim -= frameTime;
		}

		// A falling object is held in place (its velocity ends at zero this frame) and loses
		// gravity; when FallingAnim passes 0 it is clamped and the object is marked dead.
		if (IsFalling) {
			AffectedByGravity = false;
			Velocity.x *= (1 - 0.5f * frameTime);
			Velocity.y *= (1 - 0.5f * frameTime);
			Velocity.x = Velocity.y = 0;
			FallingAnim -= 2.5f * frameTime;
			if (FallingAnim < 0) {
				FallingAnim = 0;
				IsDead = true;
			}
		}

		// time to die:
		if (TimeToLive >= 0 && TimeToLive < frameTime) {
			IsDead = true;
		}

		// Example: 0.01 s left with a 0.016 s frame marks the object dead above, and the value
		// becomes negative here.
		TimeToLive -= frameTime;

		// The short-circuit order matters: CollisionInfo is read only after CheckCollision has
		// returned true and filled it.
		CircleSweep.CollisionInfo.Object = this;

		//solving situation when object is next to the walls and has high acceleration:
		if (!IsFalling
		    && CircleSweep.CheckCollision(world, Position, Vec2.MultBy(Acceleration, frameTime * frameTime * 3.0f), Radius, true)
			&& CircleSweep.CollisionInfo.ObjectType == ContactInfo.ObjectTypes.Walls)
		{
			// A sweep of length Acceleration * dt^2 * 3 detects a wall the object is pressed
			// against. The object is snapped to the contact point, and the acceleration loses its
			// component into the wall, so it cannot pile up velocity through the wall.
			Position.x = CircleSweep.CollisionInfo.CollisionPoint.x;
			Position.y = CircleSweep.CollisionInfo.CollisionPoint.y;

			float normproj = Vec2.dot(CircleSweep.CollisionInfo.CollisionNormal, Acceleration);
			Acceleration = Vec2.add(Acceleration, Vec2.MultBy(CircleSweep.CollisionInfo.CollisionNormal, -normproj));
		}

		// Velocity is integrated with the acceleration from the previous frame, because the new
		// acceleration is computed further down.
		Velocity.add(Vec2.MultBy(Acceleration, frameTime));

		// Linear friction is applied first, then static friction. Scaling by (1 - S/v * dt) lowers
		// the speed by exactly S * dt, a constant deceleration, and speeds below S * dt snap to
		// zero.
		if (Type != DynamicObjectTypes.Bullet && SmearAnim <= 0)
		{
			Velocity.x *= (1.0f - DynamicFrictionCoef * frameTime);
			Velocity.y *= (1.0f - DynamicFrictionCoef * frameTime);

			float velMag = Velocity.Magnitude();
			if (velMag < PhysicConstant.StaticFrictionValue * frameTime)
			{
				Velocity.x = Velocity.y = 0;
			}
			else
			{
				float percent = PhysicConstant.StaticFrictionValue / velMag;
				Velocity.x *= (1.0f - percent * frameTime);
				Velocity.y *= (1.0f - percent * frameTime);
			}
		}

		if (FreezeTime > 0)
		{
			FreezeTime -= frameTime;
			// A factor of 1 or more would stop or reverse the velocity, so the object is stopped
			// outright.
			if (PhysicConstant.FreezeFrictionCoef * frameTime < 1)
			{
				Velocity.x *= (1.0f - PhysicConstant.FreezeFrictionCoef * frameTime);
				Velocity.y *= (1.0f - PhysicConstant.FreezeFrictionCoef * frameTime);
			}
			else
			{
				Velocity.x = Velocity.y = 0;
			}
		}
		
		// The condition reduces to "player and level not in progress": a player's acceleration is
		// zeroed outside play, while other objects and an in-play player get gravity.
		if (IsPlayer && !(IsPlayer && ServiceLocator.World.CurrentLevel.LevelStatus == Level.LevelStatuses.InProgress))
		{
			Acceleration.x = Acceleration.y = 0;
		}
		else {
			// Default gravity points straight down, so it produces in-plane acceleration only
			// through a tilted ground normal.
			Vec3 Gravity = new Vec3(0, 0, -1960);

			if (AffectedByGravity && world.LevelTime > 1)
			{
				HAL hal = ServiceLocator.HAL;
				// The accelerometer's x is negated and its z is forced negative, so gravity always
				// points into the floor.
				Gravity = new Vec3(-hal.Acceleration.x * PhysicConstant.GravityAccelerationCoef, hal.Acceleration.y * PhysicConstant.GravityAccelerationCoef, -Math.abs(hal.Acceleration.z * PhysicConstant.GravityAccelerationCoef));
			}

			// The x,y part of g - 2(g·n)n is taken as the in-plane push. For the default gravity
			// on a 30-degree slope, n = (0.5 nx, 0.5 ny, 0.866), so g·n = -1697. The push is 2 *
			// 1697 * 0.5 ≈ 1697 along the floor's horizontal normal; on a flat floor it is just
			// g's own x,y.
			float normalProjection = Vec3.dot(Gravity, CurrentGroundNormal);
			Vec3 groundReaction = Vec3.add(Gravity, Vec3.Multiply(CurrentGroundNormal, -normalProjection * 2));

			if (world.IsAccelerometerAxisSwapped)
			{
				Acceleration.x = -groundReaction.x;
				Acceleration.y = -groundReaction.y;
			}
			else
			{
				Acceleration.x = groundReaction.x;
				Acceleration.y = groundReaction.y;
			}
		}

		// Sub-stepping: each Move returns the time it consumed, and the loop runs until the frame
		// is used up or CCD_MoveMaxIterations runs out. Any remaining time is dropped, and a
		// penetration hit consumes 0 time while still spending an iteration.
		int iterations = PhysicConstant.CCD_MoveMaxIterations;
		float time = frameTime;

		while (iterations > 0 && time > 0) {
			float passedTime = Move(world, time);

			if (IsPlayer)
			{
				//Achievements:
				float velMag = Velocity.Magnitude();
				// Both marathon achievements grow with distance covered (time times speed), at
				// scales one order of magnitude apart.
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Marathon10Achievement, passedTime * velMag * 0.001f);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Marathon100Achievement, passedTime * velMag * 0.0001f);

				//creating smear to visualise engine:
				if (SmearAnim > 0)
				{
					ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.DirtyMarathonAchievement, passedTime * velMag * 0.01f);
					// Example: Radius 10, budget 5, a 32-unit step gives -27. Sprites are spawned
					// 0, 10 and 20 units behind along the velocity, raising the budget to -17, -7
					// and then 3, where the loop stops.
					SmearDistance -= passedTime * velMag;

					int num = 0;
					while (SmearDistance <= 0)
					{
						// The sprite is oriented along the direction of travel; WidthCoef below
						// randomly mirrors it and narrows it as the smear fades.
						float angle = -(float)Math.atan2(Velocity.x, Velocity.y) + (float)Math.PI;

						float coef = -Radius * num / velMag;
						CalcVec.x = Position.x + Velocity.x * coef;
						CalcVec.y = Position.y + Velocity.y * coef;

						Sprite sprite = new Sprite(9, Radius * 3, 3, CalcVec, new Vec2());

						sprite.AngularVelocity = 0;
						sprite.Angle = angle;
						sprite.Color.x = SmearColor.x;
						sprite.Color.y = SmearColor.y;
						sprite.Color.z = SmearColor.z;
						sprite.WidthCoef = (Math.random() > 0.5 ? -1 : 1) * SmearAnim / SmearAnimTotal;
						ServiceLocator.World.SpritesUnderlay.add(sprite);

						SmearDistance += Radius * 1;
						num++;
					}
				}
			}

			time -= passedTime;
			iterations -= 1;
		}

		// The ground normal is reset to flat before the floor pass, so it stays flat unless some
		// floor edge contributes a normal.
		CurrentGroundNormal.x = 0;
		CurrentGroundNormal.y = 0;
		CurrentGroundNormal.z = 1;

		if (CanCollideWithFloor) {
			SolveFloorsCollision(world, frameTime);
		}

		// collision against level border:
		if (Position.x < Radius) {
			// Each level border clamps the centre one Radius inside the level rectangle and
			// reflects the matching velocity component scaled by WorldBordersRestitution.
			Position.x = Radius;
			Velocity.x *= -PhysicConstant.WorldBordersRestitution;
		}

		if (Position.x > world.CurrentLevel.Width - Radius) {
			Position.x = world.CurrentLevel.Width - Radius;
			Velocity.x *= -PhysicConstant.WorldBordersRestitution;
		}

		if (Position.y < Radius) {
			Position.y = Radius;
			Velocity.y *= -PhysicConstant.WorldBordersRestitution;
		}

		if (Position.y > world.CurrentLevel.Height - Radius) {
			Position.y = world.CurrentLevel.Height - Radius;
			Velocity.y *= -PhysicConstant.WorldBordersRestitution;
		}
	}

	/**
	 * Sweeps the circle along Velocity * frameTime. Without a hit it moves the full step and
	 * returns frameTime. With a hit it runs the response for the obstacle type, moves to the
	 * contact point and returns frameTime * TOI, or 0 when TOI is negative. A bullet is marked
	 * dead by any hit that is not another dynamic object.
	 */
	private float SolvePolygonalCollision(World world, float frameTime) {

		CircleSweep.CollisionInfo.Object = this;
		boolean wasCollision = CircleSweep.CheckCollision(world, Position, Vec2.MultBy(Velocity, frameTime), Radius, CanCollideWithSemidynamic);
		if (wasCollision) {

			if (Type == DynamicObjectTypes.Bullet && CircleSweep.CollisionInfo.ObjectType != ContactInfo.ObjectTypes.Dynamic)
			{
				IsDead = true;
			}

			// The normal velocity is taken before any response changes Velocity, so the wall
			// impulse uses the approach speed.
			float velocityNormalProj = Vec2.dot(CircleSweep.CollisionInfo.CollisionNormal, Velocity);

			float CurTOI = CircleSweep.CollisionInfo.TOI;
			if (CircleSweep.CollisionInfo.CollisionObjectIndex >= 0 && CircleSweep.CollisionInfo.ObjectType != null) {
				switch (CircleSweep.CollisionInfo.ObjectType) {
					case Dynamic :
						world.dynamicHits++;
						if (CircleSweep.CollisionInfo.CollisionObjectIndex < world.DynamicObjects
							.size()) {
							// CollisionObjectIndex may exceed the list size
							HandleDynamicCollision(
								CircleSweep.CollisionInfo,
								world.DynamicObjects.elementAt(CircleSweep.CollisionInfo.CollisionObjectIndex));
						}
						break;
					case Walls :
						world.polygonalHits++;

						// обработка коллизии:
						float objRestitution = world.Walls.elementAt(CircleSweep.CollisionInfo.CollisionObjectIndex).Restitution;
						if (velocityNormalProj < 0) {
							Vec2 resultAcceleration = new Vec2();
							resultAcceleration.x = CircleSweep.CollisionInfo.CollisionNormal.x * (-(Restitution * objRestitution + 1) * velocityNormalProj);
							resultAcceleration.y = CircleSweep.CollisionInfo.CollisionNormal.y * (-(Restitution * objRestitution + 1) * velocityNormalProj);
							Velocity.add(resultAcceleration);
							if (GenerateVibration && resultAcceleration.Magnitude() > PhysicConstant.VibrationThreshold)
							{
								ServiceLocator.HAL.Vibrate(25);
							}
						}

						break;
					case SemiDynamic :
						world.semidynamicHits++;

						// Props are resolved as a mass-weighted exchange that also pushes the prop
						// back.
						HandleContact(
							CircleSweep.CollisionInfo,
							world.Props.elementAt(CircleSweep.CollisionInfo.CollisionObjectIndex));
						break;
				}
			}

			// On penetration, the object is nudged to the contact point, sliding along walls only
			// (the semi-dynamic flag is false), instead of being placed there directly.
			if (CircleSweep.CollisionInfo.IsPenetration) {
				Vec2 shift = Vec2.sub(CircleSweep.CollisionInfo.CollisionPoint,
					Position);

				Nudge(world, shift, false);
			} else {
				Position.x = CircleSweep.CollisionInfo.CollisionPoint.x;
				Position.y = CircleSweep.CollisionInfo.CollisionPoint.y;
			}
			if (CurTOI < 0)
			// если это penetration коллизия
			{
				frameTime = 0;
			} else {
				frameTime *= CurTOI;
			}
		}
		// если не было коллизии:
		else {
			Position.x += Velocity.x * frameTime;
			Position.y += Velocity.y * frameTime;
		}

		return frameTime;
	}

	/**
	 * Rotates both velocities by -fAngle so the contact normal becomes the x axis, where acos(n.x)
	 * gives the angle and the crossZ sign picks its direction. It then applies a one-dimensional
	 * collision with combined restitution e = prop restitution * own restitution to the x parts,
	 * keeping the tangential parts, and rotates back. With equal masses, e = 1, 10 against 0
	 * becomes 0 and 10, a swap. The prop receives only its velocity change through
	 * ApplyLocalAcceleration.
	 */
	private void HandleContact(ContactInfo collisionInfo, SemiDynamicObject obj) {
		CollisionPoint = new Vec2(collisionInfo.CollisionPoint);
		CollisionNormal = new Vec2(collisionInfo.CollisionNormal);

		float fAngle = (float) Math.acos(collisionInfo.CollisionNormal.x);
		if (Vec2.crossZ(collisionInfo.CollisionNormal, new Vec2(1, 0)) > 0) {
			fAngle = -fAngle;
		}

		Vec2 objVel = new Vec2(collisionInfo.ObstacleLocalVelocity);

		Velocity.Rotate(-fAngle);
		objVel.Rotate(-fAngle);

		float v1 = (Mass * Velocity.x + (obj.Restitution * Restitution + 1)
			* obj.Mass * objVel.x - obj.Mass * Velocity.x)
			/ (Mass + obj.Mass);
		float v2 = ((obj.Restitution * Restitution + 1) * Mass * Velocity.x
			+ obj.Mass * objVel.x - Mass * objVel.x)
			/ (Mass + obj.Mass);

		if (GenerateVibration && Math.abs(Velocity.x - v1) > PhysicConstant.VibrationThreshold)
		{
			ServiceLocator.HAL.Vibrate(25);
		}

		Velocity.x = v1;
		objVel.x = v2;

		Velocity.Rotate(fAngle);
		objVel.Rotate(fAngle);

		Vec2 ResultVelocityDelta = Vec2.sub(objVel,
			collisionInfo.ObstacleLocalVelocity);
		obj.ApplyLocalAcceleration(collisionInfo, ResultVelocityDelta);
	}

	/**
	 * Same one-dimensional exchange along the line between centres, but each side uses its own
	 * restitution: equal masses, e = 0.9, 10 against 0 give 0 and 9.5. The early returns skip dead
	 * objects, pairs already resolved this frame, and coin-versus-bullet pairs, where only the
	 * coin dies.
	 */
	private void HandleDynamicCollision(ContactInfo collisionInfo, DynamicObject obj)
	{
		if (IsDead || obj.IsDead || isAlreadyCollided)
		{
			return;
		}

		if (Type == DynamicObjectTypes.Coin && obj.Type == DynamicObjectTypes.Bullet)
		{
			IsDead = true;
			return;
		}

		if (obj.Type == DynamicObjectTypes.Coin && Type == DynamicObjectTypes.Bullet)
		{
			obj.IsDead = true;
			return;
		}

		Vec2 delta = new Vec2();
		Vec2 deltaNorm = new Vec2(); 

		float dist = Position.Distance(obj.Position);
		float ra = Radius;
		float rb = obj.Radius;
		float radiuscoef = (dist - (ra + rb)) / (2 * dist);

		// delta = vector to separate shapes and fix penetration
		deltaNorm.x = delta.x = (obj.Position.x - Position.x) * radiuscoef;
		deltaNorm.y = delta.y = (obj.Position.y - Position.y) * radiuscoef;
		deltaNorm.Normalize();

		// The axis sign does not matter: a flipped axis negates every x component and the results,
		// which the rotation back undoes.
		float fAngle = (float) Math.acos(deltaNorm.x);
		if (Vec2.crossZ(deltaNorm, new Vec2(1, 0)) > 0) {
			fAngle = -fAngle;
		}
		Velocity.Rotate(-fAngle);
		obj.Velocity.Rotate(-fAngle);

		// recalculating velocities:
		float v1 = (Mass * Velocity.x + (1 + Restitution) * obj.Mass
			* obj.Velocity.x - obj.Mass * Velocity.x) / (Mass + obj.Mass);
		float v2 = ((1 + obj.Restitution) * Mass * Velocity.x + obj.Mass
			* obj.Velocity.x - Mass * obj.Velocity.x)
			/ (Mass + obj.Mass);

		if (GenerateVibration && Math.abs(Velocity.x - v1) > PhysicConstant.VibrationThreshold)
		{
			ServiceLocator.HAL.Vibrate(25);
		}

		if (obj.GenerateVibration && Math.abs(obj.Velocity.x - v2) > PhysicConstant.VibrationThreshold)
		{
			ServiceLocator.HAL.Vibrate(25);
		}

		Velocity.x = v1;
		obj.Velocity.x = v2;

		Velocity.Rotate(fAngle);
		obj.Velocity.Rotate(fAngle);

		// Outcome rules, repeated in the second switch from the other object's side. A coin dies
		// on contact, and a player touching it counts it and plays the candy sound for visual type
		// 1 or the coin sound otherwise. A bullet kills what it hits and dies too unless it hit a
		// coin, and a player hit adds to cannonballHits.
		switch (Type)
		{
			case Coin:
				if (obj.IsPlayer)
				{
					if (!IsDead)
					{
						ServiceLocator.World.CurrentLevel.CoinsCollected++;
					}
					if (VisualType == 1)
					{
						ServiceLocator.SoundManager.PlaySound(R.raw.pickup_candy);
					}
					else
					{
						ServiceLocator.SoundManager.PlaySound(R.raw.pickup_coin);
					}
				}
				IsDead = true;
				break;
			case Bullet:
				if (obj.Type != DynamicObjectTypes.Coin)
				{
					IsDead = true;
				}
				obj.IsDead = true;

				if (obj.IsPlayer)
				{
					ServiceLocator.World.cannonballHits++;
				}
				break;
		}

		switch (obj.Type)
		{
			case Coin:
				if (IsPlayer)
				{
					if (!obj.IsDead)
					{
						ServiceLocator.World.CurrentLevel.CoinsCollected++;
					}
					if (obj.VisualType == 1)
					{
						ServiceLocator.SoundManager.PlaySound(R.raw.pickup_candy);
					}
					else
					{
						ServiceLocator.SoundManager.PlaySound(R.raw.pickup_coin);
					}
				}
				obj.IsDead = true;
				break;
			case Bullet:
				IsDead = true;

				if (IsPlayer)
				{
					ServiceLocator.World.cannonballHits++;
				}

				if (Type != DynamicObjectTypes.Coin)
				{
					obj.IsDead = true;
				}
				break;
		}

		// Both objects are flagged so the same pair is not resolved again when the other object
		// runs its own sweep.
		isAlreadyCollided = true;
		obj.isAlreadyCollided = true;
	}

	/**
	 * Brute-force pass over every other dynamic object that overlaps this one. It separates them
	 * by half the overlap each through Nudge and then exchanges velocities elastically (factor 2,
	 * no restitution). Unlike HandleDynamicCollision it uses no isAlreadyCollided flag and does
	 * not count cannonball hits.
	 */
	private void SolveDynamicCollision(World world) {
		Vec2 delta = new Vec2();

		Vec2 deltaNorm = new Vec2();
		for (int i = 0; i < world.DynamicObjects.size(); i++) {
			DynamicObject obj = world.DynamicObjects.elementAt(i);

			if (obj != this && IsColliding(obj)) {

				if (Type == DynamicObjectTypes.Coin && obj.Type == DynamicObjectTypes.Bullet)
				{
					IsDead = true;
					continue;
				}

				if (obj.Type == DynamicObjectTypes.Coin && Type == DynamicObjectTypes.Bullet)
				{
					obj.IsDead = true;
					continue;
				}

				float dist = Position.Distance(obj.Position);
				float ra = Radius;
				float rb = obj.Radius;
				// Negative when overlapping. With dist 15 and both radii 10, the coefficient is
				// -5/30, so delta = (-2.5, 0) for a centre offset of (15,0); this object moves
				// -2.5, the other +2.5, and the gap becomes 20.
				float radiuscoef = (dist - (ra + rb)) / (2 * dist);

				// delta = vector to separate shapes and fix penetration
				deltaNorm.x = delta.x = (obj.Position.x - Position.x) * radiuscoef;
				deltaNorm.y = delta.y = (obj.Position.y - Position.y) * radiuscoef;
				deltaNorm.Normalize();

				Nudge(world, Vec2.MultBy(delta, 1), true);
				obj.Nudge(world, Vec2.MultBy(delta, -1), true);

				float fAngle = (float) Math.acos(deltaNorm.x);
				if (Vec2.crossZ(deltaNorm, new Vec2(1, 0)) > 0) {
					fAngle = -fAngle;
				}
				Velocity.Rotate(-fAngle);
				obj.Velocity.Rotate(-fAngle);

				// recalculating velocities:
				float v1 = (Mass * Velocity.x + 2 * obj.Mass * obj.Velocity.x - obj.Mass
					* Velocity.x)
					/ (Mass + obj.Mass);
				float v2 = (2 * Mass * Velocity.x + obj.Mass * obj.Velocity.x - Mass * obj.Velocity.x)
					/ (Mass + obj.Mass);

				if (GenerateVibration && Math.abs(Velocity.x - v1) > PhysicConstant.VibrationThreshold)
				{
					ServiceLocator.HAL.Vibrate(25);
				}

				if (obj.GenerateVibration && Math.abs(obj.Velocity.x - v2) > PhysicConstant.VibrationThreshold)
				{
					ServiceLocator.HAL.Vibrate(25);
				}

				Velocity.x = v1;
				obj.Velocity.x = v2;

				Velocity.Rotate(fAngle);
				obj.Velocity.Rotate(fAngle);

				switch (Type)
				{
					case Coin:
						if (obj.IsPlayer)
						{
							if (!IsDead)
							{
								ServiceLocator.World.CurrentLevel.CoinsCollected++;
							}
							if (VisualType == 1)
							{
								ServiceLocator.SoundManager.PlaySound(R.raw.pickup_candy);
							}
							else
							{
								ServiceLocator.SoundManager.PlaySound(R.raw.pickup_coin);
							}
						}
						IsDead = true;
						break;
					case Bullet:
						if (obj.Type != DynamicObjectTypes.Coin)
						{
							IsDead = true;
						}
						obj.IsDead = true;
						break;
				}

				switch (obj.Type)
				{
					case Coin:
						if (IsPlayer)
						{
							if (!obj.IsDead)
							{
								ServiceLocator.World.CurrentLevel.CoinsCollected++;
							}
							if (obj.VisualType == 1)
							{
								ServiceLocator.SoundManager.PlaySound(R.raw.pickup_candy);
							}
							else
							{
								ServiceLocator.SoundManager.PlaySound(R.raw.pickup_coin);
							}
						}
						obj.IsDead = true;
						break;
					case Bullet:
						IsDead = true;
						if (Type != DynamicObjectTypes.Coin)
						{
							obj.IsDead = true;
						}
						break;
				}
			}
		}
	}

	/**
	 * For each non-background floor polygon, tests every edge for contact within a band of width
	 * Fillet outside the edge; for holes the band extends one Radius inward. A face contact adds
	 * the edge normal, and an end-point contact within Fillet adds a corner normal. The depth is
	 * the distance into the band times the sine of the floor's slope angle. Example: Fillet 20 at
	 * 30 degrees, 5 units out, gives (20-5) * 0.5 = 7.5, and fully inside gives 10.
	 */
	private void SolveFloorsCollision(World world, float frameTime) {
		CurrentDepth = 0;

		Vec2 normalizedVelocity = new Vec2(Velocity);
		normalizedVelocity.Normalize();
		for (int i = 0; i < world.Floors.size(); i++) {
			Vec2 resultNormal = new Vec2(0, 0);

			FloorObject obj = world.Floors.elementAt(i);

			if (obj.Type == PolygonalObject.PolygonalObjectTypes.Background )
			{
				continue;
			}
			
			boolean isInside = false;
			
			for (int j = 0; j < obj.Points.length; j++) {
				Vec2 tangent = obj.Tangents[j];
				Vec2 normal = obj.Normals[j];
				Vec2 vertex = obj.Points[j];

				sfc_toVertex.x = Position.x - vertex.x;
				sfc_toVertex.y = Position.y - vertex.y;

				float normalProj = Vec2.dot(normal, sfc_toVertex);
				float minNormProj = 0;
				float maxNormProj = obj.Fillet;

				if (obj.Type == PolygonalObject.PolygonalObjectTypes.Hole) {
					minNormProj = -Radius;
				}

				if (normalProj > minNormProj && normalProj < maxNormProj) {
					float tangentProj = Vec2.dot(tangent, sfc_toVertex);

					if (tangentProj >= 0 && tangentProj <= obj.SegmentsLength[j]) {
						// faces
						if (normalProj < 0) {
							isInside = true;
						}

						CurrentDepth = (obj.Fillet - normalProj)
							* (float) Math.sin((obj.Angle * Math.PI) / 180);
						resultNormal.add(normal);
					} else {
						Vec2 point;
						if (tangentProj <= 0) {
							point = vertex;
						} else {
							point = obj.Points[(j + 1) % obj.Points.length];
						}

						sfc_toPoint.x = point.x - Position.x;
						sfc_toPoint.y = point.y - Position.y;

						if (sfc_toPoint.Magnitude() < obj.Fillet) {
							CurrentDepth = (obj.Fillet - sfc_toPoint.Magnitude())
								* (float) Math.sin((obj.Angle * Math.PI) / 180);
							Vec2 localNormal = Vec2.sub(Position, point);

							localNormal.Normalize();
							if (normalProj < 0) {
								localNormal.x *= -1;
								localNormal.y *= -1;
							}

							resultNormal.add(localNormal);
						}
					}
				}

				// This test sits inside the edge loop, so it repeats for each edge checked while
				// the object is inside. For non-hole floors OnObjectInside is called when the
				// interaction mode allows all objects, or the player only for the player.
				if (isInside || obj.IsInside(Position)) {
					CurrentDepth = obj.Fillet * (float) Math.sin((obj.Angle * Math.PI) / 180);
					// Entering a hole clears the accumulated normal, rescans the edges the object
					// crosses, and takes the deepest penetration. The inner loop reuses j, leaving
					// it at Points.length, so the outer edge loop ends after this.
					if (obj.Type == PolygonalObject.PolygonalObjectTypes.Hole && !IsFalling) {
						resultNormal.x = 0;
						resultNormal.y = 0;
						float penetration = 0; 
						// Fall into depth: moving object to nearest wall:
						for (j = 0; j < obj.Points.length; j++) {
							 tangent = obj.Tangents[j];
							 normal = obj.Normals[j];
							 vertex = obj.Points[j];

							sfc_toVertex.x = Position.x - vertex.x;
							sfc_toVertex.y = Position.y - vertex.y;

							normalProj = Vec2.dot(normal, sfc_toVertex);
							minNormProj = 0;
							 maxNormProj = obj.Fillet;

							if (obj.Type == PolygonalObject.PolygonalObjectTypes.Hole) {
								minNormProj = -Radius;
							}

							if (normalProj > minNormProj && normalProj < maxNormProj) {
								float tangentProj = Vec2.dot(tangent, sfc_toVertex);

								if (tangentProj >= 0 && tangentProj <= obj.SegmentsLength[j]) {
									if (normalProj < 0) {
										isInside = true;
									}
									CurrentDepth = (obj.Fillet - normalProj)
										* (float) Math.sin((obj.Angle * Math.PI) / 180);
									resultNormal.add(normal);
									penetration = Math.max(penetration, -normalProj);
								}
							}
						}
						// Moves the centre against the summed edge normal by Radius - penetration,
						// e.g. 10 - 4 = 6 units, then starts the fall.
						if (resultNormal.Magnitude() > 0.1f)
						{
							resultNormal.Normalize();
							Position.add(Vec2.MultBy(resultNormal, -Radius + penetration));
						}
						OnFallIntoHole();
					} else {
						if (obj.InteractionMode == FloorObject.InteractionModes.All
							|| (obj.InteractionMode == FloorObject.InteractionModes.Player && IsPlayer)) {
							obj.OnObjectInside(this);
						}
					}
				}
			}

			// Tilts the ground normal by the floor's slope: at 30 degrees the horizontal part is
			// half the edge normal and z is 0.866. A later floor with a nonzero normal overwrites
			// an earlier one.
			if (resultNormal.Magnitude() > 0) {
				resultNormal.Normalize();

				float radAngle = (float) ((obj.Angle * Math.PI) / 180);
				CurrentGroundNormal.x = (float) (resultNormal.x * Math.sin(radAngle));
				CurrentGroundNormal.y = (float) (resultNormal.y * Math.sin(radAngle));
				CurrentGroundNormal.z = (float) (Math.cos(radAngle));

				CurrentGroundNormal.Normalize();
			}

		}
	}

	/**
	 * Mass is proportional to area with density 1, e.g. Radius 10 gives 100.
	 */
	public void UpdateMass() {
		float Density = 1;
		Mass = Radius * Radius * Density;
	}

	/**
	 * Touching circles (distance exactly equal to the sum of radii) do not count as colliding.
	 */
	private boolean IsColliding(DynamicObject obj) {
		return Position.Distance(obj.Position) < Radius + obj.Radius;
	}

	/**
	 * A falling object dies without effects. Otherwise it spawns one burst sprite (type 3, or 8
	 * for visual type 5) and ten particles at evenly spaced angles with direction (sin, cos): i =
	 * 0 flies along +y and i = 5 along -y. Particles start 0.35 Radius out, move at Radius *
	 * (3..7), and choose their type by coin and visual type; candy particles are 1.8 times larger.
	 */
	public void OnDeath() {
		if (!IsFalling)
		{
			int spriteType = 3;
			if (VisualType == 5)
			{
				spriteType = 8;
			}
			Sprite sprite = new Sprite(spriteType, Radius * 2.5f, 1.2f, Position, new Vec2());
			sprite.AngularVelocity = 0.01f;
			sprite.Angle = (float)(Math.random() * Math.PI * 2);
			ServiceLocator.World.Sprites.add(sprite);

            int particlesNum = 10;
            for (int i = 0; i < particlesNum; i++)
            {
                Vec2 spriteDirection = new Vec2((float) Math.sin(2 * Math.PI * ((float) i / particlesNum)), (float) Math.cos(2 * Math.PI * ((float) i / particlesNum)));
              Vec2 spritePosition = Vec2.add(Position, Vec2.MultBy(spriteDirection, Radius * 0.35f));
                Vec2 spriteVelocity = Vec2.MultBy(spriteDirection, Radius * (float) (3 + Math.random() * 4));

                float spriteRadius = Radius;

                int i1 = i % 2 + 4;
                if (Type == DynamicObjectTypes.Coin)
                {
                    switch (VisualType)
                    {
                        case 1:
                            spriteType = 10;
                            spriteRadius *= 1.8f;
                            break;
                        default:
                            spriteType = 7;
                            break;
                    }
                }
                else
                {
                    switch (VisualType)
                    {
                        case 5:
                            spriteType = 13;
                            break;
                        default:
                            spriteType = i % 2 + 4;
                            break;
                    }
                }

                Sprite sprite1 = new Sprite(spriteType, spriteRadius, 2.2f, spritePosition, spriteVelocity);
				sprite1.AngularVelocity = Math.random() > 0.5 ? 5.0f : -5.0f;
				sprite1.Angle = (float) (2 * Math.PI * ((float) i / particlesNum));
				sprite1.DynamicFriction = 2.0f;

				ServiceLocator.World.Sprites.add(sprite1);
            }
		}
	}

	/**
	 * Only the first call has an effect, because IsFalling stays set. It starts the 1-to-0 fall
	 * animation, stops the object and, for the player, completes the first-hole achievement and
	 * counts one towards the hundred-holes one.
	 */
	public void OnFallIntoHole() {
		if (!IsFalling) {
			FallingAnim = 1;
			IsFalling = true;
			Velocity.x = Velocity.y = 0;
			
			if (IsPlayer)
			{
				ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.Hole1Achievement, 100.0f);
				ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Hole100Achievement, 1.0f);
			}
		}
	}

	/**
	 * The box uses the physical Radius, not the perspective or fall-scaled display size, and top
	 * holds the smaller y.
	 */
	@Override
	public AABB GetRenderAABB() {
		cachedAABB.left = Position.x - Radius;
		cachedAABB.right = Position.x + Radius;

		cachedAABB.top = Position.y - Radius;
		cachedAABB.bottom = Position.y + Radius;

        return cachedAABB;
	}
}
