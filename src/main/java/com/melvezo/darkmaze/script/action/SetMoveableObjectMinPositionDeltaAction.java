/*
 * Shifts the lower movement limit of the target MoveableObject by PositionDelta from its current
 * value.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.MoveableObject;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetMoveableObjectMinPositionDeltaAction")
public class SetMoveableObjectMinPositionDeltaAction extends Action {
	@Attribute(name="PositionDelta")
	protected float positionDelta;
	@Attribute(name="TargetID")
	protected int targetID;

	public SetMoveableObjectMinPositionDeltaAction( @Attribute(name="PositionDelta") float positionDelta, @Attribute(name="TargetID") int targetID ) {
		this.positionDelta = positionDelta;
		this.targetID = targetID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject(this.targetID);

		if( obj instanceof MoveableObject ) {
			MoveableObject mo = (MoveableObject)obj;
			// The change is relative, so runs stack: minPosition 1 with PositionDelta -0.5 gives
			// 0.5, then 0 on the next run; a positive delta raises it.
			mo.SetMinPosition( mo.minPosition + this.positionDelta );
		}
	}
}
