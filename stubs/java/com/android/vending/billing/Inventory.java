/*
 * Stand-in for Google Play billing, a billing service that cannot be had here. It answers unpaid:
 * see IabHelper.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

/** What the player owns, and the details of the items that were asked for. */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	void addSkuDetails(String sku, SkuDetails details)
	{
		mSkuMap.put(sku, details);
	}

	void addPurchase(Purchase purchase)
	{
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
