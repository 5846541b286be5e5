/* Stand-in for Google Play's billing service (not rebuilt), unpaid: no product until a test or a run adds one, and
   nothing owned unless a test's own call records it. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.json.JSONObject.quote;

public class LocalBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final LinkedHashMap<String, String> products = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> owned = new LinkedHashMap<>(); // purchase token -> sku

    public LocalBillingService(Context context) { this.context = context; }
    public void recordPurchase(String sku, String purchaseToken) { owned.put(purchaseToken, sku); }

    public void addProduct(String sku, String price) {
        products.put(sku, "{\"productId\":" + quote(sku) + ",\"price\":" + quote(price) + "}");
    }

    private static Bundle result(int code, String key, ArrayList<String> list) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        result.putStringArrayList(key, list);
        return result;
    }

    /**
     * Only the "inapp" type counts as supported here, whereas Google Play also supports
     * subscriptions.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) { return "inapp".equals(type) ? 0 : 3; }
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) { return owned.remove(purchaseToken) != null ? 0 : 8; }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) if (products.containsKey(sku)) details.add(products.get(sku));
        return result(0, "DETAILS_LIST", details);
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = result(products.containsKey(sku) ? 0 : 4, "", null);
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The type and continuation token are ignored and no signature list is returned, unlike Google
     * Play, which signs each purchase.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String> p : owned.entrySet()) data.add("{\"productId\":" + quote(p.getValue()) + ",\"purchaseToken\":" + quote(p.getKey()) + "}");
        Bundle result = result(0, "INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.values()));
        return result;
    }
}
