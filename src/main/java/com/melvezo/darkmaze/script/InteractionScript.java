/*
 * A Script that also requires an integer SourceID attribute in XML.
 */
package com.melvezo.darkmaze.script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "InteractionScript")
public class InteractionScript extends Script {
	@Attribute(name = "SourceID")
	public int SourceID;
}
