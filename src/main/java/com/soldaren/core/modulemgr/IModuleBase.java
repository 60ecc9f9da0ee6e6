package com.soldaren.core.modulemgr;

/**
 * A module ModMgr creates on first use: init() runs once before it is handed out, release() once
 * when the app exits (ModMgr.releaseAll).
 */
public interface IModuleBase {
    void init();

    void release();
}
