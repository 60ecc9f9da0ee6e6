package com.soldaren.videodesk.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the video desk home page's selected tab across view recreation.
 */
public class HomeViewModel extends ViewModel {
    /**
     * Index of the selected tab; 0 (the live wallpaper tab) at first.
     */
    public int currentPage;
}
