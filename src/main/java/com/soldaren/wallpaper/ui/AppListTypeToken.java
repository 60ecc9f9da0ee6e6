package com.soldaren.wallpaper.ui;

import com.google.gson.reflect.TypeToken;
import com.soldaren.wallpaper.model.AppData;

import java.util.List;

/**
 * Gson type of the recommended-app list that RecommendFragment reads from the app wall.
 */
class AppListTypeToken extends TypeToken<List<AppData>> {
}
