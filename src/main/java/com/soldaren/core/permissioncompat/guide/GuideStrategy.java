package com.soldaren.core.permissioncompat.guide;

import android.content.Context;

/**
 * One way of showing the permission guide (its own activity, a floating window or a toast).
 */
interface GuideStrategy {
    void init(Context context);

    void show(GuideUiConfig config);

    void dismiss();

    void release();
}
