/*
 * Callback interface that ToggleButton calls with a ToggleEvent after each tap.
 */
package com.melvezo.darkmaze.controls;

import java.util.EventListener;

public interface ToggleEventListener  extends EventListener
{
	public void Raise ( ToggleEvent toggleEvent );
}
