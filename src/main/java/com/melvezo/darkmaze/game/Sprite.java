/*
 * Short-lived effect particle. Update applies damped velocity and spin, counts Life down and sets
 * IsDead, and derives fade and size from the fraction Life/MaxLife. Draw picks a blend mode and
 * texture by VisualType and draws a shared quad scaled by Radius; VisualType also chooses the size
 * and fade curve.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends RenderableObject {

	public Vec2 Position = new Vec2();
	public Vec2 Velocity = new Vec2();
	
	public float Angle = 0;
	public float AngularVelocity = 0;
	public float Radius = 0;
	private float OriginalRadius = 0;
	public float Life;
	public float MaxLife;

	public boolean IsDead = false;
	public float DynamicFriction = 0;
	public float WidthCoef = 1;

	protected float Alpha = 1;
	
	public AABB cachedAABB = new AABB();
	
	public Sprite(int visualType, float radius, float life, Vec2 position, Vec2 velocity) {
		// UID 0; position and velocity are copied component-wise, so the caller's vectors are not
		// shared.
		super(0, visualType);

		Position.x = position.x;
		Position.y = position.y;
		Velocity.x = velocity.x;
		Velocity.y = velocity.y;
		Radius = radius;
		OriginalRadius = radius;
		Life = life;
		MaxLife = life;
	}
	
	public void Draw(GL10 gl) {
		// set blend mode for this sprite
		float alpha = Alpha;
		
		// Types listed here use normal alpha blending and type 8 is additive; unlisted types keep
		// whatever blend function is already set.
		switch (VisualType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 13:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 8:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;
		case 12:
			// Stays opaque until Alpha falls to 0.2, then fades linearly; Alpha 0.1 draws at 0.5.
			if (alpha > 0.2f) alpha = 1;
			else alpha /= 0.2f;
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		default:
			break;
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SpriteTexture[VisualType]);
		gl.glPushMatrix();
		gl.glTranslatef(Position.x, Position.y, 0);
		gl.glRotatef(Angle * 180 / (float)Math.PI, 0, 0, 1);
		gl.glScalef(Radius, Radius, 1);
		// Type 9 is narrowed on x by 0.75 times WidthCoef.
		if (VisualType == 9) {
			gl.glScalef(0.75f * WidthCoef, 1, 1);
		}
		gl.glColor4f(Color.x, Color.y, Color.z, alpha);	
		MalevichRenderer.RenderQuad.Draw(gl);
		gl.glPopMatrix();
	}

	public void Update(World world, float frameTime) {
		// Damping factor 1 - DynamicFriction*frameTime, e.g. 0.968 for friction 2 over 0.016 s;
		// once the factor would go negative, velocity is zeroed instead of reversed.
		if (DynamicFriction * frameTime > 1) {
			Velocity.y = Velocity.x = 0;
		}
		else {
			Velocity.x *= (1.0f - DynamicFriction * frameTime);
			Velocity.y *= (1.0f - DynamicFriction * frameTime);
		}
		Life -= frameTime;
		Position.x += Velocity.x * frameTime;
		Position.y += Velocity.y * frameTime;
		Angle += AngularVelocity * frameTime;
		if (Life < 0)
			IsDead = true;
		
		// Default fade is linear in remaining life.
		Alpha = Life / MaxLife;
		
		switch (VisualType) {
		case 0:
		case 1:
		case 2:
		case 11:
			// Shrinks to zero while fading.
			Radius = OriginalRadius * Life / MaxLife;
			break;
		case 3:
		case 12:
			// Grows from the starting radius to twice it; with half of life left it is 1.5 times.
			Radius = OriginalRadius * (2 - Life / MaxLife);
			break;
		case 4:
		case 5:
		case 7:
		case 10:
		case 13:
			// Shrinks but stays fully opaque.
			Radius = OriginalRadius * Life / MaxLife;
			Alpha = 1;
			break;
		case 6:
			Radius = OriginalRadius * (2 - Life / MaxLife);
			break;
		default:
			break;
		}
	}

	public AABB GetRenderAABB() {
		// Square of half side Radius around Position, in the reused cachedAABB.
		cachedAABB.left = Position.x - Radius;
		cachedAABB.right = Position.x + Radius;
		cachedAABB.top = Position.y - Radius;
		cachedAABB.bottom = Position.y + Radius;
		return cachedAABB;
	}

}
