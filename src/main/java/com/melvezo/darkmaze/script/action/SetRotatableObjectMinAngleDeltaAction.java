/*
 * A script action, built from XML through the annotated constructor, that shifts a
 * RotatableObject's minimum angle by AngleDelta relative to its current value.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.RotatableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetRotatableObjectMinAngleDeltaAction")
public class SetRotatableObjectMinAngleDeltaAction extends Action {
	@Attribute(name = "AngleDelta")
	protected float angleDelta;
	
	@Attribute(name = "TargetID")
	protected int targetID;
	
	public SetRotatableObjectMinAngleDeltaAction(@Attribute(name = "AngleDelta") float angleDelta,
		@Attribute(name = "TargetID") int targetID) {
		this.angleDelta = angleDelta;
		this.targetID = targetID;
	}
	
	@Override
	public void Do(Script script) {		
		RenderableObject obj = world.GetObject(targetID);
		if (obj instanceof RotatableObject) {
			RotatableObject ro = (RotatableObject)obj;
			// Because the current minAngle is read first, each run adds to the last: minAngle -20
			// with AngleDelta 5 gives -15, then -10. An ID that isn't a RotatableObject is
			// skipped.
			ro.SetMinAngle(ro.minAngle + angleDelta);
		}
	}
}
