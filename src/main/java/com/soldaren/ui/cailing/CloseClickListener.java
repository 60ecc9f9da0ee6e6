/*
 * Click handler that closes any open confirm dialog, records a "close" analytics event through the
 * owning VIP dialog, then dismisses that dialog.
 */
package com.soldaren.ui.cailing;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final MelnodexVipDialog dialog;
    CloseClickListener(MelnodexVipDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (dialog.confirmDialog != null) {
            dialog.confirmDialog.dismiss();
        }
        dialog.reportClickEvent("close");
        dialog.dismiss();
    }
}
