package com.soldaren.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.soldaren.videoplayer.listener.OnStateChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The player view as the video frame and lock screen pages use it: a local file plays once its
 * surface is there, and pause stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZVideoViewTest {
    private final List<Integer> states = new ArrayList<>();
    private ZVideoView videoView;
    private String path;

    @Before
    public void setUp() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new ZVideoView(activity);
        activity.setContentView(videoView);
        videoView.setVideoPath(path);
        videoView.addOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                states.add(playState);
            }
        });
    }

    /** The texture view reports its surface, as the window does once it is drawn. */
    private void surfaceReady() {
        ViewGroup container = (ViewGroup) videoView.getChildAt(0);
        TextureView texture = (TextureView) container.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsLocalFileAndPauses() {
        videoView.start();
        surfaceReady();

        assertTrue(videoView.isPlaying());
        assertEquals(5000, videoView.getDuration());

        videoView.pause();
        assertFalse(videoView.isPlaying());
        assertTrue(videoView.isPaused());
        // loading, prepared, paused
        assertEquals(List.of(2, 3, 5), states);

        videoView.restart();
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void startBeforeThePathPlaysOnceThePathIsSet() {
        videoView.setVideoPath(null);
        videoView.start();
        surfaceReady();
        videoView.setVideoPath(path);
        videoView.start();
        surfaceReady();

        assertEquals(1, ((ViewGroup) videoView.getChildAt(0)).getChildCount());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void pauseWhileLoadingKeepsItFromStarting() {
        videoView.start();
        videoView.pause();
        surfaceReady();

        // prepared but held at the first frame, as the video frame page shows it
        assertTrue(states.contains(3));
        assertFalse(videoView.isPlaying());
    }
}
