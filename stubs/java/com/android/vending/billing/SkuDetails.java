/*
 * Stand-in for Google Play billing, a billing service that cannot be had here. It answers unpaid:
 * see IabHelper.
 */
package com.android.vending.billing;

/** An item of the store's catalogue, with its price as the store shows it, for example "€1,99". */
public class SkuDetails
{
	private final String mPrice;

	SkuDetails(String price)
	{
		mPrice = price;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
