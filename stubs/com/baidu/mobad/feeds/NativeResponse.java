// Stand-in for the Baidu ads SDK (not served here): one loaded native ad (none loads here).
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    int getMainPicWidth();

    int getMainPicHeight();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
