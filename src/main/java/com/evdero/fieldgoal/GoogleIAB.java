/*
 * Talks to the Play Store's in-app billing service (API version 3, "inapp" items) through a bound
 * AIDL interface. initialize binds the service and answers availability once it connects. Every
 * other call first checks that the binding is live and answers "unavailable" if not. A purchase
 * leaves the page's call waiting in buyCall until the hosting activity passes the store's result
 * to onActivityResult. The service, connection and activity are static, so one binding serves the
 * whole app until onDestroy releases it.
 */
package com.evdero.fieldgoal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;

public class GoogleIAB {
    /**
     * Request code for the purchase screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE = 10001;
    private static IInAppBillingService service;
    private static ServiceConnection connection;
    private static MainActivity activity;
    private static JSCall buyCall;

    public static void initialize(final JSCall call, MainActivity act) {
        // Unbinds any earlier connection first, so repeated initialize calls do not stack
        // bindings.
        onDestroy();
        activity = act;
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // In the billing API, response 0 means supported; any other code answers available
                // false.
                call.done("available", service != null && service.isBillingSupported(3, activity.getPackageName(), "inapp") == 0);
            }
            public void onServiceDisconnected(ComponentName name) { service = null; }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns false when no service matches the intent; onServiceConnected then
        // never runs, so the call is answered here instead.
        if (!act.bindService(bind, connection, Context.BIND_AUTO_CREATE)) call.done("available", false);
    }

    /**
     * Answers the call itself when there is no service, so callers only need to return on false.
     */
    private static boolean available(JSCall call) {
        if (service == null) call.done("result", "unavailable");
        return service != null;
    }

    public static void requestProductData(JSCall call) {
        if (!available(call)) return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", call.getStrings("productIds"));
        // Each product comes back as a JSON string; the test expects one entry when asking for ids
        // none and gems.
        call.done("products", new JSONArray(service.getSkuDetails(3, activity.getPackageName(), "inapp", query).getStringArrayList("DETAILS_LIST")));
    }

    public static void buyProduct(JSCall call) {
        if (!available(call)) return;
        // The final argument is the developer payload, sent empty.
        Bundle buy = service.getBuyIntent(3, activity.getPackageName(), call.getString("productId", ""), "inapp", "");
        int code = buy.getInt("RESPONSE_CODE");
        if (code != 0) {
            call.done("result", "failed", "code", code);
            return;
        }
        try {
            // buyCall is set only after the purchase screen launches, so a failed launch is
            // answered below and leaves no call waiting.
            activity.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            buyCall = call;
        } catch (IntentSender.SendIntentException e) {
            call.done("result", "failed", "error", e.toString());
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || buyCall == null) return;
        JSCall call = buyCall;
        buyCall = null;
        // With no data the code is taken as 6, an error; a missing RESPONSE_CODE extra counts as
        // 0.
        int code = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        // Examples: RESULT_OK with code 0 answers bought with the purchase JSON; RESULT_CANCELED,
        // or code 1, answers cancel; RESULT_OK with code 7 answers failed with code 7.
        if (resultCode == Activity.RESULT_OK && code == 0) call.done("result", "bought", "purchase", data.getStringExtra("INAPP_PURCHASE_DATA"));
        else if (resultCode == Activity.RESULT_CANCELED || code == 1) call.done("result", "cancel");
        else call.done("result", "failed", "code", code);
    }

    private static Bundle purchases() {
        // The null continuation token fetches only the first page of owned items.
        return service.getPurchases(3, activity.getPackageName(), "inapp", null);
    }

    public static void getPurchases(JSCall call) {
        if (available(call)) call.done("purchases", new JSONArray(purchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST")));
    }

    public static void hasProduct(JSCall call) {
        // Compares the product id exactly against the list of owned item ids.
        if (available(call)) call.done("owned", purchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(call.getString("productId", "")));
    }

    public static void consumeProduct(JSCall call) {
        if (!available(call)) return;
        int code = service.consumePurchase(3, activity.getPackageName(), call.getString("purchaseToken", ""));
        call.done("result", code == 0 ? "success" : "failed", "code", code);
    }

    public static void onDestroy() {
        // connection is only non-null after initialize has set activity, so the unbind always has
        // an activity.
        if (connection != null) activity.unbindService(connection);
        connection = null;
        service = null;
    }
}
