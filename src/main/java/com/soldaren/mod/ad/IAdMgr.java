package com.soldaren.mod.ad;

import com.soldaren.core.modulemgr.IModuleBase;

/**
 * The ringtone module's ads: its banner ads and the family's apps wall.
 */
public interface IAdMgr extends IModuleBase {
}
