/*
 * Receives parameter broadcasts for one wallpaper engine and applies them: sound off, sound on or
 * a keep-ratio change. Each case sets the engine's flag, has its delegate apply it, then saves the
 * params.
 */
package com.soldaren.wallpaper.video.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.wallpaper.kernel.Constant;

public class LiveWallpaperMessageReceiver extends BroadcastReceiver {

    private LiveWallpaperService.WallpaperEngine engine;
    public LiveWallpaperMessageReceiver(LiveWallpaperService.WallpaperEngine engine) {
        super();
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (engine == null) {
            return;
        }
        // A missing action extra gives -1, which matches no case, so the broadcast is ignored.
        int action = intent.getIntExtra("action", -1);
        switch (action) {
            case Constant.COMPATIBILITY_V2_ACTION_VOICE_SILENCE:
                engine.setVoiceEnabled(false);
                engine.applyVoiceState();
                engine.saveParams();
            break;
            case Constant.COMPATIBILITY_V2_ACTION_VOICE_NORMAL:
                engine.setVoiceEnabled(true);
                engine.applyVoiceState();
                engine.saveParams();
            break;
            case Constant.COMPATIBILITY_V2_ACTION_CHANGE_VIDEO_RATIO:
                // A missing video_ratio extra reads as false, so the ratio is not kept.
                boolean keep = intent.getBooleanExtra("video_ratio", false);
                engine.setKeepVideoRatio(keep);
                engine.applyVideoRatio();
                engine.saveParams();
                break;
        }
    }
}
