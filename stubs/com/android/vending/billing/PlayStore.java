// Stand-in for the Play Store's side of billing: products added as a store console would, a purchase screen that answers unpaid unless told otherwise; it signs nothing.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    private static PlayStore store;
    private final Context context;
    private final Map<String, String[]> products = new HashMap<>();
    private final Map<String, String[]> owned = new HashMap<>();
    private boolean paid;

    public PlayStore(Context context) {
        this.context = context;
        store = this;
    }

    public void addProduct(String id, String type, String title, String price) {
        products.put(id, new String[] {type, title, price});
    }

    public void payNext() {
        paid = true;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private boolean sells(String sku, String type) {
        return products.containsKey(sku) && products.get(sku)[0].equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && (type.equals("inapp") || type.equals("subs")) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] p = products.get(sku);
            // Details carry only productId, type, title and price; Play also sends description,
            // currency and price-in-micros fields.
            if (sells(sku, type)) details.add(new JSONObject(Map.of("productId", sku, "type", type, "title", p[1], "price", p[2])).toString());
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!sells(sku, type)) return response(4);
        if (owned.containsKey(sku)) return response(7);
        Intent screen = new Intent(context, Screen.class).putExtra("sku", sku).putExtra("type", type).putExtra("payload", developerPayload).putExtra("package", packageName);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored and INAPP_PURCHASE_ITEM_LIST is never set, though Play
        // billing v3 uses both.
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                // Signatures are empty strings, whereas Play signs each purchase with the app's
                // RSA key.
                signatures.add("");
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().removeIf(purchase -> purchase[2].equals(purchaseToken)) ? 0 : 8;
    }

    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen shows nothing and answers canceled, code 1, unless payNext was called,
            // whereas Play shows a purchase dialog.
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            if (store.paid) store.sell(getIntent().getExtras(), this);
            finish();
        }
    }

    private void sell(Bundle in, Activity screen) {
        paid = false;
        String sku = in.getString("sku"), token = UUID.randomUUID().toString();
        String json = new JSONObject(Map.of("orderId", "GPA." + token.substring(0, 13), "packageName", in.getString("package"), "productId", sku, "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0, "developerPayload", in.getString("payload", ""), "purchaseToken", token)).toString();
        owned.put(sku, new String[] {in.getString("type"), json, token});
        screen.setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", ""));
    }
}
