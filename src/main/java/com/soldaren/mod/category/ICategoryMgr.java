package com.soldaren.mod.category;

import com.soldaren.core.modulemgr.IModuleBase;

/**
 * The ring categories (分类) of the ringtone server.
 */
public interface ICategoryMgr extends IModuleBase {
}
