/*
 * Script action whose Do performs no work when run.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

public class DropStoneAction extends Action {
	@Override
	public void Do( Script script ) {
	}
}
