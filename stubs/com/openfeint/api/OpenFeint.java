/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves. The service is not rebuilt: this keeps the delegate the game hands to
 * initialize and the user that the stand-in dashboard signs in, for this run only.
 */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint
{
	private static OpenFeintDelegate delegate;
	private static CurrentUser currentUser;
	
	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate openFeintDelegate)
	{
		delegate = openFeintDelegate;
	}
	
	public static boolean isUserLoggedIn()
	{
		return currentUser != null;
	}
	
	/**
	 * Signs the user in and tells the delegate, as the service does after a login.
	 */
	public static void logIn(CurrentUser user)
	{
		currentUser = user;
		if (delegate != null)
			delegate.userLoggedIn(user);
	}
	
	// The stand-in holds no connection, so the activity's lifecycle changes nothing.
	public static void onPause()
	{
	}
	
	public static void onResume()
	{
	}
	
	public static void onExit()
	{
	}
}
