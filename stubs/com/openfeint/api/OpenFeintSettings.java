/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves: the game's identity with the service and its options. The stand-in service
 * needs none of them.
 */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings
{
	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> options)
	{
	}
}
