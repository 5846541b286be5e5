/* Stand-in for Google Play services (sign-in not rebuilt): connects when the device holds a Google account, else
   fails with a resolution that starts the sign-in screen. */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks { void onConnected(Bundle connectionHint); void onConnectionSuspended(int cause); }
    public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) { this.builder = builder; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }

    /**
     * Connects at once and calls back before returning, whereas Play services connects
     * asynchronously; a listener that was not added makes this throw.
     */
    public void connect() {
        connected = AccountManager.get(builder.context).getAccountsByType("com.google").length > 0;
        if (connected) builder.callbacks.onConnected(null);
        else builder.failedListener.onConnectionFailed(new ConnectionResult(
                PendingIntent.getActivity(builder.context, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE)));
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) { this.context = context; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { this.callbacks = callbacks; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { failedListener = listener; return this; }
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
