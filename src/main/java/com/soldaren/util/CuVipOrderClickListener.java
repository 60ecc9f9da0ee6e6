/*
 * Confirm action of the cu free-order dialog: it shows the wait dialog, then orders through
 * orderCuCailing, whose request callbacks dismiss it.
 */
package com.soldaren.util;

import android.content.DialogInterface;

class CuVipOrderClickListener implements DialogInterface.OnClickListener {
    final CuCailingCheckHandler handler;

    CuVipOrderClickListener(CuCailingCheckHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.owner.showWaitDialog("请稍候...");
        handler.owner.orderCuCailing(handler.data, handler.from, handler.phone, false);
        dialog.dismiss();
    }
}
