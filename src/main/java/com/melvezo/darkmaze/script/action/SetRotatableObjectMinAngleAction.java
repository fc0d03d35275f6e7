/*
 * A script action, built from XML by Simple XML through the annotated constructor, that looks up a
 * world object by TargetID and replaces its minimum angle with the stored Angle when it is a
 * RotatableObject.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.RotatableObject;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SetRotatableObjectMinAngleAction")
public class SetRotatableObjectMinAngleAction extends Action {
	@Attribute(name = "Angle")
	protected float angle;
	
	@Attribute(name = "TargetID")
	protected int targetID;
	
	public SetRotatableObjectMinAngleAction(@Attribute(name = "Angle") float angle,
		@Attribute(name = "TargetID") int targetID) {
		this.angle = angle;
		this.targetID = targetID;
	}
	
	@Override
	public void Do(Script script) {		
		RenderableObject obj = world.GetObject(targetID);
		// A null lookup or an object of another type fails the instanceof test, so nothing
		// changes.
		if (obj instanceof RotatableObject) {
			RotatableObject ro = (RotatableObject)obj;
			ro.SetMinAngle(angle);
		}
	}
}
