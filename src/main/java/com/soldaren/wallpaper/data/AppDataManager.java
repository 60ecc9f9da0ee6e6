/*
 * Builds a DataManager as a java.lang.reflect.Proxy whose every call lands in invoke, which
 * forwards it to the held ApiService or PreferencesHelper depending on which of those two
 * interfaces declares the called method. A method declared anywhere else throws
 * IllegalStateException, so the service and preferences objects do all the actual work.
 */
package com.soldaren.wallpaper.data;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.sp.PreferencesHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppDataManager  implements InvocationHandler {
    private ApiService apiService = null;
    private PreferencesHelper preferencesHelper = null;

    private AppDataManager(ApiService apiService, PreferencesHelper preferencesHelper) {
        this.apiService = apiService;
        this.preferencesHelper = preferencesHelper;
    }

    /**
     * Only way to build one, as the constructor is private; callers receive the proxy typed as
     * DataManager, not this handler.
     */
    public static DataManager create(@NonNull ApiService apiService, @NonNull PreferencesHelper preferencesHelper) {
        AppDataManager dataManager = new AppDataManager(apiService, preferencesHelper);

        Class[] interfaces = {DataManager.class};
        return (DataManager)Proxy.newProxyInstance(
                AppDataManager.class.getClassLoader(), interfaces, dataManager);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?> returnClass = method.getDeclaringClass();

        // Dispatch is by exact declaring interface, compared with ==, and the args array is handed
        // unchanged to the matching target.
        if (ApiService.class == returnClass) {
            return method.invoke(apiService, args);
        } else if (PreferencesHelper.class == method.getDeclaringClass()) {
            return method.invoke(preferencesHelper, args);
        } else {
            throw new IllegalStateException("Method implementation class not found");
        }
    }
}
