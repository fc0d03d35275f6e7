/*
 * Sets the world's accelerometer axis-swap flag to SwapAxis and plays the giggle sound.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ModifyAccelerometerAction")
public class ModifyAccelerometerAction extends Action {
	@Attribute(name="SwapAxis")
	protected boolean isSwapped;

	public ModifyAccelerometerAction( @Attribute(name="SwapAxis") boolean isSwapped ) {
		this.isSwapped = isSwapped;
	}

	@Override
	public void Do( Script script ) {
		this.world.IsAccelerometerAxisSwapped = isSwapped;

		// The sound plays on every run, even when the flag already had this value.
		ServiceLocator.SoundManager.PlaySound( R.raw.giggle );
	}
}
