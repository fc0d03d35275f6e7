/*
 * Abstract base for script steps loaded from XML; each subclass implements Do, which Script.Run
 * calls with the running script.
 */
package com.melvezo.darkmaze.script;

import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.game.World;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Action")
public abstract class Action {
	@Attribute(name="Name", required = false, empty="")
	public String Name;

	/**
	 * Set when the action is constructed, so a later change to ServiceLocator.World is not seen.
	 */
	protected World world = ServiceLocator.World;

	public abstract void Do( Script script );
}
