package com.soldaren.common.skin;

/**
 * Supplies the built-in (default) skin, whose config values are resource ids ("id#N") and colors.
 */
public interface ISkinDataFactory {
    SkinData getDefaultSkinData();
}
