/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves. The ad network is
 * not rebuilt: this is a real, empty Android view that takes the banner's place in the layout,
 * and since no ad can be fetched here, loadAd tells the listener that no ad was received.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad
{
	private AdListener listener;
	
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}
	
	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}
	
	public void loadAd(AdRequest request)
	{
		if (listener != null)
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
