/*
 * Click handler running the same steps as the confirm listener. It closes any open confirm dialog,
 * records a "think" event, sets and stores the ctfree flag, and adds the (首月免费) marker to the open
 * tips at most once.
 */
package com.soldaren.ui.cailing;

import android.view.View;

import com.soldaren.App;

class FreeTrialThinkListener implements View.OnClickListener {
    final MelnodexVipDialog dialog;
    FreeTrialThinkListener(MelnodexVipDialog dialog) {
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
