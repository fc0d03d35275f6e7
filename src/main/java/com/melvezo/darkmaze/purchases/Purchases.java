package com.melvezo.darkmaze.purchases;

import android.content.Context;

import com.android.vending.billing.BillingService;

/**
 * The game's client of the app store's billing service. Items are named by their store ids; an
 * item counts as purchased once the store reports it owned.
 */
public class Purchases
{
	public static final String DisableAdsId = "darkmaze_disable_ads";
	
	public boolean IsSupported = false;
	
	private BillingService billingService;
	
	public Purchases(Context context)
	{
		billingService = new BillingService(context);
		IsSupported = billingService.checkBillingSupported();
	}
	
	public boolean IsPurchased(String itemId)
	{
		return billingService.isPurchased(itemId);
	}
	
	/**
	 * Starts the store's purchase flow; the store's answer decides whether the item becomes owned.
	 */
	public void Purchase(String itemId)
	{
		billingService.requestPurchase(itemId);
	}
	
	/**
	 * Support is asked again each time the activity comes back, since the store may have changed.
	 */
	public void onStart()
	{
		IsSupported = billingService.checkBillingSupported();
	}
	
	/**
	 * The store connection stays open while the activity is stopped; onDestroy closes it.
	 */
	public void onStop()
	{
	}
	
	public void onDestroy()
	{
		billingService.unbind();
	}
}
