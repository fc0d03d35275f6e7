/*
 * Carries one news message string to listeners, with the source kept by EventObject.
 */
package com.melvezo.darkmaze.news;

import java.util.EventObject;

public class RecieveNewsEvent extends EventObject
{
	static final long serialVersionUID = 1L;
	public String Value;
	
	public RecieveNewsEvent( Object source, String value )
	{
		super( source );
		Value = value;
	}
}
