/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves: what the service tells the game about the signed-in user.
 */
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate
{
	public void userLoggedIn(CurrentUser user)
	{
	}
	
	public void userLoggedOut(User user)
	{
	}
}
