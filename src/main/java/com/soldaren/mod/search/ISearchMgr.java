package com.soldaren.mod.search;

import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

public interface ISearchMgr extends IModuleBase {
    boolean isHotWordsReady();

    /** The hot search words, or null while they are not loaded. */
    ArrayList<HotKeywordData> getHotKeyWords();
}
