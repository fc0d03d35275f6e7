/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves: the user signed in on this device.
 */
package com.openfeint.api.resource;

public class CurrentUser extends User
{
	public CurrentUser(String name)
	{
		super(name);
	}
}
