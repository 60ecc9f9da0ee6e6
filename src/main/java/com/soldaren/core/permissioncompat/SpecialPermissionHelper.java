package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.os.Build;

import com.soldaren.core.permissioncompat.auto.model.PermissionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The special permissions the call show needs on this device, most important first. The
 * notification listener is asked for only when the app registered one, and the floating window
 * only from Android M.
 */
class SpecialPermissionHelper {
    private static final SpecialPermissionHelper instance = new SpecialPermissionHelper();

    static SpecialPermissionHelper getInstance() {
        return instance;
    }

    /** Starts reading the ROM's list off the main thread. */
    void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionListManager.getInstance().preload(context);
            }
        }, "special-permission-preload").start();
    }

    List<PermissionBean> getSpecialPermissionList(Context context) {
        List<PermissionBean> list = PermissionListManager.getInstance().getPermissionList(context);
        if (list == null) {
            return null;
        }
        List<PermissionBean> result = new ArrayList<>(list);
        Iterator<PermissionBean> it = result.iterator();
        while (it.hasNext()) {
            PermissionBean bean = it.next();
            if (bean.getType() == 2 && PermissionCompat.getInstance().getNotificationListenerServiceClass() == null) {
                it.remove();
            } else if (bean.getType() == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                it.remove();
            }
        }
        Collections.sort(result, new Comparator<PermissionBean>() {
            @Override
            public int compare(PermissionBean a, PermissionBean b) {
                return Integer.compare(b.getPriority(), a.getPriority());
            }
        });
        return result;
    }
}
