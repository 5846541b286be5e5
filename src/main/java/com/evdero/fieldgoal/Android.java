/*
 * Answers page requests that need the device or the system: the default locale's country code, a
 * view intent for a link, and a plain-text send through the share chooser. It also keeps page
 * calls in a static map keyed by event name. Each time fireEvent runs for an event, it answers
 * every call registered for it with the event name and its data, so one registration can yield
 * many answers.
 */
package com.evdero.fieldgoal;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Android {
    /**
     * Each list holds calls in registration order, and nothing here removes a call once it is
     * added.
     */
    private static final HashMap<String, ArrayList<JSCall>> listeners = new HashMap<>();

    public static void getCountry(JSCall call, MainActivity act) {
        call.done("country", Locale.getDefault().getCountry());
    }

    public static void openURL(JSCall call, MainActivity act) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(call.getString("url", ""))));
    }

    public static void shareLink(JSCall call, MainActivity act) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Text and link are joined with one space, so text Play plus a link gives "Play " followed
        // by the link; either argument, if missing, becomes an empty string.
        send.putExtra(Intent.EXTRA_TEXT, call.getString("text", "") + " " + call.getString("link", ""));
        act.startActivity(Intent.createChooser(send, null));
    }

    public static void listenForEvent(JSCall call) {
        String event = call.getString("event", "");
        if (!listeners.containsKey(event)) listeners.put(event, new ArrayList<JSCall>());
        listeners.get(event).add(call);
    }

    public static void fireEvent(String event, Object data) {
        ArrayList<JSCall> calls = listeners.get(event);
        if (calls == null) return;
        // Each listener gets one answer per fire: with two listeners, two fires give four answers.
        for (JSCall call : calls) call.done("event", event, "data", data);
    }
}
