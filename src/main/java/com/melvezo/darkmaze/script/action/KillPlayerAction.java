/*
 * Marks the player as dead by setting IsDead.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Root;

@Root(name = "KillPlayerAction")
public class KillPlayerAction extends Action {
	@Override
	public void Do( Script script ) {
		DynamicObject player = this.world.GetPlayer();

		// Without a player in the world the action does nothing.
		if( player != null ) {
			player.IsDead = true;
		}
	}
}
