/*
 * A script action, built from XML through the annotated constructor, that shifts a
 * RotatableObject's maximum angle by AngleDelta rather than setting it outright.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.RotatableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetRotatableObjectMaxAngleDeltaAction")
public class SetRotatableObjectMaxAngleDeltaAction extends Action {
	@Attribute(name = "AngleDelta")
	protected float angleDelta;
	
	@Attribute(name = "TargetID")
	protected int targetID;
	
	public SetRotatableObjectMaxAngleDeltaAction(@Attribute(name = "AngleDelta") float angleDelta,
		@Attribute(name = "TargetID") int targetID) {
		this.angleDelta = angleDelta;
		this.targetID = targetID;
	}
	
	@Override
	public void Do(Script script) {		
		RenderableObject obj = world.GetObject(targetID);
		if (obj instanceof RotatableObject) {
			RotatableObject ro = (RotatableObject)obj;
			// The new limit is derived from the current one, so repeated runs add up: maxAngle 30
			// with AngleDelta 15 gives 45, then 60. A negative delta lowers it, and an ID that
			// isn't a RotatableObject is skipped.
			ro.SetMaxAngle(ro.maxAngle + angleDelta);
		}
	}
}
