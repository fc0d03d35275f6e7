/*
 * Sets the upper movement limit of the MoveableObject with TargetID to the absolute Position.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.MoveableObject;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetMoveableObjectMaxPositionAction")
public class SetMoveableObjectMaxPositionAction extends Action {
	@Attribute(name="Position")
	protected float position;
	@Attribute(name="TargetID")
	protected int targetID;

	public SetMoveableObjectMaxPositionAction( @Attribute(name="Position") float position, @Attribute(name="TargetID") int targetID ) {
		this.position = position;
		this.targetID = targetID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject(this.targetID);

		// Missing or non-moveable targets fail instanceof and are skipped; the value goes through
		// SetMaxPosition rather than a direct field write.
		if( obj instanceof MoveableObject ) {
			MoveableObject mo = (MoveableObject)obj;
			mo.SetMaxPosition(this.position);
		}
	}
}
