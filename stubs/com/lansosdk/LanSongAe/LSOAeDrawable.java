// Stand-in for LanSoSDK (not served here): an After Effects animation loaded from its json, with the app's replacement texts, images and font recorded (nothing renders it).
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class LSOAeDrawable {
    private final String jsonPath;
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private String fontFilePath;

    public LSOAeDrawable(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setFontFilePath(String path) {
        fontFilePath = path;
    }

    public void updateTextWithJsonText(String jsonText, String newText) {
        texts.put(jsonText, newText);
    }

    public void updateBitmap(String imageId, Bitmap bitmap) {
        bitmaps.put(imageId, bitmap);
    }
}
