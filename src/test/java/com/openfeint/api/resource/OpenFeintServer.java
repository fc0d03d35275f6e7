/*
 * Gives tests write and read access to Achievement's package-private Held list, which
 * Achievement.list copies to its callback. Hold appends without checking, so the same ID can end
 * up held twice.
 */
package com.openfeint.api.resource;

import java.util.List;

/**
 * Test-only access to the achievements the OpenFeint stand-in holds.
 */
public class OpenFeintServer
{
	public static Achievement Hold(String resourceID, float percentComplete, boolean isUnlocked)
	{
		Achievement achievement = new Achievement(resourceID);
		achievement.percentComplete = percentComplete;
		achievement.isUnlocked = isUnlocked;
		Achievement.Held.add(achievement);
		return achievement;
	}

	public static List<Achievement> Held()
	{
		return Achievement.Held;
	}
}
