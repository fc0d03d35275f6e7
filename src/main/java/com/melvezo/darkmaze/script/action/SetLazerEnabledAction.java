/*
 * Turns the laser with TargetID on or off according to Value.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.Lazer;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetLazerEnabledAction")
public class SetLazerEnabledAction extends Action {
	@Attribute(name="Value")
	protected boolean value;
	@Attribute(name="TargetID")
	protected int targetID;

	public SetLazerEnabledAction( @Attribute(name="Value") boolean value, @Attribute(name="TargetID") int targetID ) {
		this.value = value;
		this.targetID = targetID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject(this.targetID);

		// A null lookup or an object that is not a Lazer fails the instanceof check, so the action
		// does nothing.
		if( obj instanceof Lazer ) {
			Lazer lazer = (Lazer)obj;
			lazer.SetEnabled(this.value);
		}
	}
}
