/*
 * Reports one ad event to the data manager, but only when AdManager has ad stats switched on. The
 * view is identified by its hashCode as a string, or "-1" when none is given. The request is
 * queued without this code reading its response.
 */
package com.soldaren.wallpaper.ad.utils;

import android.view.View;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class Utils {
    public static void logAdStat(EAdSource source, String slotId, View sourceView, String action, String acquireAdAction, String ext) {
        if (!AdManager.getInstance().isSendAdStat()) {
            return;
        }
        String sourceValue = source.getSource();
        String viewId = ConvertUtils.convertToString(sourceView == null ? "-1" : sourceView.hashCode(), "-1");
        AppDepend.Ins.provideDataManager().logAdStat(sourceValue, slotId, viewId, action, acquireAdAction, ext)
                .enqueue(null);
    }
}
