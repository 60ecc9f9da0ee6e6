/*
 * Entry point for showing and hiding the permission guide. Each show releases the previous
 * strategy, asks GuideStrategyFactory for a new one based on current permissions, inits it with
 * the context, and shows the config. dismiss hides the guide but keeps the strategy; release drops
 * it.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.graphics.Rect;

public class PermissionGuideCompat {
    private GuideStrategy strategy;

    private void initStrategy(Context context) {
        strategy = GuideStrategyFactory.createStrategy(context);
        strategy.init(context);
    }

    public void dismiss() {
        if (strategy != null) {
            strategy.dismiss();
        }
    }

    public void release() {
        if (strategy != null) {
            strategy.release();
        }
        strategy = null;
    }

    public void show(Context context, Rect rect, int type) {
        release();
        initStrategy(context);
        show(context, new GuideUiConfig().setRect(rect).setType(type));
    }

    public void show(Context context, GuideUiConfig config) {
        release();
        initStrategy(context);
        if (strategy != null) {
            strategy.show(config);
        }
    }
}
