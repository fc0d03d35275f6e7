/*
 * Callback that receives each news event the updater raises.
 */
package com.melvezo.darkmaze.news;

import java.util.EventListener;

public interface RecieveNewsEventListener extends EventListener
{
	public void Raise( RecieveNewsEvent event );
}
