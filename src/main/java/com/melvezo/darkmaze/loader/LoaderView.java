/*
 * Full-screen surface that paints the loading screen: a centred logo above a progress bar.
 * surfaceChanged records the size that DrawProgress uses, and DrawProgress repaints the whole
 * frame on each call.
 */
package com.melvezo.darkmaze.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvezo.darkmaze.R;

public class LoaderView extends SurfaceView implements SurfaceHolder.Callback
{
	private int screenWidth;
	private int screenHeight;
	private SurfaceHolder holder = null;
	private Context app;
	private Paint paint;
	private Bitmap logo;

	public LoaderView(Context context) 
	{
		super(context);
		app = context;
		
		paint = new Paint();
    	paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(32.0f);
		paint.setAntiAlias(true);
		
		logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.loader_logo);
		
    	holder = getHolder();
        holder.addCallback(this);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		screenWidth = width;
		screenHeight = height;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) { }
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }
	
	/**
	 * Expects percent in 0..1. The bar keeps 8 px from each side and runs from 20 to 12 px above
	 * the bottom, so at width 480 and 0.5 the fill ends at x=240. Before surfaceChanged the size
	 * is 0.
	 */
	public void DrawProgress(float percent)
	{
		RectF rect = new RectF(8.0f,screenHeight-20+0,screenWidth-8,screenHeight-20+8);
		RectF rect2 = new RectF(8.0f,screenHeight-20+0,8.0f+(screenWidth-16)*percent,screenHeight-20+8);
		Canvas c = holder.lockCanvas(null);
		if (c!=null)
		{
			c.drawARGB(255, 0, 0, 0);
			// This half-transparent paint is also used for the logo, so the bitmap is drawn at
			// half alpha.
			paint.setARGB(128, 255, 155, 5);
			c.drawRoundRect(rect, 4.0f, 4.0f, paint);
			
			// The logo square is 90% of the height minus 100, capped at 512; for example, height
			// 800 gives 630, capped to 512.
			float TargetWidth = (screenHeight-100)*0.9f;
			if(TargetWidth > 512) TargetWidth = 512;
			Rect src = new Rect(0,0,logo.getWidth(),logo.getHeight());
			RectF dst = new RectF((screenWidth-TargetWidth)*0.5f,50,(screenWidth-TargetWidth)*0.5f+TargetWidth,50+TargetWidth);
			c.drawBitmap(logo, src, dst, paint);
			
			paint.setARGB(255, 255, 155, 5);
			c.drawRoundRect(rect2, 4.0f, 4.0f, paint);
			
			holder.unlockCanvasAndPost(c);
		}
	}

}
