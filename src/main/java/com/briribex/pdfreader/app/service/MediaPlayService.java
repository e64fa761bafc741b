/*
 * Plays audio from a URL through one MediaPlayer held in a static field, so every instance of the
 * service shares that player. Clients bind, get the service from LocalBinder, then call play,
 * pause and resume and register a CompletionListener. The player reports the end of a track to
 * this service's onCompletion, which passes it on to the listener. onCreate releases any leftover
 * player before it builds a new one, and onDestroy stops and releases the player and drops the
 * listener.
 */
package com.briribex.pdfreader.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.briribex.pdfreader.utils.StringUtils;

public class MediaPlayService extends Service implements MediaPlayer.OnCompletionListener {
    private CompletionListener completionListener;
    private final String tag = MediaPlayService.class.getSimpleName();
    /**
     * Static, so the player outlives a single service object: onCreate replaces it and onDestroy
     * sets it to null, so a call made between those two sees no player.
     */
    public static MediaPlayer player;

    public class LocalBinder extends Binder {
        public MediaPlayService getService() {
            return MediaPlayService.this;
        }
    }

    LocalBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public interface CompletionListener {
        void onPlayCompleted(MediaPlayer player);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A player left by an earlier instance is reset and released first, so after each
            // create only one native player is held.
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            // The service itself is the completion callback, so the listener is reached only
            // through onCompletion below.
            player.setOnCompletionListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isPlaying() {
        // Returns false instead of throwing when onDestroy has already cleared the player.
        return player != null && player.isPlaying();
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void play(String url) {
        try {
            if (!StringUtils.isEmpty((CharSequence) url)) {
                // reset puts the player back in the idle state, where setDataSource is accepted,
                // so a new URL can replace a track that is playing or finished. prepare blocks the
                // calling thread until the source is ready. Any exception is printed and the call
                // ends with nothing playing.
                player.reset();
                player.setDataSource(url);
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        if (player != null) {
            // start on a paused player continues from the paused position, and the check skips
            // start when playback is already running.
            if (!isPlaying()) {
                player.start();
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With no listener registered, the end of a track is simply not reported.
        if (completionListener != null) {
            completionListener.onPlayCompleted(mp);
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop comes before release, and the field is cleared so isPlaying, pause and resume treat
        // the player as absent afterwards.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        completionListener = null;
    }

}
