/*
 * Event object carrying a float value and the source that raised it.
 */
package com.melvezo.darkmaze.controls;

import java.util.EventObject;

public class ValueChangeEvent extends EventObject {
	static final long serialVersionUID = 1L;

	public float Value;
	
	public ValueChangeEvent(Object source, float value) 
	{
		super(source);
		Value = value;
	}
}
