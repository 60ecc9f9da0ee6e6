package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;

public class RingToneConfig implements IDDListFragmentConfig {
    @Override
    public String getRingHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE);
    }
}
