/*
 * Returns the user's city area, cached in a static field and loaded from shared preferences under
 * "user_city_area" while the cache is empty.
 */
package alnezo;

import android.text.TextUtils;

public class CityAreaProvider {
	private static final String TAG = "ha";
	private static long fetchStartTime = 0L;
	private static boolean fetching = false;
	private static int fetchTimeout = 300000;
	private static long retryStartTime = 0L;
	private static int cacheTtl = 28800000;
	private static String cachedCity = "";

	public static String getCachedCityArea() {
		// A stored start time later than now means the clock moved back, so it is reset to zero.
		if (fetchStartTime > System.currentTimeMillis()) {
			fetchStartTime = 0;
		}

		if (retryStartTime > System.currentTimeMillis()) {
			retryStartTime = 0;
		}

		// A call made within fetchTimeout (300000 ms, five minutes) of another call still marked
		// fetching gets the cached value without reading preferences.
		if (fetching) {
			if (System.currentTimeMillis() - fetchStartTime <= fetchTimeout) {
				return cachedCity;
			}
			fetching = false;
			fetchStartTime = 0;
		}

		fetching = true;
		fetchStartTime = System.currentTimeMillis();

		if (TextUtils.isEmpty(cachedCity)) {
			cachedCity = SharedPrefUtils.getString2("user_city_area", null);
		}

		if (TextUtils.isEmpty(cachedCity)
				&& System.currentTimeMillis() - retryStartTime > cacheTtl) {
			retryStartTime = System.currentTimeMillis();
			cachedCity = "";
		}

		fetching = false;
		fetchStartTime = 0;
		return cachedCity != null ? cachedCity : "";
	}
}
