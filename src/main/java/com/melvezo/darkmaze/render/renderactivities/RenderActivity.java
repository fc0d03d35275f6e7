/*
 * Defines the lifecycle, input, menu and per-frame drawing callbacks that the renderer calls on
 * whichever screen is active, and keeps a reference to that renderer. Going back is delegated to
 * the renderer, not handled here.
 */
package com.melvezo.darkmaze.render.renderactivities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvezo.darkmaze.math.Vec2;
import com.melvezo.darkmaze.render.MalevichRenderer;

import javax.microedition.khronos.opengles.GL10;

public abstract class RenderActivity {

	protected MalevichRenderer parent;
	
	public RenderActivity(MalevichRenderer parent)
	{
		this.parent = parent;
	}
	/**
	 * Delegates to the renderer's own back handling rather than this activity's OnBackPressed.
	 */
	public void SwitchBack() {
		parent.OnBackPressed();
	}
	/**
	 * Delegates to the renderer's ForceSwitchBack.
	 */
	public void ForceSwitchBack() {
		parent.ForceSwitchBack();
	}
	public abstract void Draw(GL10 gl, float FrameTime);
	public abstract boolean OnBackPressed(boolean forced);
	public abstract boolean OnCreateOptionsMenu(Menu menu, MenuInflater inflater);
	public abstract void OnEndTouch(Vec2 pos, Vec2 movement);
	public abstract void OnExitActivity();
	public abstract void OnMove(Vec2 pos, Vec2 movement);
	public abstract boolean OnOptionsItemSelected(MenuItem item);
	public abstract void OnOverlapped();
	public abstract void OnPinchToZoom(float distanceDelta);
	public abstract void OnProcessResume(GL10 gl);
	public abstract void OnResume();
	public abstract void OnScreenSizeChanged(int newScreenWidth, int newScreenHeight);
	public abstract void OnStartTouch(Vec2 pos);
	public abstract void OnTap(Vec2 touchPoint);
}
