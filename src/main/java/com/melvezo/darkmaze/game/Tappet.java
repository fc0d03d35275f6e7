/*
 * Springy bumper that adds a fixed velocity along the contact normal to any dynamic body pressing
 * on it, plus a squash animation. A contact lowers bounceAnim, and Update returns it to rest as a
 * damped spring. Draw uses it to shift the four springs and border strips inward and shorten the
 * springs. InitializeShape builds the collision box and the three quads Draw uses, so it must run
 * first.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.physics.BoxShape;
import com.melvezo.darkmaze.game.physics.CollisionShape;
import com.melvezo.darkmaze.game.physics.ContactInfo;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;
import com.melvezo.darkmaze.render.Quad;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Tappet")
public class Tappet extends SemiDynamicObject {
	
	/**
	 * Squash offset as a fraction of the half extent, clamped to -0.3..0.3 by Update, and its
	 * rate.
	 */
	protected float bounceAnim = 0;
	protected float bounceAnimVelocity = 0;
	
	@Attribute(name = "HalfWidth")
	protected float halfWidth;
	@Attribute(name = "HalfHeight")
	protected float halfHeight;
	
	@Attribute(name = "PushForce")
	protected float pushForce;
	
	Quad Body;
	Quad HorizontalSides;
	Quad VerticalSides;
	
	public Tappet(
			@Attribute(name = "UID") int uid,
			@Element(name = "Position") Vec2 position,
			@Attribute(name = "Angle") float angle,
			@Attribute(name = "PushForce") float pushForce,
			@Attribute(name = "HalfWidth") float halfWidth,
			@Attribute(name = "HalfHeight") float halfHeight,
			@Attribute(name = "VisualType") int visualType,
			@Attribute(name = "AttachedTo") int attachedTo)
	{
		super(uid, position, angle, visualType, attachedTo);
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.pushForce = pushForce;
		this.Restitution = 0.9f;
	}

	public void InitializeShape() {		
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[1];

		shapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
		actualShapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);

		CalculateActualShapes();
		UpdateMassFromShapes(1);
		
		Body = new Quad(true);
		HorizontalSides = new Quad(true);
		VerticalSides = new Quad(true);
		// Side strips are 7.5% of the smaller half extent thick; half extents 64 by 32 give 2.4.
		float thickness = Math.min(halfWidth, halfHeight) * 0.075f;
		
		// Texture coordinates are size over 128, so textures repeat every 128 world units.
		float ScaleCoef = 1.0f / 128;
		// The inner body covers only the middle half of each extent; springs and borders fill the
		// rest.
		Body.SetVertCoords(new float[] {-halfWidth * 0.5f, -halfHeight * 0.5f,
				-halfWidth * 0.5f, halfHeight * 0.5f,
				halfWidth * 0.5f, halfHeight * 0.5f,
				halfWidth * 0.5f, -halfHeight * 0.5f});
		Body.SetTexCoords(new float[] {0, 0,
				0, halfHeight * 1.0f * ScaleCoef,
				halfWidth * 1.0f * ScaleCoef, halfHeight * 1.0f * ScaleCoef,
				halfWidth * 1.0f * ScaleCoef, 0});
		
		// Strip 2*thickness wide and 1.5*halfHeight long, centred (y -48..48 for halfHeight 32);
		// HorizontalSides is the same along halfWidth.
		VerticalSides.SetVertCoords(new float[] {-thickness, -halfHeight * 0.75f,
				-thickness, halfHeight * 0.75f,
				thickness, halfHeight * 0.75f,
				thickness, -halfHeight * 0.75f});
		VerticalSides.SetTexCoords(new float[] {0, 0,
				0, halfHeight * 1.5f * ScaleCoef,
				2 * thickness * ScaleCoef, halfHeight * 1.5f * ScaleCoef,
				2 * thickness * ScaleCoef, 0});
		
		HorizontalSides.SetVertCoords(new float[] {-thickness, -halfWidth * 0.75f,
				-thickness, halfWidth * 0.75f,
				thickness, halfWidth * 0.75f,
				thickness, -halfWidth * 0.75f});
		HorizontalSides.SetTexCoords(new float[] {0, 0,
				0, halfWidth * 1.5f * ScaleCoef,
				2 * thickness * ScaleCoef, halfWidth * 1.5f * ScaleCoef,
				2 * thickness * ScaleCoef, 0});
	}
	
	void Update(World world, float frameTime) {
		super.Update(world, frameTime);

		// Steps of at most 0.05 s keep the stiff spring stable; a 0.12 s frame runs 0.05, 0.05,
		// 0.02, and a non-positive one runs none.
		while(frameTime > 0) {
			float timeValue = frameTime;
			if (timeValue > 0.05f) timeValue = 0.05f;
			frameTime -= timeValue;
			
			bounceAnim += bounceAnimVelocity * timeValue;
			if (bounceAnim < -0.3) bounceAnim = -0.3f;
			if (bounceAnim > 0.3) bounceAnim = 0.3f;
			// Pull toward zero with stiffness 250.5, then damping by 1 - 2*timeValue, i.e. 0.9 for
			// a 0.05 s step.
			bounceAnimVelocity += -bounceAnim * (250.5f * timeValue);
			if (timeValue < 0.5f) {
				bounceAnimVelocity *= (1.0f - 2.0f * timeValue);
			}
			else {
				bounceAnimVelocity = 0;
			}
		}
	}
	
	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration) {
		// Only non-penetration contacts with dynamic bodies get a kick.
		if ((ci.IsPenetration)||(!(ci.Object instanceof DynamicObject)))
			return;
		
		DynamicObject obj = ci.Object;
		// Adds pushForce along the normal regardless of incoming speed; normal (0,1) and force 5
		// add (0,5).
		obj.Velocity = Vec2.add(obj.Velocity, Vec2.MultBy(ci.CollisionNormal, pushForce));
		// Negative offset squashes inward; several hits add up until Update clamps at -0.3.
		bounceAnim -= 0.15f;
		if (obj.IsPlayer)
			ServiceLocator.SoundManager.PlaySound(R.raw.tappet_bounce);
	}
	
	public void Draw(GL10 gl) {
		gl.glColor4f(Color.x, Color.y, Color.z, 1);
		
		// main background texture
		gl.glDisable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BackgroundTexture[VisualType]);
		gl.glTranslatef(actualShapes[0].Position.x, actualShapes[0].Position.y, 0);
		gl.glRotatef(-Angle / (float)Math.PI * 180, 0, 0, 1);	
		Body.Draw(gl);
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_BLEND);
		// four springs
		for(int i = 0; i < 4; i++) {
			float w, h;
			// Odd i is turned 90 degrees, so width and height swap and the spring sits on the
			// height axis.
			if (i % 2 == 0) {
				w = halfWidth;
				h = halfHeight;
			}
			else {
				h = halfWidth;
				w = halfHeight;				
			}
			
			gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.SpringTexture);
			gl.glTranslatef(actualShapes[0].Position.x, actualShapes[0].Position.y, 0);
			gl.glRotatef(i * 90 - Angle / (float)Math.PI * 180, 0, 0, 1);		
			// At rest springs sit at 0.7 of the half extent and are 0.4 of it long; bounceAnim
			// -0.2 gives 0.6 and 0.2.
			gl.glTranslatef((0.7f + bounceAnim * 0.5f) * w, 0, 0);
			gl.glScalef((0.4f + bounceAnim) * w, 0.4f * h, 1);
			gl.glRotatef(90, 0, 0, 1);
			MalevichRenderer.RenderQuad.Draw(gl);
			gl.glPopMatrix();
		}
		gl.glDisable(GL10.GL_BLEND);
		
		// four borders
		for(int i = 0; i < 4; i++) {
			float w;
			if (i % 2 == 0) {
				w = halfWidth;
			}
			else {
				w = halfHeight;				
			}
			
			gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.BackgroundTexture[VisualType]);
			gl.glTranslatef(actualShapes[0].Position.x, actualShapes[0].Position.y, 0);
			gl.glRotatef(i * 90 - Angle / (float)Math.PI * 180, 0, 0, 1);
			// Borders sit at 0.95 of the half extent, shifting by the full bounceAnim; even i
			// draws the strip sized by halfHeight.
			gl.glTranslatef((0.95f + bounceAnim) * w, 0, 0);
			if (i % 2 == 0) {
				VerticalSides.Draw(gl);
			}
			else {
				HorizontalSides.Draw(gl);
			}
			gl.glPopMatrix();
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}
}
