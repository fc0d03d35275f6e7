/*
 * A round push button set into the floor that fires a script interaction once, plays a click and
 * then draws as pressed. Its constructor builds a six-point collision outline around the pivot and
 * passes it to FloorObject as a Cavity with visual type 4, edge texture 0, no fillet and no
 * rotation. Bake extends the base baking with a square render box of side 2·radius. Update only
 * advances an animation clock, which Draw reads to pulse the glow and ring overlays on top of a
 * quad sized to the button's diameter.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.GameResources;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="FloorButton")
public class FloorButton extends FloorObject
{
	/**
	 * Square bounds handed out by GetRenderAABB; it is only filled in by Bake, so it keeps its
	 * initial values until Bake has run.
	 */
	protected AABB cachedAABB = new AABB();

	/**
	 * Time accumulated by Update; Draw only feeds it to sine functions, so only its phase matters
	 * to the picture.
	 */
	protected float anim = 0f;
	
	
	/**
	 * Pivot
	 */
	@Element(name="Position")
	public Vec2 position;
	
	/**
	 * Радиус кнопки
	 */
	@Attribute(name="Radius")
	protected float radius;
	
	/**
	 * Нажата ли кнопка
	 */
	public boolean IsPushed;
	
	/**
	 * Конструктор для использования в SimpleXML
	 */
	public FloorButton(@Attribute(name="UID") int uid,
					@Element(name="Position") Vec2 Pivot,
					@Attribute(name="Radius") float Radius,
					@Element(name="TextureOrigin") Vec2 TextureOrigin,
					@Attribute(name="TextureScale") float TextureScale,
					@Attribute(name="InteractionMode") InteractionModes interactionMode)
	{
		// Hexagon with left and right points at ±Radius and two pairs at y ∓ Radius offset by
		// ±cos(constant)·Radius; for Pivot (0,0) and Radius 2 the first three points are (-2,0),
		// (-2cos(c),-2) and (2cos(c),-2).
		super(uid,
				new Vec2[] {
					new Vec2(Pivot.x - Radius, Pivot.y),
					new Vec2(Pivot.x - (float) Math.cos(1.0471899509429932) * Radius, Pivot.y - Radius),
					new Vec2(Pivot.x + (float) Math.cos(1.0471899509429932) * Radius, Pivot.y - Radius),
					new Vec2(Pivot.x + Radius, Pivot.y),
					new Vec2(Pivot.x + (float) Math.cos(1.0471899509429932) * Radius, Pivot.y + Radius),
					new Vec2(Pivot.x - (float) Math.cos(1.0471899509429932) * Radius, Pivot.y + Radius),
				},
				PolygonalObjectTypes.Cavity,
				4, 0, 0, 0, TextureOrigin, TextureScale, interactionMode);

		this.position = Pivot;
		this.radius = Radius;
		IsPushed = false;
	}
	
	/**
	 *  Расчет кэшированных данных.
	 */
	@Override
	public void Bake()
	{
		super.Bake();
		
		cachedAABB.left = position.x - radius;
		cachedAABB.right = position.x + radius;
		cachedAABB.top = position.y - radius;
		cachedAABB.bottom = position.y + radius;
	}
	
	/**
	 * Срабатывает при нажатии на кнопку
	 */
	@Override
	public void OnObjectInside(DynamicObject obj)
	{
		// Latches on the first entry: later objects entering call neither the script nor the
		// sound; the base ResetTrigger clears isTriggered, which this override does not use.
		if (!IsPushed)
		{
			IsPushed = true;
			ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
			ServiceLocator.SoundManager.PlaySound(R.raw.button_click);
		}
	}
	
	@Override
	public void Update(World world, float frameTime)
	{
		anim += frameTime;
	}
		
	/**
	 * Выводит все это безобразие
	 */
	@Override
	public void Draw(GL10 gl)
	{ 
		gl.glColor4f(Color.x, Color.y, Color.z, 1f);
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_BLEND);
		// Visual types 3 and 4 share the base texture at index 0 and get their own texture later
		// as ring overlays.
		if ((VisualType == 3) || (VisualType == 4))
		{
			if (!IsPushed)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButtonTexture[0]);
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButtonPressedTexture[0]);
		}
		else
		{
			if (!IsPushed)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButtonTexture[VisualType]);
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButtonPressedTexture[VisualType]);
		}
		gl.glTranslatef(this.position.x, this.position.y, 0f);
		gl.glRotatef((float) (Angle * 180.0f / Math.PI), 0f, 0f, 1f);
		// Translate, rotate (Angle converted from radians to degrees), then scale so the unit quad
		// spans the button's diameter.
		gl.glScalef(radius * 2f, radius * 2f, 1f);
		
		MalevichRenderer.RenderQuad.Draw(gl);	
		
		// Type 2 adds an additive glow whose alpha is |sin(anim)|, so it pulses between 0 and 1
		// and disappears once pressed.
		if ((VisualType == 2) && (!IsPushed))
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButton2AnimTexture);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	
			gl.glColor4f(Color.x, Color.y, Color.z, (float) Math.abs(Math.sin(anim)));
			MalevichRenderer.RenderQuad.Draw(gl);
			// Restores the standard alpha blend so later draws are not additive.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		if ((VisualType == 3) || (VisualType == 4))
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.FloorButtonTexture[VisualType]);
			// This blend keeps the destination scaled by one minus the texel alpha, so the rings
			// darken what is already drawn.
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
			for(int i = 0; i < 3; i++)
			{
				gl.glPushMatrix();
				// Ring scales: i=0 gives 1, i=1 gives 1-0.4 = 0.6, i=2 gives 1-(0.325·2) = 0.35.
				gl.glScalef(1-(0.4f-(i-1)*0.075f)*i, 1-(0.4f-(i-1)*0.075f)*i, 1f);
				gl.glColor4f(1f, 1f, 1f, 0.5f);
				MalevichRenderer.RenderQuad.Draw(gl);
				gl.glPopMatrix();
			}
			if (!IsPushed)
			{
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				for(int i = 0; i < 3; i++)
				{
					gl.glPushMatrix();
					gl.glScalef(1-(0.4f-(i-1)*0.075f)*i, 1-(0.4f-(i-1)*0.075f)*i, 1f);
					if (VisualType == 4)
					{
						// Alpha is (sin-0.5)·1.5, peaking at 0.75 and clamped to 0 whenever sin is
						// below 0.5; type 4 uses -i and the other type +i, so the wave runs across
						// the rings in opposite directions.
						float alpha = ((float) Math.sin(anim * 3f - i) - 0.5f) * 1.5f;
						if (alpha < 0f)
							alpha = 0f;
						gl.glColor4f(Color.x * 0.33f, Color.y * 0.66f, Color.z, alpha);
					}
					else
					{
						float alpha = ((float) Math.sin(anim * 3f + i) - 0.5f) * 1.5f;
						if (alpha < 0f)
							alpha = 0f;
						gl.glColor4f(Color.x * 0.66f, Color.y, Color.z * 0.33f, alpha);
					}
					
					MalevichRenderer.RenderQuad.Draw(gl);
					gl.glPopMatrix();
				}
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		gl.glDisable(GL10.GL_BLEND);
		
		gl.glPopMatrix();
	}
	
	@Override
	public AABB GetRenderAABB()
	{
		// Returns the cached instance itself, so a caller that changes it changes the button's
		// bounds.
		return cachedAABB;
	}


}
