/*
 * Confirm action of the ct free-order dialog: it shows the wait dialog, then calls orderCtccVip
 * with isRingSetUnderVip false, whose callbacks dismiss it.
 */
package com.soldaren.util;

import android.content.DialogInterface;

class CtVipOrderClickListener implements DialogInterface.OnClickListener {
    final CtCailingCheckHandler handler;

    CtVipOrderClickListener(CtCailingCheckHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.owner.showWaitDialog("请稍候...");
        handler.owner.orderCtccVip(handler.data, handler.from, handler.phone, false);
        dialog.dismiss();
    }
}
