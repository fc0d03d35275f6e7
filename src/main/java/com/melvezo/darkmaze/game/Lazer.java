/*
 * A laser beam object whose non-solid box shape switches the beam off the first time something
 * touches it, telling the level's script manager. SetEnabled changes IsEnabled directly, and each
 * Update starts or stops a looping positional sound so that it plays only while the beam is
 * enabled. Draw renders the enabled beam as an additive, rotated quad whose texture scrolls with
 * time.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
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

@Root(name="Lazer")
public class Lazer extends SemiDynamicObject
{
	/**
	 * Полуширина.
	 */
	@Attribute(name="HalfWidth")
	protected float	halfWidth;
	
	/**
	 * Полувысота.
	 */
	@Attribute(name="HalfHeight")
	protected float	halfHeight;
	
	/**
	 * Отрисовывает квадратик с текстурой
	 */
	protected Quad RenderQuad = new Quad(true);
	
	/**
	 * Read by Update to keep the sound in step, by OnTouch as its trigger latch and by Draw to
	 * hide the beam; OnTouch only turns it off, SetEnabled can turn it back on.
	 */
	public boolean IsEnabled = true;
	
	private float animCounter = 0f;
	private final float animSpeed = 10f;
	/**
	 * Sound stream handle; -1 means no stream is playing.
	 */
	private int streamID = -1;
	
	/**
	 * Конструктор для использования в SimpleXML.
	 */
	public Lazer(@Attribute(name="UID") int uid, @Element(name="Position") Vec2 Position,
			@Attribute(name="Angle") float Angle,
			@Attribute(name="HalfWidth") float HalfWidth,
			@Attribute(name="HalfHeight") float HalfHeight,
			@Attribute(name="VisualType") int VisualType,
			@Attribute(name="AttachedTo") int AttachedTo)
	{
		super(uid, Position, Angle, VisualType, AttachedTo);
		
		this.halfWidth = HalfWidth;
		this.halfHeight = HalfHeight;
	}
	
	/**
	 * Инициализация фигур
	 */
	@Override
	public void InitializeShape()
	{
		// Separate BoxShape instances for shapes and actualShapes, both centred at the origin and
		// non-solid so the beam detects contact without blocking.
		shapes = new CollisionShape[1];
		actualShapes = new CollisionShape[1];
		
		shapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);
		actualShapes[0] = new BoxShape(new Vec2(0, 0), halfWidth, halfHeight, 0);		
		shapes[0].IsSolid = false;
		actualShapes[0].IsSolid = false;
		
		CalculateActualShapes();
		UpdateMassFromShapes(1);
	}
	
	public void SetEnabled(boolean value)
    {
		IsEnabled = value;
    }
	
	/**
	 * Обновление состояния
	 */
	@Override
	void Update(World world, float frameTime)
	{
		super.Update(world, frameTime);
		animCounter += frameTime;

		// Starts the loop when enabled with no stream and stops it once disabled, so a change made
		// by OnTouch or SetEnabled reaches the sound on the next Update.
		if ((streamID == -1) && IsEnabled)
		{
			streamID = ServiceLocator.SoundManager.PlayPositionedSound(R.raw.laser_loop, this, true);
		}
		
		if ((streamID != -1) && !IsEnabled)
	    {
			ServiceLocator.SoundManager.StopStream(streamID);
			streamID = -1;
	    }
	}
	
	/**
	 * Применяет ускорение. Вызывается из пересечения. Реализовано пустое тело.
	 */
	@Override
	public void ApplyLocalAcceleration(ContactInfo ci, Vec2 acceleration)
	{
		
	}
	
	/**
	 * Столкновение с лазером.
	 */
	@Override
	public boolean OnTouch(ContactInfo ci)
	{
		// Fires once: the first touch disables the beam and calls the script; later touches do
		// nothing until it is re-enabled.
		if (IsEnabled)
		{
		    IsEnabled = false;
		    ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
		}
		// Returns false in every case, whether or not the beam was enabled.
		return false;
	}
	
	/**
	 * Отрисовывает лазер
	 */
	@Override
	public void Draw(GL10 gl)
	{
		if (IsEnabled)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GameResources.Textures.LazerTexture[VisualType]);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glColor4f(Color.x, Color.y, Color.z, 1f);
			
			gl.glPushMatrix();
			gl.glTranslatef(Position.x, Position.y, 0f);
			gl.glRotatef(-(float) (Angle * 180.0f / Math.PI), 0f, 0f, 1f);
			// The drawn quad is 2·halfWidth wide but 8·halfHeight tall, four times the collision
			// box's height.
			gl.glScalef(halfWidth * 2, (halfHeight) * 4f * 2f, 1f);
	
			// u scrolls by animSpeed per unit of time, and its span halfWidth/halfHeight/20 tracks
			// the beam's proportions; halfWidth 40 and halfHeight 1 give a span of 2.
			RenderQuad.SetTexCoords(new float[] {
					animCounter * animSpeed + 0, 0,
					animCounter * animSpeed + 0, 1.0f,
					animCounter * animSpeed + halfWidth / halfHeight / 20f * 1.0f, 1.0f,
					animCounter * animSpeed + halfWidth / halfHeight / 20f * 1.0f, 0f
			});
			
			RenderQuad.Draw(gl);
			gl.glPopMatrix();
			
			// Restores the standard alpha blend after the additive pass.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_BLEND);
		}
	}
}
