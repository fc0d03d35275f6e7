/*
 * A script action, built from an XML element by Simple XML through its annotated constructor, that
 * looks up a world object by TargetID and passes the stored Force to its SetForce when that object
 * is a RotatableObject.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.RotatableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetRotatableObjectForceAction")
public class SetRotatableObjectForceAction extends Action {
	@Attribute(name = "Force")
	protected float force;
	
	@Attribute(name = "TargetID")
	protected int targetID;
	
	public SetRotatableObjectForceAction(@Attribute(name = "Force") float force,
		@Attribute(name = "TargetID") int targetID) {
		this.force = force;
		this.targetID = targetID;
	}
	
	@Override
	public void Do(Script script) {		
		RenderableObject obj = world.GetObject(targetID);
		// A null lookup or an object of any other type fails the instanceof test, so the action
		// then does nothing.
		if (obj instanceof RotatableObject) {
			RotatableObject ro = (RotatableObject)obj;
			ro.SetForce(force);
		}
	}
}
