/*
 * Clears the HUD messages through the static HUD.ClearMessages and ignores the script passed in.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.render.HUD;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Root;

@Root(name = "ClearMessagesAction")
public class ClearMessagesAction extends Action {
	@Override
	public void Do( Script script ) {
		HUD.ClearMessages();
	}
}
