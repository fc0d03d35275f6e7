/*
 * Holds the game's shared services in static fields and builds them in one pass from the main
 * activity. Other classes reach the services through these fields, so Initialize must run before
 * any of them is read. Each call replaces the fields with newly constructed objects, except
 * Settings, which comes from its GetInstance.
 */
package com.melvezo.darkmaze;

import android.content.Context;

import com.melvezo.darkmaze.achievements.AchievementManager;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.configuration.LevelRepository;
import com.melvezo.darkmaze.configuration.Settings;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.hardware.HAL;
import com.melvezo.darkmaze.news.NewsUpdater;
import com.melvezo.darkmaze.purchases.Purchases;
import com.melvezo.darkmaze.sound.SoundManager;

public class ServiceLocator {
	public static Settings Settings;
	public static HAL HAL;
	public static SoundManager SoundManager;
	public static AchievementManager AchievementManager;
	public static LevelRepository LevelRepository;
	public static Context Context;
	public static World World;
	public static Purchases Purchases;
	
	
	public static void Initialize(MainActivity context){
		// The context is set first so that Settings has the activity by the time GetInstance runs.
		com.melvezo.darkmaze.configuration.Settings.SetContext(context);
		Settings = com.melvezo.darkmaze.configuration.Settings.GetInstance();
		LevelRepository = new LevelRepository(context);				
		World = new World();
		HAL = new HAL(context);
		SoundManager = new SoundManager(context);
		AchievementManager = new AchievementManager(context);
		// AchievementManager must be constructed before this check because its flag decides
		// whether OpenFeint is initialized at all.
		if (AchievementManager.IsOpenfeintEnabled)
			OpenFeintWrapper.Initialize(context);
		NewsUpdater.Initialize(context);
		Purchases = new Purchases (context);
		// Context is assigned last, so during the constructor calls above this field still holds
		// null on the first run, or the previous activity on later runs.
		Context = context;
	}
}
