/*
 * Maps in-game options menu selections to changes in shared world state, or to leaving the current
 * render activity; unknown item ids return false so the caller can fall back to default handling.
 */
package com.melvezo.darkmaze;

import android.view.MenuItem;

import com.melvezo.darkmaze.render.renderactivities.RenderActivity;

public class InGameMenu
{
	public static boolean onMenuItemSelected(MenuItem item, RenderActivity ra)
	{
		switch (item.getItemId())
		{
		case R.id.menu_close:
			onMenuExit(ra);
			break;

		case R.id.menu_restart:
			onMenuRestart();
			break;

		case R.id.menu_pause:
			onMenuPause();
			break;
			
		case R.id.menu_resume:
			onMenuPause();
			break;

		default:
			return false;
		}

		return true;
	}

	private static void onMenuPause()
	{
		// The pause and resume items both land here, so each selection flips the flag rather than
		// setting it to a fixed value.
		ServiceLocator.World.IsPaused = !ServiceLocator.World.IsPaused;
	}

	private static void onMenuRestart()
	{
		ServiceLocator.World.NeedRestartLevel = true;
	}

	private static void onMenuExit(RenderActivity ra)
	{
		ra.ForceSwitchBack();
	}
}
