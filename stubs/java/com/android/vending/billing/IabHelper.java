/*
 * Stand-in for Google Play billing, a billing service that cannot be had here. Set-up succeeds and
 * each call answers at once. The store answers unpaid: a purchase flow ends as cancelled by the
 * user, and only a test's own call (setTakesPayment) makes the store take payment. The catalogue
 * is empty unless a test's own call (putCatalogueItem) puts priced items in it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The store's side, shared by every helper as the player's account is: the catalogue (sku to
	// price), what is owned, and whether payment is taken.
	private static final Map<String, String> sCatalogue = new HashMap<String, String>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static boolean sTakesPayment = false;

	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The context and key are ignored here; the real helper keeps the key to check the signature
	 * of each purchase.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	/** For tests only: puts an item with its price string in the store's catalogue. */
	public static void putCatalogueItem(String sku, String price)
	{
		sCatalogue.put(sku, price);
	}

	/** For tests only: makes the store take payment, or stop taking it. */
	public static void setTakesPayment(boolean takesPayment)
	{
		sTakesPayment = takesPayment;
	}

	/** For tests only: an empty catalogue, nothing owned, no payment taken. */
	public static void resetStore()
	{
		sCatalogue.clear();
		sOwned.clear();
		sTakesPayment = false;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		checkNotDisposed();
		// The listener is called before this returns and no service is bound; the real helper
		// binds Google Play's billing service and reports only once it connects.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** What is owned and, when details are asked, the catalogue's items among moreSkus. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
	{
		checkNotDisposed();
		Inventory inventory = new Inventory();
		for (Purchase purchase : sOwned.values())
			inventory.addPurchase(purchase);
		if (querySkuDetails && moreSkus != null)
			for (String sku : moreSkus)
				if (sCatalogue.containsKey(sku))
					inventory.addSkuDetails(sku, new SkuDetails(sCatalogue.get(sku)));
		return inventory;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		Inventory inventory = queryInventory(querySkuDetails, moreSkus);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkNotDisposed();
		if (!sTakesPayment)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(sku, extraData);
		sOwned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		checkNotDisposed();
		if (sOwned.remove(purchase.getSku()) != null)
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		else
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
	}

	/**
	 * True only for the request code of a flow that waits for its activity result. Each flow here
	 * is answered at once, so none waits.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
		mDisposed = true;
	}

	/**
	 * Only disposal is checked; the real helper also throws IllegalStateException when a call
	 * comes before setup has finished.
	 */
	private void checkNotDisposed()
	{
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of.");
	}
}
