/*
 * Marks the current level as succeeded, then notifies the world.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.Level;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Root;

@Root(name = "SetLevelCompleteStateAction")
public class SetLevelCompleteStateAction extends Action {
	public SetLevelCompleteStateAction() {
	}

	@Override
	public void Do( Script script ) {
		// The status is set before OnLevelCompleted, so that callback sees Success.
		this.world.CurrentLevel.LevelStatus = Level.LevelStatuses.Success;
		this.world.OnLevelCompleted();
	}
}
