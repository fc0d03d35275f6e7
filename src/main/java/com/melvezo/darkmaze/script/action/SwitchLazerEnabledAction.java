/*
 * A script action, built from XML, that flips the enabled state of the Lazer with the given
 * TargetID, so each run toggles it on or off.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.Lazer;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SwitchLazerEnabledAction")
public class SwitchLazerEnabledAction extends Action {
	@Attribute(name = "TargetID")
	protected int targetID;
	
	public SwitchLazerEnabledAction(@Attribute(name = "TargetID") int targetID) {
		this.targetID = targetID;
	}
	
	@Override
	public void Do(Script script) {		
		RenderableObject obj = world.GetObject(targetID);
		// A null lookup or a non-Lazer object is ignored.
		if (obj instanceof Lazer) {
			Lazer lazer = (Lazer)obj;
			// The new state comes from the current IsEnabled flag, so two runs bring the lazer
			// back to where it started.
			lazer.SetEnabled(!lazer.IsEnabled);
		}
	}
}
