// Stand-in for Umeng share (not served here): an animated emoji to share (file or url).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji extends BaseMediaObject {
    private File file;

    public UMEmoji(Context context, String url) {
        this.url = url;
    }

    public UMEmoji(Context context, File file) {
        this.file = file;
    }
}
