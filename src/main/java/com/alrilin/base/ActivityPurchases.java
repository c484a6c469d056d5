package com.alrilin.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ActivityPurchases extends ActivityBase
{
	protected static int msPurchaseResultHint = 0;

	public List<String> mPurchasableItemIds = new ArrayList<String>();

	public List<String> mAmazonOwnedItems = new ArrayList<String>();

	protected IabHelper mIabHelper = null;
	public String mWhichInAppStore = null;
	private Inventory mInventory = null;
	public boolean mItemStoreAvailable = false;
	public String inventoryResult = null;

	private static String TAG = "ShineInApps";
	/**
	 * This code identifies the purchase flow's result in onActivityResult.
	 */
	static final int RC_REQUEST = 10001; // request code for the purchase flow
	
	//
	//  Item ids
	//
	final protected String SKU_CONSUMABLE = "leet_potion";
	final protected String SKU_FAKE = "android.test.purchased";

	public boolean isSandboxMode = true;

	//
	//  Set up the item catalogue and connect to the item store
	//
	protected void initInAppBilling(String[] aArguments, String aInAppStore)
	{
		// setup item catalogue
		if(mWhichInAppStore == null)
		{
			// Only the first call configures the store, because later calls see mWhichInAppStore
			// already set.
			mWhichInAppStore = aInAppStore;

			// init SKUs from the arguments; Amazon takes at most 30
			for(String arg : aArguments)
			{
				// Each argument must be non-empty. Arguments whose first character cannot be part
				// of a Java identifier are skipped.
				char c = arg.charAt(0);
				if(Character.isJavaIdentifierPart(c)
						&& (!mWhichInAppStore.equals("Amazon") || mPurchasableItemIds.size() < 30))
				{
					mPurchasableItemIds.add(arg);
				}
			}

			// init Google inventory
			if(!mWhichInAppStore.equals("Amazon"))
				runOnUiThread(new Runnable()
				{
		      public void run() 
		      { 
						initIabHelper(); 
					}
				});
		}
	}

	//
	//  Create and connect to the Google Play IAP helper
	//  Can only start once
	//
	private void initIabHelper()
	{
		if(mIabHelper != null)
			Log.e("InAppBilling", "Already initialized or attempting to connect.");
		else
		{
			mIabHelper = new IabHelper(this, getPublicKey());

			// Start setup. This is asynchronous, and uses queryInventoryAsync to 
			// gather IAB prices and available purchases
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess())
					{
						// Oh noes, there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result);
						// With the helper null, purchase requests return 0.
						mIabHelper = null;
					}
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					else	
					{
						Log.d(TAG, "Setup successful. Querying inventory.");
						// Querying with details makes SKU prices available to
						// getItemPurchasePrice.
						mIabHelper.queryInventoryAsync(true, mPurchasableItemIds, mGotInventoryListener);
					}
				}
			});
		}
	}

	//
	//  Check if the inventory contains a particular product
	//
	public boolean doesInventoryHaveItem(String itemId)
	{
		// Returns false until an inventory has been loaded.
		return mInventory != null ? mInventory.hasPurchase(itemId) : false;
	}

	//
	//  Deduce which store for Java to use
	//
	public String getInAppStoreName()
	{
		String storeName = null;
		
		try
		{
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(info.metaData != null)
			{
				storeName = info.metaData.getString("InAppStore");
			}
			else
				throw new PackageManager.NameNotFoundException("ApplicationInfo.metaData is null");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// "auto" in any letter case means detect the store. Amazon devices always use Amazon
		// whatever the metadata says, and otherwise Google is the default.
		if(storeName != null && storeName.toLowerCase(Locale.US).equals("auto"))
			storeName = null;
		
		// auto-detect store
		if (Build.MANUFACTURER.equals("Amazon"))
			storeName = "Amazon";
		else if (storeName == null)
			storeName = "Google";

		return storeName;
	}

	public float getItemPurchasePrice(final String skuId)
	{
		float money = 0f;

		// When no inventory is cached, it is queried synchronously and blocks the calling thread.
		// Any exception, including a missing helper, returns 0.
		if(mInventory == null)
		try
		{
			mInventory = mIabHelper.queryInventory(true, mPurchasableItemIds);
			mItemStoreAvailable = (mInventory != null);
		}
		catch(Exception e){return money;}

		SkuDetails item = mInventory.getSkuDetails(skuId);
		if(item == null)
		{
			// This item isn't in the catalogue
			money = 0f;
		}
		else
		{
			String strPrice = item.getPrice();
			// Keep digits and turn both comma and dot into a decimal point,
			// then prefer the locale's currency parser if it succeeds
			String localizedDoubleString = "";
			for(Character b : strPrice.toCharArray())
			{
				if(Character.isDigit(b))
					localizedDoubleString += b;
				else if(b == ',' || b == '.')
					localizedDoubleString += '.';
			}
			// Digits are kept and both separators become a dot, so "€1,99" gives 1.99. The
			// locale's currency parser overrides this value when it can parse the string, and
			// the price is 0 when neither can.
			try
			{
				money = Float.parseFloat(localizedDoubleString);
			}
			catch(NumberFormatException e){}
			NumberFormat format = NumberFormat.getCurrencyInstance();
			try
			{
				money = format.parse(strPrice).floatValue();
			}
			catch(Exception e){}
		}

		return money;
	}

	public boolean isItemStoreConnected()
	{
		if(!mItemStoreAvailable && (inventoryResult != null))
		{
			// show an alert dialog
			final Activity act = this;
			final String msg = inventoryResult;
			// makes sure message is shown only once
			inventoryResult = null;
			runOnUiThread(new Runnable() 
			{
				public void run() { new AlertDialog.Builder(act).setMessage(msg).setTitle("In-app store error...").setPositiveButton("OK", new DialogInterface.OnClickListener()
					   {
					       public void onClick(DialogInterface dialog, int which) 
					       {
					       }
					   }).create().show(); }
			});
		}

		return mItemStoreAvailable;
	}

	//////////////////////////////////////////////////////////////////
	// In-app purchase helpers
	//////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The response code is stored before the result is passed to the helper, because the
		// purchase listener reads it when reporting a failure. It is -1 when the data or the extra
		// is absent.
		msPurchaseResultHint = data != null ? data.getIntExtra("RESPONSE_CODE", -1) : -1;

		// Pass on the activity result to the helper for handling
		if(mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
		else
	 		Log.d(TAG, "onActivityResult handled by IABUtil.");
	}

	//////////////////////////////////////////////////////////////////
	//
	//  Listeners: queries, consumes and pending actions
	//
	//////////////////////////////////////////////////////////////////

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			mInventory = inventory;
			// inventoryResult is recorded even on success. isItemStoreConnected shows it only when
			// no inventory arrived.
			inventoryResult = result.toString();
			mItemStoreAvailable = (inventory != null);
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure? If so, log error and drop the helper.
			if (result.isFailure())
			{
				Log.e(TAG, "Failed to query inventory: " + result);
				// After a failed query the helper is disposed, and later purchase requests return
				// 0.
				mIabHelper.dispose();
				mIabHelper = null;
				return;
			}
			else
				Log.d(TAG, "Query inventory was successful.");

			// Is a fake purchase left over?
			Purchase fakePurchase = inventory.getPurchase(SKU_FAKE);
			if (fakePurchase != null)
			{
				Log.d(TAG, "Consuming fake purchase from last time.");
			}

			Log.d(TAG, "Initial inventory query finished.");
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			int purchaseResult = 0;
			if (result.isSuccess())
			{
				// successfully consumed, so we apply the effects of the item
				Log.d(TAG, "Consumption successful. Provisioning.");
				// The subclass receives 1 for a successful consumption and 0 for a failed one.
				purchaseResult = purchaseResult(1, purchase.getSku());
			}
			else
			{
				Log.e(TAG, "Error while consuming: " + result);
				purchaseResult = purchaseResult(0, purchase.getSku());
			}
			
			Log.i(TAG, "purchaseResult callback returned " + purchaseResult);

			Log.d(TAG, "End of consumption flow.");
		}
	};

	public abstract int purchaseResult(int queriedRetval, String skuId);

	//
	//  Start a purchase of the item, or consume it if it is already owned
	//
	public int requestStoreItemPurchase(String uItemId, final boolean uConsumable)
	{
		// Debuggable builds always buy the test SKU instead of the requested item.
		uItemId = ActivityPurchases.isDebuggable(this) ? SKU_FAKE : uItemId;
		final boolean consumable = uConsumable;

		// Return codes are 0 when no store helper exists, 1 when a purchase or consumption was
		// scheduled, and 2 when a non-consumable is already owned. The final outcome reaches the
		// subclass later through purchaseResult.
		int retval = 1;

		//  Google Play
		if(mIabHelper != null)
		{
			if(doesInventoryHaveItem(uItemId))
			{
				if(uConsumable)
				{
					retval = 1;
					Log.d(TAG, "Consuming forgotten consumable.");
					
					// An owned consumable is consumed instead of bought again. The result comes
					// back through mConsumeFinishedListener.
					final Purchase purchase = mInventory.getPurchase(uItemId);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
							} catch (IllegalStateException e){ Log.e(TAG, e.toString()); }
						}
					});

					Log.d(TAG, "Scheduled consumption of forgotten consumable...");
				}
				else
					retval = 2;
			}
			else	// item not in inventory
			{
				final Activity act = this;
				
				// final copies for use in the runnable
				final String consumeHint = Boolean.toString(consumable);
				final String itemIdCopy = uItemId;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							mIabHelper.launchPurchaseFlow(act, itemIdCopy, RC_REQUEST, mPurchaseFinishedListener, consumeHint);
						} catch (IllegalStateException e){ Log.e(TAG, e.toString()); }
					}
				});
			}
		}
		// Item stores not available
		else
			retval = 0;
		
		return retval;
	}

	public String mRequestId = null;
	public String mItemId = null;

	// Callback for when a purchase has finished
	// Make sure to consume anything that's consumable
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished. Purchase: " + purchase + ", result: " + result);

			int purchaseResult = 0;
			if (result.isFailure())
			{
				Log.d(TAG, "\ufffdError purchasing: \ufffd" + result);
				// A failure reports 2 when the stored response code is 1, and 0 otherwise. The
				// purchase may be null here, hence "unknown".
				purchaseResult(msPurchaseResultHint != 1 ? 0 : 2, purchase != null ? purchase.getSku() : "unknown");
				return;
			}
			else
			{
				if (purchase.getSku().equals(SKU_FAKE))
				{
					Log.d(TAG, "Consuming fake purchase.");
					if (purchase.getDeveloperPayload().equals("true"))
					{
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
						// the consume callback reports the result
						return;
					}
					Log.d(TAG, "Didn't consume fake purchase due to it being non-consumable.");
				}
				else 
				{
					// is this purchase consumable?
					if(purchase.getDeveloperPayload().equals("true"))
					{
						Log.d(TAG, "Consuming consumable.");
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
						// At this point the true callback will happen, 
						// so we return without sending the callback here
						return;
					}
				}
				// otherwise it's a one-off purchase
				purchaseResult = purchaseResult(1, purchase.getSku());
			}
			Log.i(TAG, "purchaseResult callback returned " + purchaseResult);
		}
	};

	protected abstract String getPublicKey();
}
