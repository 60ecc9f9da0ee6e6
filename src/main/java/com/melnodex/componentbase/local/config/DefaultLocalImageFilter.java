package com.melnodex.componentbase.local.config;

import java.util.Locale;

/**
 * The image filter used when none is set: leaves out (returns true for) files that are not
 * jpg, jpeg, png, webp or bmp pictures, and files inside hidden folders.
 */
class DefaultLocalImageFilter {

    static LocalDataConfig.ImageFilter create() {
        return imagePath -> {
            if (imagePath == null || imagePath.contains("/.")) {
                return true;
            }
            String path = imagePath.toLowerCase(Locale.US);
            return !(path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                    || path.endsWith(".webp") || path.endsWith(".bmp"));
        };
    }
}
