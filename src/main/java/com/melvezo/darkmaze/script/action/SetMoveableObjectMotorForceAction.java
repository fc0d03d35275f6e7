/*
 * Sets the motor force of the MoveableObject with TargetID to Force.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.MoveableObject;
import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetMoveableObjectMotorForceAction")
public class SetMoveableObjectMotorForceAction extends Action {
	@Attribute(name="Force")
	protected float force;
	@Attribute(name="TargetID")
	protected int targetID;

	public SetMoveableObjectMotorForceAction( @Attribute(name="Force") float force, @Attribute(name="TargetID") int targetID ) {
		this.force = force;
		this.targetID = targetID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject(this.targetID);

		// Missing or non-moveable targets fail instanceof and are skipped, so a bad TargetID does
		// nothing; the same Force is applied on every run.
		if( obj instanceof MoveableObject ) {
			MoveableObject mo = (MoveableObject)obj;
			mo.SetForce(this.force);
		}
	}
}
