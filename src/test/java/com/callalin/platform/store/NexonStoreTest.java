/*
 * Runs the store's vendor setup, purchase, finish, restore and verify calls under Robolectric
 * against an in-memory billing service and a stamp server started for each test. setUp wires both
 * into the store and builds one activity. Most tests call initializeVendor first, and buy() drives
 * a purchase through the buy screen by handing the billing service's result back to the vendor
 * manager. Answers arrive through callbacks, so tests store them in an AtomicReference or a list
 * and poll with Hosts.await; tearDown disposes the vendor manager and stops the server so the next
 * test starts fresh.
 */
package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.InMemoryBillingService;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.api.VerifyRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Hosts;
import standin.StampServer;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {

    private static final String CLIENT = "client-7";
    private static final String USER = "user-1";
    /**
     * The only product added to the billing service; other product ids in these tests are unknown
     * to it.
     */
    private static final String GEM = "gem100";

    private InMemoryBillingService billing;
    private StampServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        billing = Hosts.bindBilling(application);
        billing.addProduct(GEM);
        // The server is given the same client id the store is initialized with, and the billing
        // service's public key.
        server = new StampServer(CLIENT, billing.getPublicKey());
        // The last argument turns debug logging on; logListenersReceiveLinesOnlyWhileDebugIsOn
        // passes false to turn it off.
        NexonStore.initialize(application, CLIENT, "http", server.getAddress(), "ticket-1", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The vendor manager is a singleton, so without dispose its setup would carry into the
        // next test.
        BillingVendorManager.getInstance().dispose();
        server.stop();
    }

    private void initializeVendor() {
        final AtomicReference<String> result = new AtomicReference<>();
        NexonStore.initializeVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                // Keeping the code in the text makes a failed setup show its code in the assertion
                // below.
                result.set("failed " + code);
            }
        });
        Hosts.await(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    /** Starts a purchase; the answer holds the transaction once the purchase ends. */
    private AtomicReference<Transaction> startPurchase(String productId) {
        AtomicReference<Transaction> done = new AtomicReference<>();
        // The listener stores the ended transaction, so the reference stays null while the
        // purchase is still running.
        NexonStore.purchase(activity, USER, productId, "{\"server\":1}", done::set);
        return done;
    }

    private Intent awaitBuyScreen() {
        ShadowActivity shadow = shadowOf(activity);
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        Hosts.await(() -> {
            // getNextStartedActivityForResult removes the intent it returns, so the first one seen
            // is kept rather than asked for again on the next poll.
            if (started.get() == null) {
                started.set(shadow.getNextStartedActivityForResult());
            }
            return started.get() != null;
        });
        // handleActivityResult is called later with this request code, so the buy screen must have
        // been started with it.
        assertEquals(BillingVendorManager.REQUEST_CODE_BILLING, started.get().requestCode);
        return started.get().intent;
    }

    /** A whole purchase that the user pays for on the buy screen. */
    private Transaction buy() {
        AtomicReference<Transaction> done = startPurchase(GEM);
        Intent buyScreen = awaitBuyScreen();
        // Plays the buy screen returning RESULT_OK with the data the billing service produces for
        // that intent.
        BillingVendorManager.getInstance().handleActivityResult(BillingVendorManager.REQUEST_CODE_BILLING,
                Activity.RESULT_OK, billing.completeBuy(buyScreen));
        Hosts.await(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void vendorSetUpEntersTheStoreAndBindsBilling() {
        initializeVendor();
        // After a first setup with the known client, the store is re-initialized with a client the
        // server does not know.
        NexonStore.initialize(activity, "client-unknown", "http", server.getAddress(), "ticket-1", true);
        // Disposing first makes the second initializeVendor run against the unknown client rather
        // than the state left by the first.
        BillingVendorManager.getInstance().dispose();
        final AtomicReference<Integer> failed = new AtomicReference<>();
        NexonStore.initializeVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                // Success stores 0 so the wait ends either way and the assertion below fails with
                // 0.
                failed.set(0);
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                failed.set(code);
            }
        });
        Hosts.await(() -> failed.get() != null);
        assertEquals(4000, (int) failed.get());
    }

    @Test
    public void purchaseRunsFromInitializedToCompletePayment() {
        initializeVendor();
        Transaction transaction = buy();
        // A completed purchase has no error, is Consumed both locally and on the server, and has a
        // stamp token.
        assertNull(transaction.getError());
        assertEquals(Transaction.State.Consumed, transaction.getState());
        assertEquals(GEM, transaction.getProductId());
        assertNotNull(transaction.getStampToken());
        assertEquals(StampServer.CONSUMED, server.getStatus(transaction.getStampId()));
    }

    @Test
    public void verifiedPurchaseIsFinished() {
        initializeVendor();
        Transaction transaction = buy();
        AtomicReference<Transaction> done = new AtomicReference<>();
        // finish changes the transaction passed in, which is why the state is read from
        // transaction rather than from done.
        NexonStore.finish(transaction, done::set);
        Hosts.await(() -> done.get() != null);
        assertEquals(Transaction.State.Finished, transaction.getState());
        assertEquals(StampServer.FINISHED, server.getStatus(transaction.getStampId()));
    }

    @Test
    public void restoreResolvesOwnedPurchasesThenServerStamps() throws Exception {
        initializeVendor();
        Transaction consumed = buy();
        // An order that got its stamp and the vendor purchase, then lost the result.
        AtomicReference<JSONObject> issued = new AtomicReference<>();
        // Issues a stamp directly and then adds an owned purchase with the issued payload, so
        // billing holds a purchase the store never consumed.
        IssueRequest.request(USER, GEM, CLIENT, null, new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                issued.set(response);
            }

            @Override
            public void onError(StampApiError error) {
            }
        });
        Hosts.await(() -> issued.get() != null);
        billing.addOwnedPurchase(GEM, issued.get().getString("payload"));

        AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        NexonStore.restore(USER, restored::set);
        Hosts.await(() -> restored.get() != null);

        List<String> stampIds = new ArrayList<>();
        for (Transaction transaction : restored.get()) {
            assertEquals(Transaction.State.Consumed, transaction.getState());
            assertNotNull(transaction.getStampToken());
            stampIds.add(transaction.getStampId());
        }
        // Two transactions come back, one for the earlier buy and one for the owned purchase,
        // matched by stamp id.
        assertEquals(2, stampIds.size());
        assertTrue(stampIds.contains(consumed.getStampId()));
        assertTrue(stampIds.contains(issued.get().getString("stamp_id")));
        // An empty owned list shows that restore consumed the purchase added to the billing
        // service.
        assertEquals(0, billing.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }

    @Test
    public void userCancelOnTheBuyScreenCancelsTheStamp() {
        initializeVendor();
        AtomicReference<Transaction> done = startPurchase(GEM);
        awaitBuyScreen();
        // Plays the user leaving the buy screen without paying.
        BillingVendorManager.getInstance().handleActivityResult(BillingVendorManager.REQUEST_CODE_BILLING,
                Activity.RESULT_CANCELED, new Intent());
        Hosts.await(() -> done.get() != null);
        assertEquals(Transaction.State.Canceled, done.get().getState());
        assertEquals(Constants.ErrorCode.PurchaseCanceled.getValue(), done.get().getError().getCode());
        // The purchase had already been given a stamp, which the cancel marks CANCELED on the
        // server.
        assertEquals(StampServer.CANCELED, server.getStatus(done.get().getStampId()));
    }

    @Test
    public void verifyChecksTheStampTokenAndProduct() {
        initializeVendor();
        Transaction transaction = buy();
        List<Object> answers = new ArrayList<>();
        StampApiRequest.Callback callback = new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                answers.add(response.optString("stamp_id"));
            }

            @Override
            public void onError(StampApiError error) {
                answers.add(error.getCode());
            }
        };
        VerifyRequest.request(transaction.getStampToken(), GEM, callback);
        // Each wait ends only once that request has answered, so answers keeps the order of the
        // two requests.
        Hosts.await(() -> answers.size() == 1);
        VerifyRequest.request(transaction.getStampToken(), "other", callback);
        Hosts.await(() -> answers.size() == 2);
        assertEquals(transaction.getStampId(), answers.get(0));
        // The same token checked against a different product id fails with code 4000.
        assertEquals(4000, answers.get(1));
    }

    @Test
    public void logListenersReceiveLinesOnlyWhileDebugIsOn() {
        List<String> lines = new ArrayList<>();
        Logger.LogListener listener = lines::add;
        Logger.addLogListener(listener);
        try {
            // Debug is on from setUp, so this line reaches the listener as "D/T: one".
            Logger.d("T", "one");
            // Turning debug off here keeps the later error line from reaching the listener.
            NexonStore.initialize(activity, CLIENT, "http", server.getAddress(), "ticket-1", false);
            Logger.e("T", "two");
        } finally {
            // Removing the listener in finally keeps it from collecting lines in later tests even
            // if a step throws.
            Logger.removeLogListener(listener);
        }
        assertEquals(List.of("D/T: one"), lines);
    }

    @Test
    public void serverErrorEndsTheOrderWithThatError() {
        AtomicReference<Transaction> done = new AtomicReference<>();
        // A Consumed transaction whose stamp id and token the server never issued; finish is
        // called without initializeVendor.
        Transaction transaction = new Transaction(Transaction.State.Consumed, GEM, "stamp-none", USER, null, null, null, "token-none");
        NexonStore.finish(transaction, done::set);
        Hosts.await(() -> done.get() != null);
        // The order stops at Verified rather than Finished and carries the server's 4000 error.
        assertEquals(Transaction.State.Verified, transaction.getState());
        assertEquals(4000, transaction.getError().getCode());
    }

    @Test
    public void productTheVendorDoesNotKnowFailsTheVendorCheck() {
        initializeVendor();
        AtomicReference<Transaction> done = startPurchase("unknown-item");
        // The listener is called without any buy screen being opened.
        Hosts.await(() -> done.get() != null);
        assertEquals(Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), done.get().getError().getCode());
        // A null stamp id shows no stamp was issued for the unknown product.
        assertNull(done.get().getStampId());
        assertFalse(shadowOf(activity).getNextStartedActivityForResult() != null);
    }
}
