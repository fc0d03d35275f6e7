package com.android.vending.billing;

import java.util.List;

/**
 * Test-only access to the billing stand-in: what the store was asked for, and a way for a test to
 * make an item owned, as if it had been paid for elsewhere.
 */
public class StoreAccount
{
	public static void SetPaid(String itemId)
	{
		BillingService.OwnedItems.add(itemId);
	}

	public static List<String> Requests()
	{
		return BillingService.Requests;
	}

	public static void Clear()
	{
		BillingService.OwnedItems.clear();
		BillingService.Requests.clear();
	}
}
