/*
 * Plays sound files from the app's assets, one MediaPlayer per path, created and prepared on first
 * use and kept in tracks until release. Each track keeps its own volume. The volume applied is
 * zero while either the mute flag or the background flag is set, so muting never overwrites a
 * track's chosen level. pauseAll marks the tracks it pauses, so resuming restarts only those and
 * not ones the page paused or stopped itself.
 */
package com.evdero.fieldgoal;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class Sound {
    private static class Track {
        final MediaPlayer player = new MediaPlayer();
        /**
         * Set when pauseAll paused this track; pause clears it, so a later pauseAll with pause
         * false leaves the track paused.
         */
        boolean pausedByAll;
        float volume = 1;
    }

    private static final HashMap<String, Track> tracks = new HashMap<>();
    /**
     * muted follows muteAll and unmuteAll, background follows muteAudio and unmuteAudio; both are
     * checked, so clearing one leaves the other in force.
     */
    private static boolean muted, background;

    private static Track load(JSCall call, MainActivity act) {
        String path = call.getString("path", "");
        Track t = tracks.get(path);
        // A cached track is returned as it is, even if it was stopped or has finished.
        if (t != null) return t;
        t = new Track();
        // openFd works only for assets stored uncompressed; the start offset and length pick the
        // file out of the package.
        try (AssetFileDescriptor fd = act.getAssets().openFd(path)) {
            t.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            t.player.prepare();
        } catch (IOException e) {
            Log.e(MainActivity.TAG, "Could not load sound " + path + ": " + e);
            // The failed player is released and not cached, so the next call tries the load again;
            // this call is answered with the error.
            t.player.release();
            call.done("error", e.toString());
            return null;
        }
        tracks.put(path, t);
        return t;
    }

    private static Track track(JSCall call) {
        return tracks.get(call.getString("path", ""));
    }

    private static void applyVolume(Track t) {
        // Example: a track at volume 0.5 plays at 0 while muted and goes back to 0.5 after unmute.
        float v = muted || background ? 0 : t.volume;
        t.player.setVolume(v, v);
    }

    private static void applyVolumes() {
        for (Track t : tracks.values()) applyVolume(t);
    }

    public static void preload(JSCall call, MainActivity act) {
        if (load(call, act) != null) call.done("loaded", call.getString("path", ""));
    }

    public static void play(JSCall call, MainActivity act) {
        Track t = load(call, act);
        if (t == null) return;
        t.player.setLooping(call.getBool("loop", false));
        // A missing volume keeps the track's last level; a new track starts at 1.
        t.volume = (float) call.getDouble("volume", t.volume);
        applyVolume(t);
        t.player.start();
    }

    public static void pause(JSCall call) {
        Track t = track(call);
        if (t == null) return;
        t.pausedByAll = false;
        if (t.player.isPlaying()) t.player.pause();
    }

    public static void stop(JSCall call) {
        Track t = track(call);
        if (t == null) return;
        // pause also clears pausedByAll, so a stopped track stays stopped through pauseAll with
        // pause false.
        pause(call);
        t.player.seekTo(0);
    }

    public static void setVolume(JSCall call) {
        Track t = track(call);
        if (t == null) return;
        t.volume = (float) call.getDouble("volume", t.volume);
        applyVolume(t);
    }

    public static void pauseAll(JSCall call) {
        boolean pause = call.getBool("pause", true);
        for (Track t : tracks.values()) {
            if (pause && t.player.isPlaying()) t.player.pause();
            else if (!pause && t.pausedByAll) t.player.start();
            else continue;
            // Reached only when this track changed state, so the mark is true after a pause and
            // false after a resume, and each pause resumes a track at most once.
            t.pausedByAll = pause;
        }
    }

    public static void muteAll() { muted = true; applyVolumes(); }
    public static void unmuteAll() { muted = false; applyVolumes(); }
    public static void muteAudio() { background = true; applyVolumes(); }
    public static void unmuteAudio() { background = false; applyVolumes(); }

    public static void release() {
        // Releases every player and empties the cache, so later calls load each file afresh.
        for (Track t : tracks.values()) t.player.release();
        tracks.clear();
    }
}
