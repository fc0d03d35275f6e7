/*
 * Fires the cannon whose object ID equals CannonID.
 */
package com.melvezo.darkmaze.script.action;

import com.melvezo.darkmaze.game.RenderableObject;
import com.melvezo.darkmaze.game.RotatableCannon;
import com.melvezo.darkmaze.script.Action;
import com.melvezo.darkmaze.script.Script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "CannonFireAction")
public class CannonFireAction extends Action {
	@Attribute(name="CannonID")
	protected int cannonID;

	public CannonFireAction( @Attribute(name="CannonID") int cannonID ) {
		this.cannonID = cannonID;
	}

	@Override
	public void Do( Script script ) {
		RenderableObject obj = this.world.GetObject( this.cannonID );

		// instanceof is false for null, so a missing object or one that is not a RotatableCannon
		// is skipped without error.
		if( obj instanceof RotatableCannon ) {
			RotatableCannon cannon = (RotatableCannon)obj;
			cannon.Fire();
		}
	}
}
