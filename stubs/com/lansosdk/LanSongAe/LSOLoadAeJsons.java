// Stand-in for LanSoSDK (not served here): loads AE json files on a worker thread and reports one drawable per readable file on the main thread (an empty array if none could be read).
package com.lansosdk.LanSongAe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LSOLoadAeJsons {
    public interface OnLoadedListener {
        void onLoaded(LSOAeDrawable[] drawables);
    }

    public static void loadAsync(Context context, final String[] jsonPaths, final OnLoadedListener listener) {
        new Thread("LSOLoadAeJsons") {
            @Override
            public void run() {
                final List<LSOAeDrawable> loaded = new ArrayList<>();
                if (jsonPaths != null) {
                    for (String path : jsonPaths) {
                        if (path != null && new File(path).canRead()) {
                            loaded.add(new LSOAeDrawable(path));
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoaded(loaded.toArray(new LSOAeDrawable[0]));
                        }
                    }
                });
            }
        }.start();
    }
}
