/*
 * Copies the Color vector from XML, component by component, into the color of the object with
 * ObjectID.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.math.Vec3;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SetObjectColorAction")
public class SetObjectColorAction extends Action {
	@Element(name="Color")
	protected Vec3 color;
	@Attribute(name="ObjectID")
	protected int objectID;

	public SetObjectColorAction( @Attribute(name="ObjectID") int objectID, @Element(name="Color") Vec3 color ) {
		this.color = color;
		this.objectID = objectID;
	}

	@Override
	public void Do( Script script ) {
		// No type or null check is made here; if GetObject returns null, the first assignment
		// throws NullPointerException.
		RenderableObject obj = this.world.GetObject(this.objectID);

		// Components are copied into the existing Color, so obj.Color never shares this action's
		// vector.
		obj.Color.x = this.color.x;
		obj.Color.y = this.color.y;
		obj.Color.z = this.color.z;
	}
}
