/*
 * Builds and caches one shared FilterList that pairs display labels with FilterType constants.
 * getFilterList creates it lazily on first use. showAllFilter builds a fresh list each time it is
 * called and replaces the static reference, so lists returned earlier keep their own contents.
 * FilterType is written unqualified because it is a nested type inherited from FilterLibrary.
 * Callers that only need the list should use getFilterList, which avoids rebuilding it.
 */
package com.soldaren.template.ui.aetemp;

import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.FilterList;

/***
 * 所有滤镜的列表显示。
 */
public class WPFilterLibrary extends FilterLibrary {

    /**
     * Static and shared by all callers; null until getFilterList or showAllFilter first runs.
     */
    private static FilterList filterList;

    public static FilterList getFilterList() {
        // The null check means repeated getFilterList calls build the list once, unless
        // showAllFilter is called directly in between.
        if (filterList == null) {
            showAllFilter();
        }
        return filterList;
    }

    public static void showAllFilter() {

        // Entries are added in the order below, each label passed exactly as written; the first
        // entry maps to FilterType.NONE.
        filterList = new FilterList();
        filterList.addFilter("无", FilterType.NONE);
        filterList.addFilter("美颜",FilterType.BEAUTIFUL);
        filterList.addFilter("1AMARO", FilterType.AMARO);
        filterList.addFilter("2RISE", FilterType.RISE);
        filterList.addFilter("3HUDSON", FilterType.HUDSON);
        filterList.addFilter("4XPROII", FilterType.XPROII);
        filterList.addFilter("5SIERRA", FilterType.SIERRA);
        filterList.addFilter("6LOMOFI", FilterType.LOMOFI);
        filterList.addFilter("7EARLYBIRD", FilterType.EARLYBIRD);
        filterList.addFilter("8SUTRO", FilterType.SUTRO);
        filterList.addFilter("9TOASTER", FilterType.TOASTER);
        filterList.addFilter("10BRANNAN", FilterType.BRANNAN);
        filterList.addFilter("11INKWELL", FilterType.INKWELL);
        filterList.addFilter("12WALDEN", FilterType.WALDEN);
        filterList.addFilter("13HEFE", FilterType.HEFE);
        filterList.addFilter("14VALENCIA", FilterType.VALENCIA);
        filterList.addFilter("15NASHVILLE", FilterType.NASHVILLE);
        filterList.addFilter("16if1977", FilterType.IF1977);
        filterList.addFilter("17LORDKELVIN", FilterType.LORDKELVIN);
        filterList.addFilter("Vignette加轮廓", FilterType.VIGNETTE);
        filterList.addFilter("Haze加减雾", FilterType.HAZE);

        // From here the labels name the effect type directly, several with a Chinese description
        // appended, instead of the numbered style used above.
        filterList.addFilter("PINCH_DISTORTION", FilterType.PINCH_DISTORTION);
        filterList.addFilter("STRETCH_DISTORTION", FilterType.STRETCH_DISTORTION);
        filterList.addFilter("Bulge Distortion凸凹调节", FilterType.BULGE_DISTORTION);
        filterList.addFilter("高斯模糊", FilterType.LanSongBLUR);
        filterList.addFilter("Swirl旋涡", FilterType.SWIRL);
        filterList.addFilter("Posterize色调分离", FilterType.POSTERIZE);
        filterList.addFilter("Sepia复古", FilterType.SEPIA);
        filterList.addFilter("Highlight Shadow阴影高亮", FilterType.HIGHLIGHT_SHADOW);
        filterList.addFilter("Monochrome单色", FilterType.MONOCHROME);
        filterList.addFilter("Hue色调", FilterType.HUE);
        filterList.addFilter("Gamma伽玛", FilterType.GAMMA);
        filterList.addFilter("False Color", FilterType.FALSE_COLOR);
        filterList.addFilter("Levels Min (Mid Adjust)暗色调节", FilterType.LEVELS_FILTER_MIN);
        filterList.addFilter("Lookup (Amatorka)查找表", FilterType.LOOKUP_AMATORKA);
        filterList.addFilter("CGA Color Space", FilterType.CGA_COLORSPACE);
        filterList.addFilter("Halftone棉麻", FilterType.HALFTONE);
        filterList.addFilter("Grayscale灰度", FilterType.GRAYSCALE);
        filterList.addFilter("Contrast对比度", FilterType.CONTRAST);
        filterList.addFilter("EMBOSS粗麻", FilterType.EMBOSS);
        filterList.addFilter("3x3转换", FilterType.THREE_X_THREE_CONVOLUTION);
        filterList.addFilter("Laplacian浮雕", FilterType.LAPLACIAN);
        filterList.addFilter("Toon", FilterType.TOON);
    }
}
