/*
 * Robolectric tests drive the in-app billing extension through a host that calls its functions by
 * name and waits for the events it sends back, against an installed fake Play Store. They check
 * product lookup, purchases with and without signature checks, consuming, listing purchases,
 * disposal, and the refusal of overlapping async calls. Each test gets a new host and ends by
 * disposing it.
 */
package com.dravevel.inAppBilling;

import static com.zalvolio.example.BillingExample.KEY;
import static com.zalvolio.example.BillingExample.installPlayStore;
import static com.zalvolio.example.BillingExample.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.PlayStore;
import com.dravevel.inAppBilling.utils.IabHelper;
import com.dravevel.inAppBilling.utils.IabHelper.IabAsyncInProgressException;
import com.dravevel.inAppBilling.utils.MyPurchase;
import com.zalvolio.example.AirHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AirCommandTest {
    private PlayStore store;
    private AirHost host;

    @Before
    public void setUp() {
        host = new AirHost(new MyExtension(), false);
    }

    @After
    public void tearDown() {
        // This runs after every test, including those that have already disposed, so dispose must
        // tolerate a second call.
        host.call("dispose");
    }

    private String init(boolean ignoreSecurity, String... productIds) {
        // The store and its two products are set up only on the first init of a test, so a second
        // init reuses the same store and its purchases.
        if (store == null) {
            store = installPlayStore();
            store.addProduct("coins", "inapp", "Coins", "$0.99");
            store.addProduct("vip", "subs", "VIP", "$2.99");
        }
        // Returns the product list JSON carried by onInitSuccess. Requested ids the store lacks,
        // such as gems, are left out of it.
        host.call("init", KEY, productIds, ignoreSecurity, 0);
        return host.await("onInitSuccess");
    }

    private MyPurchase pay(boolean paid, int billingType, String sku) {
        // Unless paid is true, the store is not told to pay the next request, so the purchase ends
        // as canceled.
        if (paid) store.payNext();
        assertTrue(host.call("doPayment", billingType, sku, "p").getAsBool());
        return purchase();
    }

    /** The given fields of each object in a JSON array, each object's ending in "|". */
    private static String fields(String array, String... keys) throws JSONException {
        JSONArray items = new JSONArray(array);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // For example, two objects with a=1 and a=2 and the key a give "1 |2 |".
            for (String key : keys) out.append(items.getJSONObject(i).get(key)).append(' ');
            out.append('|');
        }
        return out.toString();
    }

    @Test
    public void isTestVersionShowsTheDemoDialog() {
        host.call("isTestVersion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This is a DEMO", shadowOf(dialog).getTitle());
    }

    @Test
    public void initSendsTheDetailsOfTheProductsFound() throws Exception {
        String products = init(false, "coins", "gems", "vip");
        // gems is requested but absent from the store, so only coins and vip come back, in that
        // order.
        assertEquals("coins inapp Coins $0.99 |vip subs VIP $2.99 |", fields(products, "productId", "type", "title", "price"));
    }

    @Test
    public void initFailsWithoutPlayStoreOrKnownProduct() {
        // Without an installed store, init fails with response 3. With a store but only unknown
        // ids, it fails with a fixed message.
        host.call("init", KEY, new String[] {"coins"}, true, 0);
        assertEquals("Billing service unavailable on device. (response: 3)", host.await("onInitFail"));
        installPlayStore();
        host.call("init", KEY, new String[] {"gems"}, true, 0);
        assertEquals("No product match found on server!", host.await("onInitFail"));
    }

    @Test
    public void getPurchasesListsOwnedPurchasesOfBothTypes() throws Exception {
        init(true, "coins", "vip");
        pay(true, 0, "coins");
        host.await("onPurchaseSuccess");
        pay(true, 2, "vip");
        host.await("onPurchaseSuccess");
        host.call("getPurchases");
        String owned = host.await("onPurchaseQuerySuccess");
        // The signatures are empty here, which shows as two spaces before each bar.
        assertEquals("coins 0 p  |vip 2 p  |", fields(owned, "productId", "billingType", "developerPayload", "signature"));
    }

    @Test
    public void doPaymentUnpaidEndsInFailure() {
        init(true, "coins");
        MyPurchase activity = pay(false, 0, "coins");
        assertEquals("User canceled. (response: -1005)", host.await("onPurchaseFailed"));
        // The failed payment still leaves its purchase activity as AirCommand's current one, now
        // finishing.
        assertSame(activity, AirCommand.PURCHASE_ACTIVITY);
        assertTrue(activity.isFinishing());
        pay(true, 0, "gems");
        assertEquals("Unable to buy item gems. (response: 4)", host.await("onPurchaseFailed"));
    }

    @Test
    public void paidPurchaseIsConsumedAndNeedsSignatureUnlessSecurityIgnored() throws Exception {
        init(true, "coins");
        // A billing type 1 purchase is consumed right away, so the owned list afterwards is empty.
        pay(true, 1, "coins");
        assertEquals("coins 1 |", fields("[" + host.await("onPurchaseSuccess") + "]", "productId", "billingType"));
        host.call("getPurchases");
        assertEquals("[]", host.await("onPurchaseQuerySuccess"));
        host.call("dispose");
        init(false, "coins");
        pay(true, 1, "coins");
        // The store's purchases carry no signature, so with security on the payment fails.
        assertEquals("Signature verification failed. (response: -1003)", host.await("onPurchaseFailed"));
    }

    @Test
    public void consumeRemovesTheOwnedPurchaseOnlyOnce() {
        init(true, "coins");
        pay(true, 0, "coins");
        host.await("onPurchaseSuccess");
        host.call("consume", "coins");
        assertEquals("", host.await("onConsumeSuccess"));
        host.call("consume", "coins");
        // A second consume finds nothing to remove and reports the error code purchaseNotFound.
        assertEquals("purchaseNotFound", host.await("onRareErrorOccured"));
    }

    @Test
    public void fromWhereTheAppHasBeenInstalledNamesTheInstaller() {
        getApplication().getPackageManager().setInstallerPackageName(getApplication().getPackageName(), "com.example.store");
        assertEquals("com.example.store", host.call("fromWhereTheAppHasBeenInstalled").getAsString());
    }

    @Test
    public void disposeReleasesBillingAndTheContext() {
        init(true, "coins");
        host.call("dispose");
        assertNull(AirCommand.billing());
        // Dispose clears the shared billing helper and unbinds exactly one service connection.
        assertEquals(1, shadowOf(getApplication()).getUnboundServiceConnections().size());
        host.extension.dispose();
        assertNull(MyExtension.AS3_CONTEXT);
    }

    @Test
    public void asyncCallWhileAnotherRunsIsRefused() throws Exception {
        init(true, "coins");
        host.call("getPurchases");
        IabHelper billing = AirCommand.billing();
        // While the purchase query is still pending, both a second query and dispose throw. The
        // pending query then completes with an empty list.
        assertThrows(IabAsyncInProgressException.class, () -> billing.queryInventoryAsync(true, (result, inventory) -> {}));
        assertThrows(IabAsyncInProgressException.class, billing::dispose);
        assertEquals("[]", host.await("onPurchaseQuerySuccess"));
    }
}
