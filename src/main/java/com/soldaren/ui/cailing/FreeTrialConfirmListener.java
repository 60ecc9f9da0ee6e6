/*
 * Click handler for the ct free-trial offer. It closes any open confirm dialog and records a
 * "think" click event. It sets the dialog's free-trial flag and stores it as App parameter ctfree.
 * It then appends the (首月免费) marker to the open tips unless the text already contains it.
 */
package com.soldaren.ui.cailing;

import android.view.View;

import com.soldaren.App;

class FreeTrialConfirmListener implements View.OnClickListener {
    final MelnodexVipDialog dialog;
    FreeTrialConfirmListener(MelnodexVipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.confirmDialog != null) {
            dialog.confirmDialog.dismiss();
        }
        dialog.reportClickEvent("think");
        dialog.ctFreeTrial = true;
        App.setPara("ctfree", dialog.ctFreeTrial);
        String openTips = dialog.openTipsView.getText().toString();
        if (!openTips.contains("首月免费")) {
            openTips = new StringBuilder().append(openTips).append("(首月免费)").toString();
            dialog.openTipsView.setText(openTips);
        }
    }
}
