/*
 * Hosts the game. onCreate sets up a fullscreen window that keeps the screen on, builds the shared
 * services, shows a loading view and starts a background loader thread. When StartGame is called,
 * the handler replaces the loading view with the OpenGL surface, with ads layered in a
 * FrameLayout. Lifecycle callbacks forward pause and resume to the services and save progress.
 * Menu and Back-key events go to the renderer's current render activity once the surface exists.
 */
package com.melvezo.darkmaze;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.melvezo.darkmaze.achievements.OpenFeintWrapper;
import com.melvezo.darkmaze.advertisement.Ads;
import com.melvezo.darkmaze.loader.LoaderView;
import com.melvezo.darkmaze.loader.LoaderWorker;
import com.melvezo.darkmaze.news.NewsUpdater;
import com.melvezo.darkmaze.render.GLRenderView;
import com.melvezo.darkmaze.render.renderactivities.RenderActivity;

public class MainActivity extends Activity implements AdListener
{
	public static boolean IsRunning = false;
	private GLRenderView renderSurface;
	private OnLoadCompletedHandler onLoadCompleteHandler = new OnLoadCompletedHandler(
			this);
	private LoaderView loadView;
	private FrameLayout frameLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Static flag set before anything else; this class never resets it.
		IsRunning = true;

		super.onCreate(savedInstanceState);

		Log.i("DarkMaze", "MainActivity.onCreate");

		Window screen = getWindow();

		// requestWindowFeature must be called before any setContentView, which is why window setup
		// precedes the loader view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		screen.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		screen.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Services must exist before the loader starts and before onResume, which dereferences
		// ServiceLocator fields without null checks.
		ServiceLocator.Initialize(this);

		loadView = new LoaderView(this);
		// The thread is created here but started only after setContentView, so the loading view is
		// already on screen when loading begins.
		Thread loaderThread = new Thread(new LoaderWorker(this, loadView));
		setContentView(loadView);

		loaderThread.start();
	}

	public void StartGame()
	{
		// A message hands the view swap to the handler's thread. The handler is created during
		// activity construction, so that thread is the UI thread, where views must be built and
		// set.
		onLoadCompleteHandler.sendMessage(new Message());
	}

	/**
	 * A non-static inner class, so frameLayout, renderSurface and setContentView refer to the
	 * enclosing activity, which is the same object as app.
	 */
	class OnLoadCompletedHandler extends Handler
	{
		private MainActivity app;

		OnLoadCompletedHandler(MainActivity app)
		{
			this.app = app;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// From this assignment on, onResume, onPause, menu handling and Back-key handling
			// start forwarding to the surface.
			app.renderSurface = new GLRenderView(app);

			frameLayout = new FrameLayout(app);

			FrameLayout.LayoutParams glsurfaceParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			frameLayout.addView(renderSurface, glsurfaceParams);

			Ads.Init(app, frameLayout);

			setContentView(frameLayout);

			loadView = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Overwrites the reported orientation with landscape before the framework processes the
		// change.
		newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ServiceLocator.HAL.OnResume();
		ServiceLocator.SoundManager.Resume();
		OpenFeintWrapper.OnResume();
		ServiceLocator.Purchases.onStart();

		// renderSurface stays null until loading completes, so a resume during loading skips it.
		if (renderSurface != null)
			renderSurface.onResume();
	}

	@Override
	protected void onPause()
	{
		// Progress, settings and news state are saved on every pause, because Android may kill a
		// paused process without calling onDestroy.
		ServiceLocator.HAL.OnPause();
		ServiceLocator.AchievementManager.Save();
		ServiceLocator.LevelRepository.SaveLevelStat();
		ServiceLocator.SoundManager.Pause();
		ServiceLocator.Settings.Save();
		ServiceLocator.Purchases.onStop();
		NewsUpdater.SaveNewsState();
		OpenFeintWrapper.OnPause();

		if (renderSurface != null)
			renderSurface.onPause();

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Repeats the pause-time saves, but destroys the sound manager and calls the OpenFeint
		// exit hook instead of pausing them.
		ServiceLocator.HAL.OnPause();
		ServiceLocator.AchievementManager.Save();
		ServiceLocator.LevelRepository.SaveLevelStat();
		ServiceLocator.SoundManager.Destroy();
		ServiceLocator.Settings.Save();
		ServiceLocator.Purchases.onDestroy();
		NewsUpdater.SaveNewsState();
		OpenFeintWrapper.OnExit();

		if (renderSurface != null)
			renderSurface.onPause();

		super.onDestroy();
	}

	/*
	 * Menu, input handlers
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result;
		// ra is null until the surface, its Renderer and a current render activity all exist.
		RenderActivity ra = GetCurrentActivity();

		if (ra != null)
		{
			MenuInflater inflater = getMenuInflater();
			// onPrepareOptionsMenu runs before every menu display, so the menu is rebuilt from
			// whichever render activity is current at that moment.
			result = ra.OnCreateOptionsMenu(menu, inflater);
		} else
			result = super.onPrepareOptionsMenu(menu);
		
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		RenderActivity ra = GetCurrentActivity();

		if (ra != null)
		{
			// The render activity gets the first chance at the item; anything it does not handle
			// falls through to the default.
			if (ra.OnOptionsItemSelected(item))
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private RenderActivity GetCurrentActivity()
	{
		if (renderSurface != null
				&& renderSurface.Renderer != null
				&& renderSurface.Renderer.CurrentRenderActivity != null)
			return renderSurface.Renderer.CurrentRenderActivity;

		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is forwarded, and it is consumed with true so the default handling does not
		// finish the activity; before the surface exists, Back behaves normally.
		if (renderSurface != null && keyCode == KeyEvent.KEYCODE_BACK)
		{
			renderSurface.onKeyDown(keyCode, event);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (renderSurface != null && keyCode == KeyEvent.KEYCODE_BACK)
		{
			renderSurface.onKeyUp(keyCode, event);
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDismissScreen(Ad arg0)
	{
		// The ad listener callbacks only log the event.
		Log.d("Something", "onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
	{
		Log.d("Something", "onFailedToReceiveAd");
	}

	@Override
	public void onLeaveApplication(Ad arg0)
	{
		Log.d("Something", "onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad arg0)
	{
		Log.d("Something", "onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad ad)
	{
		Log.d("Something", "onReceiveAd");
	}
}
