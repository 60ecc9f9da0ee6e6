package com.soldaren.mod.category;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;

/**
 * Fetches the category list from the server in the background when the module starts and holds
 * the reply until the app exits.
 */
public class CategoryMgrImpl implements ICategoryMgr {
    private static final String TAG = "CategoryMgrImpl";
    private volatile byte[] categoryData;

    @Override
    public void init() {
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                categoryData = HttpRequest.httpGetCategoryList();
                DDLog.d(TAG, "category list " + (categoryData == null ? "not loaded" : "loaded"));
            }
        });
    }

    @Override
    public void release() {
        categoryData = null;
    }
}
