/*
 * Event object carrying a toggle's new boolean state and the control that raised it.
 */
package com.melvezo.darkmaze.controls;

import java.util.EventObject;

public class ToggleEvent extends EventObject 
{
	static final long serialVersionUID = 1L;

	public boolean Value;
	
	public ToggleEvent(Object source, boolean value) 
	{
		super(source);
		Value = value;
	}
}
