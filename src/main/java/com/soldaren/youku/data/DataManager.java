/*
 * Merges the network and preferences contracts into the one type that AppDataManager's proxy
 * implements.
 */
package com.soldaren.youku.data;

import com.soldaren.youku.data.api.service.ApiService;
import com.soldaren.youku.data.sp.PreferencesHelper;

public interface DataManager extends ApiService, PreferencesHelper {
}
