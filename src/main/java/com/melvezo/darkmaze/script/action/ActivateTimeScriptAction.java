/*
 * Restarts every time script with the target ID relative to the current game time and switches it
 * to Absolute, so ScriptManager.Update starts ticking it.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;
import com.melvezo.darkmaze.script.TimeScript;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ActivateTimeScriptAction")
public class ActivateTimeScriptAction extends Action {
	@Attribute(name="TargetScript")
	protected int targetScript;

	public ActivateTimeScriptAction( @Attribute(name="TargetScript") int targetScript ) {
		this.targetScript = targetScript;
	}

	@Override
	public void Do( Script script ) {
		for( TimeScript s : this.world.CurrentLevel.ScriptManager.TimeScripts ) {
			if( s.ID == this.targetScript ) {
				// The first StartTime seen is cached, so repeated activations offset from it, not
				// from an already shifted start. E.g. original 3 activated at time 10 gives 13;
				// activated again at 20 gives 23.
				if( !_isInited ) {
					_originalStartTime = s.StartTime;
					_isInited = true;
				}

				s.StartTime = _originalStartTime + this.world.GameTime;
				s.Type = TimeScript.TimeScriptTypes.Absolute;
				s.Reset();
			}
		}
	}

	private boolean _isInited;
	private float _originalStartTime;
}
