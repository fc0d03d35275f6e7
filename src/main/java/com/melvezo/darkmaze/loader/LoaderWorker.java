/*
 * Runs the loading sequence: game resources first, then levels, each reporting progress to the
 * loader view. It then selects the saved level pack and starts the game, setting the pack only
 * after the levels have loaded.
 */
package com.melvezo.darkmaze.loader;

import com.melvezo.darkmaze.MainActivity;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.render.GameResources;

public class LoaderWorker implements Runnable
{
	private MainActivity app;
	private LoaderView view;
	
	public LoaderWorker(MainActivity app, LoaderView view) 
	{
		this.app = app;
		this.view = view;
	}
	
	@Override
	public void run() 
	{
		GameResources.Load(view,app,0f,1f);
		ServiceLocator.LevelRepository.Load(view,1f,0f);
		ServiceLocator.LevelRepository.SetLevelPack(ServiceLocator.Settings.SelectedLevelPack);
		app.StartGame();
	}
}
