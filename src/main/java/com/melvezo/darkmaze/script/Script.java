/*
 * A named, numbered list of actions loaded from XML; Run executes them in list order and passes
 * itself to each.
 */
package com.melvezo.darkmaze.script;

import java.util.Vector;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( name = "Script" )
public class Script {
	@Attribute( name = "ID" )
	public int ID;
	@Attribute( name = "Name" )
	public String Name;
	@ElementList(name = "Actions")
	public Vector<Action> Actions = new Vector<Action>();

	public void Run() {
		// Size is reread on each pass, so an action appended to Actions during the run also
		// executes.
		for( int i = 0; i < this.Actions.size(); i++ ) {
			this.Actions.elementAt(i).Do(this);
		}
	}
}
