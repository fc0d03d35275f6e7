/*
 * Returns the target object to its untriggered state, choosing how to reset it by its runtime
 * type.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.FloorButton;
import com.melvezo.darkmaze.game.FloorObject;
import com.melvezo.darkmaze.game.Lever;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.WallButton;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ResetTriggerObjectAction")
public class ResetTriggerObjectAction extends Action {
	@Attribute(name="TargetID")
	protected int targetID;

	public ResetTriggerObjectAction( @Attribute(name="TargetID") int targetID ) {
		this.targetID = targetID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject(this.targetID);

		// The checks are independent rather than else-if, so an object of several of these types
		// gets every matching reset; a missing object matches none.
		if( obj instanceof FloorObject ) {
			FloorObject o = (FloorObject)obj;
			o.ResetTrigger();
		}

		// A FloorButton is reset by clearing IsPushed directly instead of through a method.
		if( obj instanceof FloorButton ) {
			FloorButton o = (FloorButton)obj;
			o.IsPushed = false;
		}

		if( obj instanceof WallButton ) {
			WallButton o = (WallButton)obj;
			o.Reset();
		}

		if( obj instanceof Lever ) {
			Lever o = (Lever)obj;
			o.Reset();
		}
	}
}
