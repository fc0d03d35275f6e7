/*
 * A Door that acts as a one-shot switch. Its swing limits are sorted, and its target end is the
 * one the XML MaxAngle names. Reaching that end calls the level's ScriptManager.Interact once,
 * sets IsTurnOn and plays a click. Reset clears the switch and starts it swinging back.
 */
package com.melvezo.darkmaze.game;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.math.Vec2;

import javax.microedition.khronos.opengles.GL10;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Lever")
public class Lever extends Door {
	/**
	 * True when the target end is maxAngle.
	 */
	boolean IsOnMaximum; //transient
	public boolean IsTurnOn; 
		
	public Lever(@Attribute(name = "UID") int uid, @Element(name = "Position") Vec2 pivot, 
			@Attribute(name = "Angle") float angle, @Attribute(name = "MinAngle") float startAngle, @Attribute(name = "MaxAngle") float endAngle, 
			@Attribute(name = "Radius") int radius, @Attribute(name = "BladeThickness") int thickness, @Attribute(name = "VisualType") int visualType, @Attribute(name = "AttachedTo") int attachedTo) {
		// The limits are sorted so the Door always gets min ≤ max, whatever order the XML gives.
		super(uid, pivot, angle, 1, radius, thickness, 0, startAngle < endAngle ? startAngle : endAngle, startAngle > endAngle ? startAngle : endAngle, visualType, attachedTo);		
		// With MinAngle 0 and MaxAngle 1.5 the target is the maximum. With 1.5 and 0 it is the
		// minimum. Equal values count as maximum.
		IsOnMaximum = true;
		if (startAngle > endAngle) {
			IsOnMaximum = false;
		}
		IsTurnOn = false;
	}
	
	@Override
	void Update(World world, float frameTime) {			
		super.Update(world, frameTime);
	}	
	
	@Override
	protected void OnMaximumAngleReached() {
		// IsTurnOn keeps repeated end hits from calling Interact again until Reset.
		if (IsOnMaximum && !IsTurnOn) {			
			ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
			IsTurnOn = true;
			ServiceLocator.SoundManager.PlaySound(R.raw.button_click);
		}		
	}
	
	@Override
	protected void OnMinimumAngleReached() {
		if (!IsOnMaximum && !IsTurnOn) {
			ServiceLocator.World.CurrentLevel.ScriptManager.Interact(this);
			IsTurnOn = true;
			ServiceLocator.SoundManager.PlaySound(R.raw.button_click);
		}
	}
	
	@Override
	public void Draw(GL10 gl) {
		super.Draw(gl);
	}
	
	/**
	 * The angular velocity is set to the full range, aimed away from the target end, and the angle
	 * is moved 10% of the range off it. With limits 0 and 1.5 and a maximum target, the velocity
	 * becomes −1.5 and the angle drops by 0.15.
	 */
	public void Reset() {
		IsTurnOn = false;
		if (IsOnMaximum) {
			angularVelocity = -(maxAngle - minAngle);
			Angle -= (maxAngle - minAngle) * 0.1f;			
		} else {
			angularVelocity = maxAngle - minAngle;
			Angle += (maxAngle - minAngle) * 0.1f;			
		}
	}
}
