/*
 * Bound service that plays one audio file at a time through a single MediaPlayer, created in
 * onCreate and released in onDestroy. Clients get a MusicBinder from onBind and drive playback
 * through it. Every binder call works on the service's player and on currentPath, which is
 * non-null only after a source has been set and prepared. play loads a new source only when the
 * path differs from the loaded one, and the query methods return fallback values while nothing is
 * loaded.
 */
package com.soldaren.wallpaper.slide;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.soldaren.common.log.DDLog;

import java.io.IOException;

public class MusicPlayService extends Service {
    private static final String TAG = MusicPlayService.class.getSimpleName();

    /**
     * Created on first bind and then reused, so all bound clients share one binder and one player.
     */
    private MusicBinder binder = null;
    private String currentPath = null;
    private MediaPlayer player = null;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnErrorListener(this.errorListener);
        player.setOnCompletionListener(this.completionListener);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new MusicBinder();
        }

        return binder;
    }

    private void loadSource(String path) {
        // A reset is only needed once a source has been set; a fresh player accepts its first
        // setDataSource directly.
        if (currentPath != null) {
            try {
                player.reset();
            } catch (Exception e) {
                DDLog.e(TAG, "iniMediaPlayerFile: 重置失败");
            }
        }

        // currentPath is cleared again if prepare fails, so a later play() with the same path
        // reloads it.
        currentPath = path;

        try {
            player.setDataSource(currentPath);
            // prepare() is synchronous, so the call blocks until the source is ready or throws;
            // only IOException is caught here.
            player.prepare();
        } catch (IOException e) {
            DDLog.e(TAG, "iniMediaPlayerFile: 播放错误");
            player.reset();
            currentPath = null;
        }

    }

    public class MusicBinder extends Binder {
        /**
         * Stores the listener and also sets it on the live player, because the player was created
         * in onCreate before any client could supply one.
         */
        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completionListener = listener;
            player.setOnCompletionListener(completionListener);
        }

        public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
            player.setOnErrorListener(errorListener);
        }

        public void play(String path) {
            if (path == null) {
                return;
            }

            // 路径变化时重新加载音源
            if (!path.equals(currentPath)) {
                loadSource(path);
            }

            // If loading failed, currentPath is null and nothing starts; if the same path is
            // already playing, the call does nothing.
            if (currentPath != null && !player.isPlaying()) {
                player.start();
            }
        }

        public void pause() {
            if (currentPath != null && player.isPlaying()) {
                player.pause();
            }
        }

        public void resume() {
            if (currentPath == null || player.isPlaying()) {
                return;
            }

            player.start();
        }

        /**
         * Stops first only when a source is loaded, and logs any failure from stop so that release
         * still runs.
         */
        public void release() {
            if (player != null) {
                try {
                    if (currentPath != null) {
                        player.stop();
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, "releaseMusic: " + e.getMessage());
                }
                player.release();
            }
        }

        public int getDuration() {
            // Returns -1 when nothing is loaded or the player reports a zero duration, so callers
            // can tell an unknown length from a real one.
            if (currentPath == null || player.getDuration() == 0) {
                return -1;
            }
            return player.getDuration();
        }

        public int getCurrentPosition() {
            if (currentPath == null) {
                return 0;
            }

            return player.getCurrentPosition();
        }

        public void seekTo(int position) {
            if (currentPath == null) {
                return;
            }

            try {
                player.seekTo(position);
            } catch (Exception e) {
                DDLog.e(TAG, "seekTo: " + e.getMessage());
            }
        }
    }
}
