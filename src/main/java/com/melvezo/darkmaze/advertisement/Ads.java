package com.melvezo.darkmaze.advertisement;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melvezo.darkmaze.MainActivity;
import com.melvezo.darkmaze.render.MalevichRenderer;

public class Ads {
	
	// Banner view
	public static AdView AdView;
	private static FrameLayout parentLayout;
	private static boolean enabled;
	private static int xPos;
	private static int yPos;
	
    /**
     * Touches views directly, so it must run on the UI thread. It must also run before any other
     * method, since they all use AdView and parentLayout.
     */
    public static void Init(MainActivity app, FrameLayout parent) 
    {
    	//Save for setPositon
    	parentLayout = parent;
    	
    	//Create for banner size
    	// Create the adView
        AdView = new AdView(app, AdSize.BANNER, "YOUR_AD_UNIT_ID");

        //Apply position
        AdView.setHorizontalGravity(Gravity.LEFT);
        AdView.setVerticalGravity(Gravity.TOP);
        
        //Disable padding
        AdView.setPadding(0, 0, 0, 0);
        
        // Add the adView to the parent layout at the top left corner
        FrameLayout.LayoutParams adSurfaceParams = new FrameLayout.LayoutParams(480, 100);
        adSurfaceParams.gravity = Gravity.LEFT | Gravity.TOP;
        adSurfaceParams.leftMargin = 0;
        adSurfaceParams.topMargin = 0;
        adSurfaceParams.rightMargin = 0;
        adSurfaceParams.bottomMargin = 0;

        parentLayout.addView(AdView, adSurfaceParams);
        
        // Listen to ad notifications
        AdView.setAdListener(app);

        // Initiate a generic request to load it with an ad
        AdRequest req = new AdRequest();
        req.addKeyword("android");
        req.addKeyword("apps");
        req.addKeyword("app");
        req.addKeyword("free");
        req.addKeyword("games");
        req.addKeyword("game");
        AdView.loadAd(req);
        
        //Enabled by default
        enabled = true;
    }
    
    public static void SetEnabled(boolean value)
    {
    	// Disabling hides the banner, but enabling does not show it; SetVisibility(true) is still
    	// needed.
    	if(enabled && !value)
    		SetVisibility(false);
    	
    	enabled = value;
    }
    
    public static boolean GetEnabled()
    {
    	return enabled;
    }
    
    public static void SetVisibility(boolean value)
    {
    	// Hiding is always allowed; showing only while enabled.
    	if(!value || (enabled && value))
    	{
	    	//May be caled from non-main thread
    		if(value)
    		{
    			// View changes are posted to the UI thread, so this can be called from the render
    			// thread.
    			MalevichRenderer.App.runOnUiThread(new Runnable()
			    {
			        public void run() 
			        {
			            AdView.setVisibility(View.VISIBLE);
			        }
			    });
    		}
    		else
    		{
    			MalevichRenderer.App.runOnUiThread(new Runnable()
			    {
			        public void run() 
			        {
			            AdView.setVisibility(View.INVISIBLE);
			        }
			    });
    		}
    	}
    }
    
    //Updates banner layout
    public static void SetPosition(int x, int y)
    {
    	// Calls made while disabled are dropped, not remembered for later.
    	if(!enabled) return;
    	
    	// x and y are Gravity flags, not pixels, and are OR-ed into one gravity, e.g.
    	// Gravity.RIGHT with Gravity.BOTTOM. They are read from shared fields when the runnable
    	// runs, so a second call made before that takes effect for both.
    	xPos = x;
    	yPos = y;
    	
    	//Use runOnUIThread() function to call this method if
    	//not creating this object in the UI thread
    	MalevichRenderer.App.runOnUiThread(new Runnable()
	    {
	        public void run() 
	        {

	        	// Remove padding
	        	AdView.setPadding(0, 0, 0, 0);
	        	
	        	AdView.setHorizontalGravity(xPos);
	        	AdView.setVerticalGravity(yPos);
	            // Fixed 480 x 100 pixel slot, the same as in Init.
	            FrameLayout.LayoutParams adSurfaceParams = new FrameLayout.LayoutParams(480, 100);
	            adSurfaceParams.gravity = xPos | yPos;
	            adSurfaceParams.leftMargin = 0;
	            adSurfaceParams.topMargin = 0;
	            adSurfaceParams.rightMargin = 0;
	            adSurfaceParams.bottomMargin = 0;

	            //Revaluate
	            parentLayout.updateViewLayout(AdView, adSurfaceParams);
	        }
	    });
    	
    }
}
