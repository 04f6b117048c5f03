/*
 * Robolectric tests of InAppPurchase working through IabHelper against the test's BillingService,
 * which holds products and owned items, and against its PurchaseActivity. InAppPurchase's engine
 * callbacks are shadowed to record their calls through Engine.record. setUp resets Engine and adds
 * two products, gems and lives. startBound maps the billing bind intent to that service before
 * starting the game. answerPurchaseScreen builds the purchase screen the game started and hands
 * its result to onActivityResult.
 */
package com.MiroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.daldaren.CakeStoryActivity;
import com.drarivia.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppPurchaseTest.ShadowInAppPurchase.class)
public class InAppPurchaseTest {

	@Implements(InAppPurchase.class)
	public static class ShadowInAppPurchase {
		/**
		 * Robolectric runs these in place of InAppPurchase's own methods, recording each call with
		 * its arguments.
		 */
		@Implementation protected void inventoryUpdate(SkuDetails[] p) { Engine.record("inventoryUpdate", (Object) p); }
		@Implementation protected void inventoryUpdateWithError() { Engine.record("inventoryUpdateWithError"); }
		@Implementation protected void purchaseFinish(String d, String s) { Engine.record("purchaseFinish", d, s); }
		@Implementation protected void purchaseError(boolean r) { Engine.record("purchaseError", r); }
		@Implementation protected void restorePurchaseFinish(boolean ok, Purchase[] p) { Engine.record("restorePurchaseFinish", ok, p); }
	}

	private Application mApp;
	private BillingService mPlay;

	@Before
	public void setUp() {
		Engine.reset();
		mApp = RuntimeEnvironment.getApplication();
		mPlay = new BillingService(mApp);
		mPlay.addProduct("gems", "Gems", "A bag of gems", "$0.99", "USD");
		mPlay.addProduct("lives", "Lives", "Five lives", "$1.99", "USD");
	}

	/** Starts the game with Play's billing service bound, as a phone with the Play Store has it. */
	private CakeStoryActivity startBound() {
		// Without this mapping, binding the billing intent reaches no service.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(BillingService.bindIntent(),
				new ComponentName("com.android.vending", BillingService.class.getName()), mPlay);
		CakeStoryActivity aActivity = Engine.start();
		Engine.idle();
		return aActivity;
	}

	/** Play's purchase screen answers the request the game made, as Android hands the answer back. */
	private void answerPurchaseScreen(CakeStoryActivity pActivity) {
		Intent aScreen = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), aScreen.getComponent().getClassName());
		PurchaseActivity aPurchase = Robolectric.buildActivity(PurchaseActivity.class, aScreen).create().get();
		// 2 is taken here as the game's purchase request code; 3, used further down, stands for
		// another request.
		pActivity.onActivityResult(2, shadowOf(aPurchase).getResultCode(), shadowOf(aPurchase).getResultIntent());
	}

	@Test
	public void setupWithTheServiceBoundActivatesBilling() {
		startBound();
		assertTrue(InAppPurchase.getInstance().isBillingActivated());
	}

	@Test
	public void withoutTheServiceBillingStaysOffAndRequestsFail() {
		// Robolectric binds the billing intent to nothing
		Engine.start();
		Engine.idle();
		InAppPurchase aBilling = InAppPurchase.getInstance();
		assertFalse(aBilling.isBillingActivated());
		aBilling.queryPurchases();
		// With no service set up, restoring reports false, and buying reports
		// purchaseError(false), which follows from launchPurchaseFlow's NOT_BOUND path.
		assertFalse((Boolean) Engine.await("restorePurchaseFinish").arg(0));
		aBilling.buyProduct("gems");
		assertEquals(false, Engine.await("purchaseError").arg(0));
		// a service that cannot be bound at all
		shadowOf(mApp).declareActionUnbindable(BillingService.bindIntent().getAction());
		Engine.start();
		Engine.idle();
		assertFalse(InAppPurchase.getInstance().isBillingActivated());
	}

	@Test
	public void queryInventoryGivesTheKnownProductsWithTheirPrices() {
		startBound();
		InAppPurchase.getInstance().queryInventory(new String[] { "gems", "unknown", "lives" });
		SkuDetails[] aProducts = (SkuDetails[]) Engine.await("inventoryUpdate").arg(0);
		// The unknown sku is left out, and the others keep the order they were asked in.
		assertEquals(2, aProducts.length);
		assertEquals("gems", aProducts[0].getSku());
		assertEquals("$0.99", aProducts[0].getPrice());
		assertEquals("USD", aProducts[0].getCurrency());
		assertEquals("lives", aProducts[1].getSku());
		assertEquals("Five lives", aProducts[1].getDescription());
		assertEquals("$1.99", aProducts[1].getPrice());
		assertFalse(Engine.settled("inventoryUpdateWithError"));
	}

	@Test
	public void queryInventoryWithABadAnswerReportsTheError() {
		mPlay = new BillingService(mApp) {
			@Override
			public Bundle getSkuDetails(int pApiVersion, String pPackageName, String pType, Bundle pSkus) {
				// An empty Bundle reads as code 0 with no DETAILS_LIST, which querySkuDetails
				// turns into BAD_RESPONSE.
				return new Bundle();
			}
		};
		startBound();
		InAppPurchase.getInstance().queryInventory(new String[] { "gems" });
		Engine.await("inventoryUpdateWithError");
		assertFalse(Engine.settled("inventoryUpdate"));
	}

	@Test
	public void paidPurchaseIsConsumedThenItsDataAndSignatureReachTheEngine() throws Exception {
		CakeStoryActivity aActivity = startBound();
		// After setPays(true), the purchase screen answers with a payment instead of a
		// cancellation.
		mPlay.setPays(true);
		InAppPurchase.getInstance().buyProduct("gems");
		answerPurchaseScreen(aActivity);
		Engine.Call aFinish = Engine.await("purchaseFinish");
		JSONObject aData = new JSONObject((String) aFinish.arg(0));
		assertEquals("gems", aData.getString("productId"));
		assertEquals(mApp.getPackageName(), aData.getString("packageName"));
		assertEquals("", aFinish.arg(1));
		// consumed: nothing is left to restore, and the item can be bought again
		InAppPurchase.getInstance().queryPurchases();
		// The bought item was consumed, so nothing is owned to restore.
		assertEquals(false, Engine.await("restorePurchaseFinish").arg(0));
		InAppPurchase.getInstance().buyProduct("gems");
		answerPurchaseScreen(aActivity);
		// Buying gems again succeeds, which an unconsumed item would not allow.
		Engine.await("purchaseFinish", 2);
		assertFalse(Engine.settled("purchaseError"));
	}

	@Test
	public void failedPurchasesTellTheEngineWhetherToRestore() {
		CakeStoryActivity aActivity = startBound();
		InAppPurchase aBilling = InAppPurchase.getInstance();
		// unpaid: the screen answers "user cancelled"
		aBilling.buyProduct("gems");
		answerPurchaseScreen(aActivity);
		// A cancelled purchase reports true, telling the engine to restore.
		assertEquals(true, Engine.await("purchaseError").arg(0));
		// an unknown product: the service refuses at once
		aBilling.buyProduct("unknown");
		// The service refuses the buy intent for an unknown sku, and that reports false.
		assertEquals(false, Engine.await("purchaseError", 2).get(1).arg(0));
		// an item already owned
		mPlay.addOwned("lives");
		aBilling.buyProduct("lives");
		assertEquals(true, Engine.await("purchaseError", 3).get(2).arg(0));
		// An already owned item reports true, and the message is logged exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("InAppPurchase").stream().filter(l -> l.msg.equals("Item already owned!")).count());
		// a result for another request is not the purchase's
		aBilling.buyProduct("gems");
		aActivity.onActivityResult(3, 0, null);
		// A result with request code 3 is ignored, so no purchase finishes and no fourth error is
		// reported.
		assertFalse(Engine.settled("purchaseFinish"));
		assertEquals(3, Engine.calls("purchaseError").size());
	}

	@Test
	public void queryPurchasesConsumesAndRestoresTheOwnedItems() {
		mPlay.addOwned("gems");
		mPlay.addOwned("lives");
		startBound();
		InAppPurchase.getInstance().queryPurchases();
		Engine.Call aRestore = Engine.await("restorePurchaseFinish");
		assertEquals(true, aRestore.arg(0));
		Purchase[] aRestored = (Purchase[]) aRestore.arg(1);
		assertEquals(2, aRestored.length);
		assertEquals("gems", aRestored[0].getSku());
		// Both owned items come back in the order the service lists them.
		assertEquals("lives", aRestored[1].getSku());
		// both consumed: none owned now
		InAppPurchase.getInstance().queryPurchases();
		Engine.Call aNone = Engine.await("restorePurchaseFinish", 2).get(1);
		assertEquals(false, aNone.arg(0));
		// Once they are consumed, a second query reports false with no purchases.
		assertNull(aNone.arg(1));
	}

	@Test
	public void formatMoneyPutsTheCodeAfterTheAmount() {
		// The US locale fixes the decimal point, so 2.5 formats as "2.50".
		Locale.setDefault(Locale.US);
		Engine.start();
		assertEquals("2.50 USD", InAppPurchase.getInstance().formatMoney("USD", 2.5f));
	}
}
