/*
 * Plays one audio file at a time through a MediaPlayer that the service creates in onCreate and
 * releases in onDestroy. Bound clients share one lazily built MusicControlBinder and drive the
 * player through it: playMusic loads a path with prepareSource and starts it, and the other
 * methods act on whatever is loaded. While currentPath is null, every binder method except
 * playMusic and the listener setters returns early or returns a default value.
 */
package com.soldaren.common.engine;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.soldaren.common.log.DDLog;

import java.io.IOException;

/**
 * 音乐播放服务
 */
public class MusicPlayService extends Service {
    private static final String TAG = MusicPlayService.class.getSimpleName();
    /**
     * Held in fields so onCreate can attach them to the new player; the binder setters update both
     * the field and the live player.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MusicControlBinder binder = null;
    /**
     * Path of the prepared source, or null when none is loaded or the last load threw IOException;
     * only prepareSource assigns it.
     */
    private String currentPath = null;
    private MediaPlayer mediaPlayer = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new MusicControlBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public class MusicControlBinder extends Binder {

        public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
            mediaPlayer.setOnErrorListener(errorListener);
        }

        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completionListener = listener;
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        /**
         * 切换歌曲或者初始化歌曲
         *
         * @param path 音乐文件路径
         */
        public void playMusic(String path) {
            if (path == null) {
                return;
            }

            try {
                // 判断当前正在播放的歌曲和要切换的歌曲路径是否一致
                if (!path.equals(currentPath)) {
                    // A new path resets the player and reloads it from position 0. The same path
                    // skips loading, so playMusic(a), pauseMusic(), playMusic(a) resumes a where
                    // it paused.
                    prepareSource(path);
                }

                // After a failed load currentPath is null, so nothing is started; the isPlaying
                // check leaves a track that is already playing alone.
                if (currentPath != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Only when not playing, reloads the current path, so the player is prepared again at
         * position 0 but is not started.
         */
        public void resetMusic() {
            if (currentPath == null) {
                return;
            }
            try {
                if (!mediaPlayer.isPlaying()) {
                    prepareSource(currentPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * 暂停音乐
         */
        public void pauseMusic() {
            if (currentPath == null) {
                return;
            }

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * 停止播放，释放资源
         */
        public void releaseMusic() {
            // Stops, then releases the player, logging a failure from either call.
            if (currentPath == null) {
                return;
            }

            try {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        DDLog.e(TAG, "releaseMusic: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * 获得音乐持续时间
         */
        public int getDuration() {
            if (currentPath == null) {
                return -1;
            }

            // A zero duration maps to -1, the same value as having no source, while an exception
            // on the second read returns 0.
            if (mediaPlayer.getDuration() == 0) {
                return -1;
            }

            try {
                return mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        }


        /**
         * 获得当前播放的位置
         */
        public int getCurrentPosition() {
            // Returns 0 both when there is no source and when the player throws.
            if (currentPath == null) {
                return 0;
            }
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }


        /**
         * 跳转到指定位置
         */
        public void seekTo(int pos) {
            if (currentPath == null) {
                return;
            }
            try {
                mediaPlayer.seekTo(pos);
            } catch (Exception e) {
                DDLog.e(TAG, "seekTo: " + e.getMessage());
            }

        }

        /**
         * 设置音量
         *
         * @param vol 音量
         */
        public void setVolume(float vol) {
            if (currentPath == null) {
                return;
            }

            try {
                // The same scalar goes to both channels; MediaPlayer expects each value in the
                // range 0.0 to 1.0.
                mediaPlayer.setVolume(vol, vol);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 初始化文件流
    private void prepareSource(String path) {

        // setDataSource works only in MediaPlayer's Idle state, so a player that holds a source is
        // reset first; a fresh or just-failed player is already Idle.
        if (currentPath != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                DDLog.e(TAG, "iniMediaPlayerFile: \u91cd\u7f6e\u5931\u8d25");
            }
        }

        // This is set before loading and cleared again if loading fails, so a later playMusic
        // with that path prepares it again.
        currentPath = path;
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();
        } catch (IOException e) {
            DDLog.e(TAG, "iniMediaPlayerFile: \u64ad\u653e\u9519\u8bef");
            // Resetting returns the player to Idle, so the next prepareSource can call
            // setDataSource without resetting first.
            mediaPlayer.reset();
            currentPath = null;
        }
    }
}
