/*
 * Hosts the OpenGL surface and turns touch and key input into calls on the MalevichRenderer it
 * creates and installs. One finger yields start, move, end and click calls with positions and
 * deltas, two fingers drive pinch zoom, and more may request a screenshot. Fields carry state
 * between events, so each delta depends on the previous event.
 */
package com.melvezo.darkmaze.render;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melvezo.darkmaze.MainActivity;
import com.melvezo.darkmaze.math.Vec2;

public class GLRenderView extends GLSurfaceView {
	public GLRenderView(MainActivity context) {	
		super(context);
		
		// Asks for an RGB 5-6-5 color buffer with no alpha, depth or stencil bits.
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		
		Renderer = new MalevichRenderer(context);
		setRenderer(Renderer);

		requestFocus();
        setFocusableInTouchMode(true);
        setId(1);
        
        setDebugFlags(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Renderer.OnResume();
	}
	
	public MalevichRenderer Renderer;
	
	
	// with implementing this, input events are sent to OnTouchEvent 
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return true;
    }


	// Touch coordinates
	private float previousTouchX = 0, previousTouchY = 0;
	private float touchStartX = 0, touchStartY = 0;
	
	// negative while no pinch is in progress
	private float previousPinchDistance = -1;
	
	@Override public boolean onTouchEvent(MotionEvent e) {
		if (e.getPointerCount() > 1) {
			
			if (e.getPointerCount() == 2) {
				final float x0 = e.getX(0);
				final float y0 = e.getY(0);
				final float x1 = e.getX(1);
				final float y1 = e.getY(1);
				final float dist = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
				
				// The first two-finger event only records a baseline, so zoom starts without a
				// jump.
				if (previousPinchDistance < 0) {
					previousPinchDistance = dist;
				}
				else {
					Renderer.OnPinchToZoom(dist - previousPinchDistance);
					previousPinchDistance = dist;
					SystemClock.sleep(50);
				}
			}
			else {
				if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {
					Renderer.OnDoScreenshot();
				}
			}
		}
		else {
			// Any single-finger event ends the pinch, so the next pinch takes a fresh baseline.
			previousPinchDistance = -1;
			final float x = e.getX();
			final float y = e.getY();
			
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = x;
				touchStartY = y;
				Renderer.OnStartTouch(new Vec2(x, y));
				
				previousTouchX = x;
				previousTouchY = y;
			}

			if (e.getAction() == MotionEvent.ACTION_UP) {
				// The delta is taken before the move step below updates the previous position.
				Renderer.OnEndTouch(new Vec2(x, y), new Vec2(x - previousTouchX, y - previousTouchY));
				
				// Taxicab distance from touch start: start (100,100), lift at (120,110) gives
				// 20+10=30, under 40, so it counts as a click.
				if (Math.abs(touchStartX - x) + Math.abs(touchStartY - y) < 40) {
					Renderer.OnClick(new Vec2(x, y));
				}
			}

			// ignore tiny movements
			if (Math.abs(x - previousTouchX) + Math.abs(y - previousTouchY) > 5) {
				Renderer.OnMove(new Vec2(x, y), new Vec2(x - previousTouchX, y - previousTouchY));
				previousTouchX = x;
				previousTouchY = y;
			}
			else {
				SystemClock.sleep(5);
			}
		}

        return true;
    }

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Renderer.OnBackPressed();
		}
		// Only Back is consumed; other keys, such as Menu, go on to the window.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}


	@Override public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		// Reclaims focus on any change so Back key events keep reaching this view.
		requestFocus();
	}
}
