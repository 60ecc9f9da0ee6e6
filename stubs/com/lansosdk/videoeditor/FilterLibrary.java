// Stand-in for LanSoSDK (not served here): the filter names; a filter object only records the choice (nothing renders it).
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.LanSongFilter;

public class FilterLibrary {
    public enum FilterType {
        NONE, BEAUTIFUL, AMARO, RISE, HUDSON, XPROII, SIERRA, LOMOFI, EARLYBIRD, SUTRO, TOASTER, BRANNAN,
        INKWELL, WALDEN, HEFE, VALENCIA, NASHVILLE, IF1977, LORDKELVIN, VIGNETTE, HAZE, PINCH_DISTORTION,
        STRETCH_DISTORTION, BULGE_DISTORTION, LanSongBLUR, SWIRL, POSTERIZE, SEPIA, HIGHLIGHT_SHADOW,
        MONOCHROME, HUE, GAMMA, FALSE_COLOR, LEVELS_FILTER_MIN, LOOKUP_AMATORKA, CGA_COLORSPACE, HALFTONE,
        GRAYSCALE, CONTRAST, EMBOSS, THREE_X_THREE_CONVOLUTION, LAPLACIAN, TOON;

        public String getName() {
            return name();
        }
    }

    /** Null for no filter (null or NONE). */
    public static LanSongFilter getFilterObject(Context context, FilterType type) {
        if (type == null || type == FilterType.NONE) {
            return null;
        }
        return new LanSongFilter(type.getName());
    }
}
