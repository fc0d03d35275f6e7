/*
 * Holds a level's timed scripts and its interaction scripts keyed by object UID; Update ticks the
 * time scripts with the game time, and Interact runs the script mapped to an object.
 */
package com.melvezo.darkmaze.script;

import com.melvezo.darkmaze.game.RenderableObject;

import java.util.HashMap;
import java.util.Vector;

public class ScriptManager {
	public Vector<TimeScript> TimeScripts = new Vector<TimeScript>();
	public HashMap<Integer, InteractionScript> InteractionScripts = new HashMap<Integer, InteractionScript>();

	public void Update( float gameTime ) {
		for( int i = 0; i < this.TimeScripts.size(); i++ ) {
			TimeScript s = this.TimeScripts.elementAt(i);

			// Only Absolute scripts are ticked; Relative ones wait until ActivateTimeScriptAction
			// switches them to Absolute.
			if( s.Type == TimeScript.TimeScriptTypes.Absolute ) {
				this.TimeScripts.elementAt(i).Update(gameTime);
			}

		}
	}

	public void Interact( RenderableObject source ) {
		// Objects with no mapped script are ignored.
		if( this.InteractionScripts.containsKey(source.UID) ) {
			InteractionScript script = this.InteractionScripts.get(source.UID);
			script.Run();
		}
	}
}
