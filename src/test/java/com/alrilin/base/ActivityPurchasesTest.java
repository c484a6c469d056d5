/*
 * Exercises TheActivity's store calls. IabHelper keeps its catalogue, payment switch and owned
 * items in static state, which every test empties first. A Google store is set up by
 * initInAppBilling after the activity starts, while the Amazon store gets no helper. What the
 * engine receives is read back as purchaseResult lines, so a test checks both a call's return
 * value and what was reported later.
 */
package com.alrilin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alrilin.sdk.Start;
import com.alrilin.sdk.TheActivity;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's in-app store on TheActivity, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPurchasesTest
{
	@Before
	public void emptyStore() throws Exception {
		// Owned items carry over from one activity to the next, which the paid-purchase test
		// relies on, so they must be cleared here.
		IabHelper.resetStore();
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
	}

	private static TheActivity startGame() {
		return Robolectric.buildActivity(TheActivity.class).setup().get();
	}

	private static TheActivity startGoogleStore(String... itemIds) {
		TheActivity activity = startGame();
		activity.initInAppBilling(itemIds, "Google");
		return activity;
	}

	/** What the engine got through purchaseResult. */
	private static List<String> purchaseResults() {
		List<String> results = new ArrayList<String>();
		// Keeps only purchase reports, dropping lifecycle and other engine lines.
		for (String line : Start.engineLog())
			if (line.startsWith("purchaseResult"))
				results.add(line);
		return results;
	}

	@Test
	public void storeNameComesFromTheManifestUnlessTheDeviceIsAmazons() {
		TheActivity activity = startGame();
		assertEquals("Google", activity.getInAppStoreName());
		// The device's manufacturer outweighs the manifest's store name.
		ShadowBuild.setManufacturer("Amazon");
		assertEquals("Amazon", activity.getInAppStoreName());
	}

	@Test
	public void setUpKeepsTheItemIdsAndConnectsTheGoogleStore() {
		TheActivity amazon = startGame();
		// Thirty-two ids with the first one invalid leave thirty-one valid ones, and only the
		// first thirty of those are kept.
		String[] ids = new String[32];
		ids[0] = "-bad";
		for (int i = 1; i < ids.length; i++)
			ids[i] = "item" + i;
		amazon.initInAppBilling(ids, "Amazon");
		assertEquals(30, amazon.mPurchasableItemIds.size());
		assertEquals("item1", amazon.mPurchasableItemIds.get(0));
		assertNull(amazon.mIabHelper);

		TheActivity google = startGoogleStore("gem", "#bad", "_coin");
		// Ids starting with - or # are dropped, while one starting with _ is kept.
		assertEquals(Arrays.asList("gem", "_coin"), google.mPurchasableItemIds);
		assertNotNull(google.mIabHelper);
		assertTrue(google.isItemStoreConnected());

		((ActivityPurchases) google).mGotInventoryListener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory"), null);
		assertNull(google.mIabHelper);
		assertFalse(google.isItemStoreConnected());
		// A second check stays false and shows no further dialog.
		assertFalse(google.isItemStoreConnected());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(0f, google.getItemPurchasePrice("gem"), 0f);
	}

	@Test
	public void priceComesFromTheCatalogue() {
		// A comma followed by two digits reads as the decimal mark, so €1,99 gives 1.99.
		IabHelper.putCatalogueItem("gem", "€1,99");
		TheActivity activity = startGoogleStore("gem", "coin");
		assertEquals(1.99f, activity.getItemPurchasePrice("gem"), 0.0001f);
		// An id with no catalogue entry has price 0.
		assertEquals(0f, activity.getItemPurchasePrice("coin"), 0f);

		// A price whose digits and separators make no number is left to the locale's currency
		// parser, and is 0 when that fails too.
		IabHelper.putCatalogueItem("chest", "$1,299.00");
		IabHelper.putCatalogueItem("hat", "Free");
		TheActivity later = startGoogleStore("chest", "hat");
		assertEquals(1299f, later.getItemPurchasePrice("chest"), 0f);
		assertEquals(0f, later.getItemPurchasePrice("hat"), 0f);
	}

	@Test
	public void unpaidPurchaseFails() {
		// Without a Google store set up, the request returns 0.
		assertEquals(0, startGame().requestStoreItemPurchase("gem", true));

		TheActivity activity = startGoogleStore("gem");
		// 1 means the request went ahead; its outcome comes later through onActivityResult.
		assertEquals(1, activity.requestStoreItemPurchase("gem", true));
		// A cancelled result with RESPONSE_CODE 1 is the only one here reported as 2; the other
		// two reports are 0, and none of them names an item.
		activity.onActivityResult(ActivityPurchases.RC_REQUEST, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(1, activity.requestStoreItemPurchase("gem", true));
		activity.onActivityResult(ActivityPurchases.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals(1, activity.requestStoreItemPurchase("gem", true));
		assertEquals(Arrays.asList("purchaseResult(0, unknown)", "purchaseResult(2, unknown)", "purchaseResult(0, unknown)"),
				purchaseResults());
	}

	@Test
	public void paidPurchasesAreBoughtAndConsumablesConsumed() {
		// From here on, the store's purchases succeed and are recorded as owned.
		IabHelper.setTakesPayment(true);
		TheActivity first = startGoogleStore("gem", "sword", "potion");
		assertEquals(1, first.requestStoreItemPurchase("gem", true));
		assertEquals(1, first.requestStoreItemPurchase("sword", false));
		assertEquals(1, first.requestStoreItemPurchase("potion", false));

		// Later, the owned items are in the inventory that the store loads.
		TheActivity later = startGoogleStore("gem", "sword", "potion");
		// gem was bought with true and is gone from the inventory, so it was consumed.
		assertFalse(later.doesInventoryHaveItem("gem"));
		// An owned item asked for with false returns 2 and sends no report.
		assertEquals(2, later.requestStoreItemPurchase("sword", false));
		// potion is owned but asked for with true, so it is bought and reported again.
		assertEquals(1, later.requestStoreItemPurchase("potion", true));
		assertEquals(Arrays.asList("purchaseResult(1, gem)", "purchaseResult(1, sword)", "purchaseResult(1, potion)",
				"purchaseResult(1, potion)"), purchaseResults());
	}
}
