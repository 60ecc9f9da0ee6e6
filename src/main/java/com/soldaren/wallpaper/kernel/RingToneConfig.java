/*
 * Supplies the ringtone home path as DirManager's external cache directory for RINGTONE, looked up
 * again on every call.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.moudle.MRingToneConfig;

public class RingToneConfig extends MRingToneConfig {
    @Override
    public String getRingHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE);
    }
}
