/*
 * Runs the billing extension end to end under Robolectric. installPlayStore() makes a PlayStore
 * object reachable through the billing BIND intent; run() marks Play as the installer, then walks
 * init, a purchase query, a payment and dispose through AirHost, awaiting each status event before
 * the next step. purchase() plays out the activities a payment starts, because Robolectric only
 * records started activities and never runs them.
 */
package com.zalvolio.example;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStore;
import com.dravevel.inAppBilling.MyExtension;
import com.dravevel.inAppBilling.utils.MyPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    public static final String KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKwieaeU5KGvwgsRqo3B8kTv4xbn6JoaJ88FYcYRH0t/vP63TcMMuSfMQQriwzQIqofWHsfxuz8itzOI4EdteH0CAwEAAQ==";

    public static PlayStore installPlayStore() {
        ComponentName service = new ComponentName("com.android.vending", "InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        var pm = shadowOf(getApplication().getPackageManager());
        pm.addServiceIfNotPresent(service);
        // Without a matching filter IabHelper.startSetup's queryIntentServices comes back empty
        // and setup reports billing unavailable (code 3).
        pm.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        PlayStore store = new PlayStore(getApplication());
        // bindService for this intent then connects to store as the service binder.
        shadowOf(getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
        return store;
    }

    /** Runs the MyPurchase the app started, then the purchase screen it opened. */
    public static MyPurchase purchase() {
        var app = shadowOf(getApplication());
        // Builds MyPurchase from the intent the extension started; its onCreate launches the
        // purchase flow.
        var purchase = Robolectric.buildActivity(MyPurchase.class, app.getNextStartedActivity()).setup().get();
        // Null when launchPurchaseFlow never reached startIntentSenderForResult, in which case no
        // purchase screen was started.
        var buy = shadowOf(purchase).getLastIntentSenderRequest();
        if (buy != null) {
            var screen = Robolectric.buildActivity(PlayStore.Screen.class, app.getNextStartedActivity()).setup().get();
            // Feeds the screen's result back to MyPurchase.onActivityResult, which hands it to
            // IabHelper.handleActivityResult under the same request code.
            shadowOf(purchase).callOnActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return purchase;
    }

    @Test
    public void run() {
        installPlayStore().addProduct("coins", "inapp", "Coins", "$0.99");
        var app = getApplication();
        // Makes the package manager report com.android.vending as this app's installer.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        AirHost host = new AirHost(new MyExtension(), true);
        host.call("isTestVersion");
        System.out.println("  demo dialog shown: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // KEY is a Base64 string passed as the first init argument.
        host.call("init", KEY, new String[] {"coins"}, true, 0);
        host.await("onInitSuccess");
        host.call("getPurchases");
        host.await("onPurchaseQuerySuccess");
        host.call("doPayment", 0, "coins", "p1");
        purchase();
        // onPurchaseFailed is the code MyPurchase.toFail dispatches.
        host.await("onPurchaseFailed");
        host.call("fromWhereTheAppHasBeenInstalled");
        host.call("dispose");
    }
}
