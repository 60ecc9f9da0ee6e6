/*
 * Lazily creates, initialises and caches one instance of each feature manager, handing them out
 * through static getters and tearing them all down together. Each getter first reports, through
 * DDLog and a MODMGR_ERROR statistics event, any call made off the main thread. It then builds the
 * implementation on first use, calls init() through registerModule and records it in the shared
 * modules list. releaseAll() calls release() on every recorded module in registration order, then
 * empties the list and nulls every cached field, so the next getter call creates a fresh instance.
 * No locking is used.
 */
package com.soldaren.core.modulemgr;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.mod.ad.AdMgrImpl;
import com.soldaren.mod.ad.IAdMgr;
import com.soldaren.mod.category.CategoryMgrImpl;
import com.soldaren.mod.category.ICategoryMgr;
import com.soldaren.mod.list.ITopListMgr;
import com.soldaren.mod.list.TopListMgrImpl;
import com.soldaren.mod.search.ISearchMgr;
import com.soldaren.mod.search.SearchMgrImpl;
import com.soldaren.mod.userinfo.IUserInfoMgr;
import com.soldaren.mod.userinfo.UserInfoMgrImpl;
import com.soldaren.mod.userlist.IUserListMgr;
import com.soldaren.mod.userlist.UserRingListMgrImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class ModMgr {
    private static final String TAG = "ModMgr";
    /**
     * Modules in the order they were first requested; releaseAll() walks this list, so only
     * instances passed through registerModule() get their release() called.
     */
    private static LinkedList<IModuleBase> modules = new LinkedList<>();
    /**
     * Set by releaseAll() and never reset, so each off-thread report shows whether a release has
     * ever happened, including for calls that recreate a manager afterwards.
     */
    private static boolean released = false;

    private static IUserListMgr userListMgr = null;
    private static IAdMgr adMgr = null;
    private static ICategoryMgr categoryMgr = null;
	private static ISearchMgr searchMgr = null;
    private static ITopListMgr topListMgr = null;
    private static IUserInfoMgr userInfoMgr = null;

    private ModMgr() {

    }

    /**
     * init() runs before the module is listed, so a module is queued for release only once its
     * init() has returned normally.
     */
    private static void registerModule(IModuleBase moduleBase) {
        moduleBase.init();
        modules.add(moduleBase);
    }

    public static IAdMgr getAdMgr() {
        // An off-main-thread call is only logged and counted with the release flag and method
        // name; the manager is still created and returned on the calling thread.
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getAdMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getAdMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        // releaseAll() resets these fields, so after it runs this builds and registers a new
        // instance.
        if (adMgr == null) {
            adMgr = new AdMgrImpl();
            registerModule(adMgr);
        }
        return adMgr;
    }


    public static ICategoryMgr getCategoryMgr() {
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getCategoryMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getCategoryMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        // Same lazy pattern as getAdMgr: create, init through registerModule, then return the
        // cached instance until releaseAll() nulls it.
        if (categoryMgr == null) {
            categoryMgr = new CategoryMgrImpl();
            registerModule(categoryMgr);
        }
        return categoryMgr;
    }

    public static ISearchMgr getSearchMgr() {
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getSearchMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getSearchMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        if (searchMgr == null) {
            searchMgr = new SearchMgrImpl();
            registerModule(searchMgr);
        }
        return searchMgr;
    }


    public static ITopListMgr getTopListMgr() {
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getTopListMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getTopListMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        // Each getter owns exactly one field here, so a new manager type needs its own field,
        // getter and reset line in releaseAll().
        if (topListMgr == null) {
            topListMgr = new TopListMgrImpl();
            registerModule(topListMgr);
        }
        return topListMgr;
    }

    public static IUserInfoMgr getUserInfoMgr() {
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getUserInfoMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getUserInfoMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        if (userInfoMgr == null) {
            userInfoMgr = new UserInfoMgrImpl();
            registerModule(userInfoMgr);
        }
        return userInfoMgr;
    }

    public static IUserListMgr getUserListMgr() {
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "getUserListMgr");

            HashMap<String, String> map = new HashMap<>();
            map.put("release", released ? "true" : "false");
            map.put("method", "getUserListMgr");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        if (userListMgr == null) {
            userListMgr = new UserRingListMgrImpl();
            registerModule(userListMgr);
        }
        return userListMgr;
    }

    public static void releaseAll() {
        // The flag is set before the thread check, so this call's own report, and every later
        // getter report, carries release as true.
        released = true;
        if (Thread.currentThread().getId() != App.getMainThreadID()) {
            DDLog.e(TAG, "releaseAll");
            HashMap<String, String> map = new HashMap<>();
            map.put("release", "true");
            map.put("method", "releaseAll");
            StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
        }

        // 逐个 release() 各个 MgrImpl，单个模块出错不影响其他模块
        DDLog.d(TAG, "release module num:" + modules.size());
        Iterator<IModuleBase> i = modules.iterator();
        while(i.hasNext()){
            try {
                i.next().release();
            } catch (Throwable e) {

            }
        }
        // Clearing the list and nulling every field afterwards makes a later getter build and
        // register a new instance rather than return a released one; modules whose release() threw
        // are dropped as well.
        modules.clear();
        userListMgr = null;
        adMgr = null;
        categoryMgr = null;
        searchMgr = null;
        topListMgr = null;
        userInfoMgr = null;
    }
}
