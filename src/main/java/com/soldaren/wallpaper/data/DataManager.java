package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.sp.PreferencesHelper;

/**
 * Single facade over the server API and the app preferences, implemented only through the proxy
 * built by AppDataManager.create.
 */
public interface DataManager extends ApiService, PreferencesHelper {
}
