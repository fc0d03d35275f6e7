/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves: what an ad view
 * tells its listener.
 */
package com.google.ads;

public interface AdListener
{
	public void onReceiveAd(Ad ad);
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	public void onPresentScreen(Ad ad);
	public void onDismissScreen(Ad ad);
	public void onLeaveApplication(Ad ad);
}
