/*
 * Builds a DataManager as a dynamic proxy that forwards each call to one of two delegates, chosen
 * by which interface declares the called method. create is the only way to obtain one, since the
 * constructor is private.
 */
package com.soldaren.youku.data;

import androidx.annotation.NonNull;

import com.soldaren.youku.data.api.service.ApiService;
import com.soldaren.youku.data.sp.PreferencesHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppDataManager implements InvocationHandler {
    private ApiService apiService;
    private PreferencesHelper preferencesHelper;

    private AppDataManager(ApiService apiService, PreferencesHelper preferencesHelper) {
        this.apiService = apiService;
        this.preferencesHelper = preferencesHelper;
    }

    public static DataManager create(@NonNull ApiService apiService, @NonNull PreferencesHelper preferencesHelper) {
        AppDataManager dataManager = new AppDataManager(apiService, preferencesHelper);
        return (DataManager) Proxy.newProxyInstance(
                AppDataManager.class.getClassLoader(),
                new Class<?>[]{DataManager.class}, dataManager);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?> api = ApiService.class;
        // Methods declared on ApiService go to apiService and those on PreferencesHelper go to
        // preferencesHelper; anything else, including equals, hashCode and toString, which Proxy
        // also sends here, reaches the exception.
        if (api == method.getDeclaringClass()) {
            return method.invoke(apiService, args);
        }
        api = PreferencesHelper.class;
        if (api == method.getDeclaringClass()) {
            return method.invoke(preferencesHelper, args);
        }
        throw new IllegalStateException("Method implementation class not found");
    }

}
