package com.soldaren.mod.list;

import com.soldaren.base.bean.TopListData;
import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

public interface ITopListMgr extends IModuleBase {
    boolean isDataReady();

    /** The home page's lists, or null while they are not loaded. */
    ArrayList<TopListData> getTopListData();
}
