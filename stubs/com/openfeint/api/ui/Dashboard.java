/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves. Its dashboard is the service's login screen: here opening it signs in a
 * stand-in user at once.
 */
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;

public class Dashboard
{
	public static final String StandInUserName = "Player";
	
	public static void open()
	{
		if (!OpenFeint.isUserLoggedIn())
			OpenFeint.logIn(new CurrentUser(StandInUserName));
	}
}
