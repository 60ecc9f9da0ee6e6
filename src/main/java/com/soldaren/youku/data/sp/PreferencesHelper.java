/*
 * Declares no methods; calls declared here would reach AppPreferencesHelper through
 * AppDataManager.
 */
package com.soldaren.youku.data.sp;

public interface PreferencesHelper {
}
