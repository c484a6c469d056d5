/*
 * Stand-in for Google Play billing, a billing service that cannot be had here. It answers unpaid:
 * see IabHelper.
 */
package com.android.vending.billing;

/** An owned item, with the developer payload given when it was bought. */
public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Real purchases are parsed from the store's signed JSON; here only the sku and payload are
	 * set.
	 */
	Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
