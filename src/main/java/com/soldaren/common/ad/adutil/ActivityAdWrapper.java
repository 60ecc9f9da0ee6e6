/*
 * Wraps a Context without overriding anything, so every call goes to base.
 */
package com.soldaren.common.ad.adutil;

import android.content.Context;
import android.content.ContextWrapper;

public class ActivityAdWrapper extends ContextWrapper {
    public ActivityAdWrapper(Context base) {
        super(base);
    }
}
