/*
 * A prop bomb built from XML attributes that counts down a fuse and cycles through four tints. It
 * explodes when the fuse runs out or a contact pushes harder than detonationForce, and on death it
 * spawns explosion sprites. OnDetonate kills dynamic objects and listed prop types within
 * destroyRadius, and cuts nearby bombs' fuses to 0.25 for chain blasts. It also passes the alarm
 * stream on to any remaining live VisualType 1 bomb. Activate starts the alarm only when no other
 * VisualType 1 bomb exists, sharing the world and sound state through ServiceLocator.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.achievements.AchievementManager.AchievementUID;
import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Bomb extends SemiDynamicObject 
{
	@Attribute( name="DetonationTime" )
	public float detonationTime;
	@Attribute( name="DetonationForce" )
	public float detonationForce;
	@Attribute( name="DestroyRadius" )
	public float destroyRadius;
	@Attribute( name="Active" )
	public boolean active;
	@Attribute( name="Radius" )
	public float radius;
	/**
	 * The starting fuse length, used to measure how far the countdown has gone. A negative value
	 * turns the countdown off, though contact force or a nearby blast can still trigger the bomb.
	 */
	protected float totalDetonationTime;
	
	/**
	 * Seconds between tint changes.
	 */
	private final float StateTime = 0.3f;
	private final int MaxVisulType = 4;
	
	private int currentVisualType;
	private float timeToNextState;
	private int alarmSoundID;
	
	protected float anim;
	
	protected Quad RenderQuad = new Quad(true); 
	
	public Bomb(
			@Attribute( name="UID") int uid,
			@Element( name="Position")Vec2 position,
			@Attribute( name="Angle") float angle, 
			@Attribute( name="VisualType") int visualType,
			@Attribute( name="AttachedTo") int attachedTo,
			@Attribute( name="DetonationTime") float detonationTime,
			@Attribute( name="DetonationForce") float detonationForce,
			@Attribute( name="DestroyRadius") float destroyRadius,
			@Attribute( name="Radius") float radius,
			@Attribute( name="Active") boolean active
			) 
	{
		super(uid, position, angle, visualType, attachedTo);
		this.detonationTime = detonationTime;
		this.totalDetonationTime = detonationTime;
		this.detonationForce = detonationForce;
		this.destroyRadius = destroyRadius;
		this.active = active;
		this.radius = radius;
		
		currentVisualType = 0;
		timeToNextState = StateTime;
		alarmSoundID = -1;
		
		// A random phase so that bombs don't pulse in step.
		anim = (float)Math.random()*100f;
	}

	@Override
	public void InitializeShape() 
	{
		super.InitializeShape();
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[shapes.length];
		// Both size arguments of the box are set to radius, at the local origin with no rotation.
		shapes[0] = new BoxShape( new Vec2(0,0)/*Position*/, radius, radius, 0.0f/*Angle*/ );
		actualShapes[0] = new BoxShape( new Vec2(0,0), radius, radius, 0.0f );
		CalculateActualShapes();
		UpdateMassFromShapes( 1 );
		RenderQuad.SetTexCoords(new float[]{
				0,0, 0,1, 
				1,1, 1,0 });
	}
	
	
	@Override
	void Update(World world, float frameTime) 
	{
		super.Update(world, frameTime);
		
		// The pulse speeds up from 1 to 4 as the fuse burns. With a total of 4 and 1 left, the
		// speed is 1+3*0.75 = 3.25.
		float animFreq = 1 + 3*(1-detonationTime/totalDetonationTime);
		anim += frameTime * animFreq;
		
		// An inactive bomb still pulses, but its tint and cycle timer are held at the start.
		if( !active )
		{
			currentVisualType = 0;
			timeToNextState = StateTime;
			return;
		}
		
		if(totalDetonationTime >= 0)
		{
			detonationTime -= frameTime;
			timeToNextState -= frameTime;
			if( detonationTime <= 0 )
				OnDetonate();
		}
		// Tints run 0→1→2→3→0 every 0.3 while fuse remains. With the countdown off,
		// timeToNextState never falls, so the tint stays fixed.
		if( timeToNextState <= 0 && detonationTime > 0 )
		{
			timeToNextState = StateTime;
			currentVisualType++;
			if( currentVisualType == MaxVisulType )
				currentVisualType = 0;
		}
	}
	
	@Override
	public void SetContact( ContactInfo ci )
	{
		// Reports its own mass and zero velocity, so a contact treats the bomb as a static
		// obstacle.
		ci.ObstacleMass = this.Mass;
		ci.ObstacleLocalVelocity.x = 0;
		ci.ObstacleLocalVelocity.y = 0;
	}
	
	@Override
	public void ApplyLocalAcceleration( ContactInfo ci, Vec2 localDir )
	{
		// Detonates once the contact acceleration is larger than the threshold: a force of 5
		// against a magnitude of 6 sets it off.
		if( localDir.Magnitude() > detonationForce )
				OnDetonate();
	}
	
	public void Activate()
	{
		// Scans the props for any other bomb of VisualType 1. If none is found, it starts the
		// positioned alarm and keeps the stream ID so OnDetonate can stop it or hand it on.
		boolean otherNucklearBomb = false;
		World world = ServiceLocator.World;
		for( int i = 0; i < world.Props.size(); i++ )
		{
			SemiDynamicObject obj = world.Props.elementAt(i);
			if( obj instanceof Bomb && obj != this )
			{
				Bomb otherBomb = (Bomb)obj;
				if( otherBomb.VisualType == 1 )
					otherNucklearBomb = true;
			}
		}
		if( !otherNucklearBomb )
		{
			alarmSoundID = ServiceLocator.SoundManager.PlayPositionedSound( R.raw.alarm, this, true );
			HUD.SetAlarmMode( true );
		}
	}
	
	@Override
	public void Draw(GL10 gl)
	{
		// currentVisualType 3 falls through to the yellow tint.
		if( currentVisualType == 0 )
			gl.glColor4f(1, 1, 1, 1);
		else if( currentVisualType == 1 )
			gl.glColor4f(1, 0.5f, 0.5f, 1);
		else if( currentVisualType == 2 )
			gl.glColor4f(0.5f, 1, 0.5f, 1);
		else 
			gl.glColor4f(1, 1, 0.2f, 1);
		
		// The texture is chosen by VisualType, so VisualType must be a valid index into
		// BombTexture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BombTexture[VisualType]);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// x and y scale in opposite directions by up to 10%: when the sine is 1 they become 1.1
		// and 0.9.
		float scaleAnimX = 1.0f + (float)Math.sin(anim*3.0f) * 0.1f;
		float scaleAnimY = 1.0f - (float)Math.sin(anim*3.0f) * 0.1f;
		
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0.0f);
		gl.glRotatef((float)(-Angle*180/Math.PI), 0,0,1);
	    // The quad is scaled to the diameter, 2*radius, before the squash.
	    gl.glScalef( radius*2 * scaleAnimX, radius*2 * scaleAnimY, 1 );
	    RenderQuad.Draw( gl );
	    gl.glPopMatrix();
		
	    gl.glDisable(GL10.GL_BLEND);    
	}
	
	public void OnDetonate()
	{
		boolean otherNucklearBomb = false;
		IsDead = true;
		World world = ServiceLocator.World;
		for( int i = 0; i < world.DynamicObjects.size(); i++ )
		{
			DynamicObject obj = world.DynamicObjects.elementAt(i);
			// Uses a strict distance test, so an object at exactly destroyRadius survives.
			if( Position.Distance(obj.Position) < destroyRadius )
			{
				obj.IsDead = true;
				if( obj.IsPlayer )
				{
					ServiceLocator.AchievementManager.SetAchievementCompleteness(AchievementUID.Bomb1Achievement, 100f);
					ServiceLocator.AchievementManager.AddAchievementCompleteness(AchievementUID.Bomb100Achievement, 1);
				}
			}
		}
		for( int i = 0; i < world.Props.size(); i++ )
		{
			SemiDynamicObject obj = world.Props.elementAt(i);
			// Only these prop types are destroyed by the blast; other props are left alone.
			if( obj instanceof RotatableCannon ||
				obj instanceof BreakableBox ||
				obj instanceof BreakableWall ||
				obj instanceof Door ||
				obj instanceof Tappet || 
				obj instanceof Tourniquet  )
			{
				if( Position.Distance(obj.Position) < destroyRadius )
					obj.IsDead = true;
			}
			if( obj instanceof Bomb && obj != this )
			{
				Bomb otherBomb = (Bomb)obj;
				if( Position.Distance(obj.Position) < destroyRadius )
				{
					// Cuts a nearby bomb's fuse to 0.25 unless it is already shorter: 3 becomes
					// 0.25 and 0.1 stays. A bomb whose countdown is off is also set to 0.25, so it
					// starts counting down.
					if( otherBomb.detonationTime > 0.25f || otherBomb.totalDetonationTime < 0 )
					{
						otherBomb.detonationTime = 0.25f;
						otherBomb.totalDetonationTime = 0.25f;
					}
				}
				// Any other live bomb of VisualType 1, in range or not, keeps the alarm running and
				// takes over its stream, so the last one to go stops it.
				if( otherBomb.VisualType == 1 && !otherBomb.IsDead )
				{
					otherNucklearBomb = true;
					if( alarmSoundID > 0 )
						otherBomb.alarmSoundID = alarmSoundID;
				}
			}
		}
		if( !otherNucklearBomb )
		{
			HUD.SetAlarmMode( false );
			// A stream is stopped only when this bomb holds the alarm's ID.
			if( alarmSoundID > 0 )
				ServiceLocator.SoundManager.StopStream( alarmSoundID );
		}
		// The explosion sound plays whether or not the alarm was stopped.
		ServiceLocator.SoundManager.PlaySound( R.raw.bomb_explode );
	}
	
	@Override
	public void OnDeath() 
	{
		GetRenderAABB();
		// The blast sprites are sized by destroyRadius, not by the body radius.
		float Radius = destroyRadius;
		Vec2 spriteDirection;
		Vec2 spritePosition;
		Vec2 spriteVelocity; 
		
		// Create sprites
		int particlesNum = 10;
		// VisualType 2 adds six orange sprites of type 12 and lowers the dust count below from 10
		// to 6.
		if( VisualType == 2 )
		{
			particlesNum = 6;
			for (int i = 0; i < particlesNum; i++) 
			{
				// Directions are spread evenly at 2πi/n, with sine for x and cosine for y, so i=0
				// points along +y; with n=6, i=1 is 60° around.
				spriteDirection = new Vec2((float) Math.sin(Math.PI * 2.0f* ((float) i / (float) particlesNum)), 
						(float)Math.cos(Math.PI * 2.0f* ((float) i / (float) particlesNum)));
				// These start 0.55 R out and move at 1.2 to 2.2 R.
				spritePosition = Vec2.add(Position, Vec2.MultBy( spriteDirection, 0.55f*Radius) );
				spriteVelocity = Vec2.MultBy( spriteDirection, (float)(1.2f + Math.random()*1.0)*Radius );
				Sprite sprite = new Sprite(
						12, 
						Radius, 3.0f, spritePosition, spriteVelocity);
				sprite.AngularVelocity = (Math.random() > 0.5f) ? 0.5f : -0.5f;
				sprite.Angle = (float) (Math.PI * 2.0f* ((float) i / (float) particlesNum) );
				sprite.DynamicFriction = 2.0f;
				float colorCoef = 0.9f+0.1f*(float)Math.random();
				sprite.Color.x = 1.0f*colorCoef;
				sprite.Color.y = 0.5f*colorCoef;
				sprite.Color.z = 0.1f*colorCoef;
				ServiceLocator.World.Sprites.add(sprite);
			}
		}
		
		for (int i = 0; i < particlesNum; i++) 
		{
			// Dust
			spriteDirection = new Vec2((float) Math.sin(Math.PI * 2.0f* ((float) i / (float) particlesNum)), 
					(float)Math.cos(Math.PI * 2.0f* ((float) i / (float) particlesNum)));
			// Dust starts 0.35 R out, moves at 1 to 2 R, and gets a random grey from 0.5 to 0.8.
			spritePosition = Vec2.add(Position, Vec2.MultBy( spriteDirection, 0.35f*Radius) );
			spriteVelocity = Vec2.MultBy( spriteDirection, (float)(1.0 + Math.random()*1.0)*Radius );
			int spriteType = 3;
			if( VisualType == 2 )
				spriteType = 12;
			Sprite sprite = new Sprite(
					spriteType, 
					Radius, 3.0f, spritePosition, spriteVelocity);
			sprite.AngularVelocity = (Math.random() > 0.5f) ? 0.5f : -0.5f;
			sprite.Angle = (float) (Math.PI * 2.0f* ((float) i / (float) particlesNum) );
			sprite.DynamicFriction = 2.0f;
			float colorCoef = 0.5f+0.3f*(float)Math.random();
			sprite.Color.x = colorCoef;
			sprite.Color.y = colorCoef;
			sprite.Color.z = colorCoef;
			ServiceLocator.World.Sprites.add(sprite);
		}
		int spriteType = 3;
		if( VisualType == 2 )
			spriteType = 12;
		// A still central sprite 1.5 times the blast radius.
		Sprite sprite = new Sprite(
				spriteType, 
				Radius*1.5f, 3.5f, Position, new Vec2());
		sprite.AngularVelocity = -0.5f;
		sprite.Angle = (float) (Math.random() * Math.PI * 2.0);
		sprite.DynamicFriction = 2.0f;
		ServiceLocator.World.Sprites.add(sprite);
		
		// The largest sprite, type 8, 4.5 times the blast radius, placed at the centre with a
		// random starting angle.
		Sprite flashSprite = new Sprite(
				8, 
				Radius*4.5f, 1.0f, Position, new Vec2());
		flashSprite.AngularVelocity = 1.0f;
		flashSprite.Angle = (float) (Math.random() * Math.PI * 2.0);
		
		ServiceLocator.World.Sprites.add(flashSprite);
	}
}
