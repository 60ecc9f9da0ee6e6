package com.soldaren.commonres.utils;

import com.soldaren.common.utils.DownloadSoUtils;

/**
 * The one download of the LanSong video SDK's native libraries, shared by the pages that need
 * them, so a second page joins a running download instead of starting another.
 */
public enum LanSongSoDown {
    Ins;

    /** The running or finished download; null until first started. */
    public DownloadSoUtils mDownloadSoUtil;

    /** True while a page is waiting on the download. */
    public boolean isDownloading;
}
