/*
 * Stand-in for the app store's billing service, which no registry serves. The store is not
 * rebuilt: billing is supported, but every purchase request is answered unpaid, so nothing is
 * ever bought through it and every item stays unowned.
 */
package com.android.vending.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingService
{
	/**
	 * The items the store reports as owned by this user. Nothing here adds to it.
	 */
	static final Set<String> OwnedItems = new HashSet<String>();
	/**
	 * Every purchase request the store has received, in order.
	 */
	static final List<String> Requests = new ArrayList<String>();
	
	public BillingService(Context context)
	{
	}
	
	public boolean checkBillingSupported()
	{
		return true;
	}
	
	/**
	 * The request is recorded and answered unpaid: the item's ownership does not change.
	 */
	public void requestPurchase(String itemId)
	{
		Requests.add(itemId);
		Log.i("BillingService", "purchase of " + itemId + " answered unpaid");
	}
	
	public boolean isPurchased(String itemId)
	{
		return OwnedItems.contains(itemId);
	}
	
	public void unbind()
	{
	}
}
