/*
 * Signs the player in to Google Play services through a shared GoogleApiClient that
 * GooglePlayGameServices also reads. initialize answers once with signedIn. If the connection
 * fails and the failure has a resolution, the sign-in screen opens and the answer waits for
 * onActivityResult. The activity's onStart and onStop reconnect and disconnect the client. Once
 * initCall has been answered, later failures neither open the sign-in screen nor send anything.
 */
package com.evdero.fieldgoal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GooglePlay {
    private static final int SIGN_IN_REQUEST = 9001;
    /**
     * Package-visible so the game-services class can check the connection and use it.
     */
    static GoogleApiClient client;
    private static JSCall initCall;

    public static void initialize(JSCall call, final MainActivity act) {
        initCall = call;
        client = new GoogleApiClient.Builder(act).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(Bundle connectionHint) { answer(true); }
            // A suspended connection is retried at once.
            public void onConnectionSuspended(int cause) { client.connect(); }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() { public void onConnectionFailed(ConnectionResult result) {
            try {
                // Only the page's sign-in asks the player, not onStart's.
                if (initCall != null && result.hasResolution()) result.startResolutionForResult(act, SIGN_IN_REQUEST);
                else answer(false);
            } catch (IntentSender.SendIntentException e) {
                answer(false);
            }
        }}).build();
        client.connect();
    }

    private static void answer(boolean signedIn) {
        // Clearing initCall makes this answer at most once per initialize.
        if (initCall != null) initCall.done("signedIn", signedIn);
        initCall = null;
    }

    public static void onStart() {
        if (client != null) client.connect();
    }

    public static void onStop() {
        if (client != null) client.disconnect();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST) return;
        // On success the client connects again, and onConnected then answers true; any other
        // result answers false.
        if (resultCode == Activity.RESULT_OK) client.connect();
        else answer(false);
    }
}
