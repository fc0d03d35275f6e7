/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves: an achievement as the service keeps it. The service is not rebuilt: the
 * achievements it holds are kept in this run's memory, and it holds none of its own.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

public class Achievement
{
	public static abstract class ListCB
	{
		public abstract void onSuccess(List<Achievement> achievements);
		
		public void onFailure(String exceptionMessage)
		{
		}
	}
	
	public static abstract class UpdateProgressionCB
	{
		public abstract void onSuccess(boolean complete);
	}
	
	public static abstract class UnlockCB
	{
		public abstract void onSuccess(boolean newUnlock);
	}
	
	/**
	 * The achievements the service holds for this game.
	 */
	static final List<Achievement> Held = new ArrayList<Achievement>();
	
	private final String resourceID;
	public float percentComplete;
	public boolean isUnlocked;
	
	public Achievement(String resourceID)
	{
		this.resourceID = resourceID;
	}
	
	public String resourceID()
	{
		return resourceID;
	}
	
	public static void list(ListCB cb)
	{
		cb.onSuccess(new ArrayList<Achievement>(Held));
	}
	
	/**
	 * Reaching 100 percent unlocks the achievement.
	 */
	public void updateProgression(float percent, UpdateProgressionCB cb)
	{
		percentComplete = percent;
		if (percentComplete >= 100.0f)
			isUnlocked = true;
		if (cb != null)
			cb.onSuccess(isUnlocked);
	}
	
	public void unlock(UnlockCB cb)
	{
		boolean newUnlock = !isUnlocked;
		isUnlocked = true;
		percentComplete = 100.0f;
		if (cb != null)
			cb.onSuccess(newUnlock);
	}
}
