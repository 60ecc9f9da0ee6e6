package com.soldaren.common.skin.handler;

import android.view.View;

import com.soldaren.common.skin.SkinData;

/**
 * Applies one kind of skin resource, named by skinConfigName in the skin's config, to a view.
 */
public interface ISkinHandler {
    void handle(View view, SkinData skinData, String skinConfigName);
}
