/*
 * A script action with no attributes that flips the world's accelerometer axis swap flag on each
 * run and plays a sound to mark the change.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.R;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Root;

@Root(name = "SwitchModifyAccelerometerAction")
public class SwitchModifyAccelerometerAction extends Action {

	public SwitchModifyAccelerometerAction() {
		
	}
	
	@Override
	public void Do(Script script) {		
		// Toggling means a second run undoes the first.
		world.IsAccelerometerAxisSwapped = !world.IsAccelerometerAxisSwapped;
		ServiceLocator.SoundManager.PlaySound(R.raw.giggle);
	}
}
