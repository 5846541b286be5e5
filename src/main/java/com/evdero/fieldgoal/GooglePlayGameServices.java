/*
 * Submits leaderboard scores and opens the leaderboard screen, but only while the GooglePlay
 * client is connected; otherwise the call is answered notSignedIn.
 */
package com.evdero.fieldgoal;

import com.google.android.gms.games.Games;

public class GooglePlayGameServices {
    private static boolean signedIn(JSCall call) {
        boolean signedIn = GooglePlay.client != null && GooglePlay.client.isConnected();
        if (!signedIn) call.done("result", "notSignedIn");
        return signedIn;
    }

    public static void submitScore(JSCall call) {
        if (!signedIn(call)) return;
        // The score arrives as a double and is cast to a long, so 12.9 submits 12; the call is
        // answered submitted without waiting for the server.
        Games.Leaderboards.submitScore(GooglePlay.client, call.getString("leaderboardId", ""), (long) call.getDouble("score", 0));
        call.done("result", "submitted");
    }

    public static void showLeaderboard(JSCall call, MainActivity act) {
        if (signedIn(call)) act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(GooglePlay.client, call.getString("leaderboardId", "")), 9002);
    }
}
