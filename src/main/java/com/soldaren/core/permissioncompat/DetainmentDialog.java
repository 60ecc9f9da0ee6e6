/*
 * Non-cancellable dialog that tells the user how many permissions are still off, drawing that
 * count in orange inside a localized tip, and offers leave and stay buttons. Leave calls the
 * optional listener and then cancels the dialog, while stay only cancels it.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

class DetainmentDialog extends AlertDialog {

    public interface OnLeaveButtonClickListener {
        public void onLeaveButtonClicked();
    }

    /**
     * Count shown in the tip; it is turned into a string both to fill the template and to locate
     * the coloured span.
     */
    private int permissionCount;
    private OnLeaveButtonClickListener leaveListener;

    protected DetainmentDialog(@NonNull Context context, int permissionCount, OnLeaveButtonClickListener listener) {
        super(context, R.style.PermissionCompat_Theme_Dialog);
        this.permissionCount = permissionCount;
        this.leaveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissioncompat_dialog_detainment);

        // Neither outside touches nor the back key close the dialog, so it ends only through one
        // of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String tip = String.format(getContext().getString(R.string.permissioncompat_permission_detainment_tip), String.valueOf(permissionCount));
        // indexOf finds the first occurrence of the count text: for a count of 12 inserted at
        // index 5, the span covers characters 5 and 6; if the template's fixed text holds the same
        // digits earlier, that earlier match is the one coloured.
        int spanStartPos = tip.indexOf(String.valueOf(permissionCount));
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F97C21")), spanStartPos, spanStartPos + String.valueOf(permissionCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tipView = findViewById(R.id.detainmentTip);
        // Missing views are skipped, so a layout lacking the tip or a button still opens without a
        // crash.
        if (tipView != null) {
            tipView.setText(builder);
        }

        View leaveButton = findViewById(R.id.leaveButton);
        if (leaveButton != null) {
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the dialog is cancelled either way, after the
                    // callback has run.
                    if(DetainmentDialog.this.leaveListener != null) {
                        DetainmentDialog.this.leaveListener.onLeaveButtonClicked();
                    }
                    DetainmentDialog.this.cancel();
                }
            });
        }

        View stayButton = findViewById(R.id.stayButton);
        if (stayButton != null) {
            stayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Staying only closes the dialog; no callback reports this choice.
                    DetainmentDialog.this.cancel();
                }
            });
        }
    }
}
