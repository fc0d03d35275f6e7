/*
 * Callback interface that receives a ValueChangeEvent through its single Raise method.
 */
package com.melvezo.darkmaze.controls;

import java.util.EventListener;

public interface ValueChangeEventListener  extends EventListener
{
	public void Raise ( ValueChangeEvent valueChangeEvent );
}
