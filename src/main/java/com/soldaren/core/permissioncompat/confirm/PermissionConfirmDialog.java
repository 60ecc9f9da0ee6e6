/*
 * Asks the user whether they have turned on the permission identified by an int type, and records
 * the answer. onCreate inflates the layout, colours the permission name inside the tip text and
 * wires both buttons to onClick. onClick closes the dialog and stores true or false through
 * PermissionConfirmManager's singleton. Back presses and outside touches cannot close it, so the
 * buttons are the way out.
 */
package com.soldaren.core.permissioncompat.confirm;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.soldaren.core.permissioncompat.Permissions;
import com.soldaren.core.permissioncompat.R;

public class PermissionConfirmDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Passed to Permissions.getPermissionName for the tip text and used as the key when the answer
     * is saved.
     */
    private int permissionType;

    public PermissionConfirmDialog(@NonNull Context context, int permissionType) {
        super(context, R.style.PermissionCompat_Theme_Dialog);
        this.permissionType = permissionType;
    }

    @Override
    public void onClick(View view) {
        // The dialog is cancelled before the result is stored, so it is already gone even if
        // saving throws.
        cancel();
        // Only the unopened button stores false; any other view routed here, in practice the
        // opened button, stores true.
        if (view.getId() == R.id.unopened) {
            // 用户选择未开启权限
            PermissionConfirmManager.getInstance(getContext().getApplicationContext()).savePermissionConfirmResult(permissionType, false);
        } else {
            // 用户确认已开启, 可以查询
            PermissionConfirmManager.getInstance(getContext().getApplicationContext()).savePermissionConfirmResult(permissionType, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissioncompat_dialog_permission_confirm);

        TextView tip = findViewById(R.id.confirmTip);
        if (tip != null) {
            // PermissionType 显示需要颜色
            String text = getContext().getResources().getString(R.string.permissioncompat_permission_confirm_tip);
            String permission = Permissions.getPermissionName(permissionType);
            String format = String.format(text, permission);
            // indexOf finds the first occurrence, so if the tip template already contains the
            // permission name before the placeholder, that earlier copy is the one coloured.
            int start = format.indexOf(permission);
            SpannableStringBuilder builder = new SpannableStringBuilder(format);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#3dcc79"));
            builder.setSpan(span, start, start + permission.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tip.setText(builder);
        }

        View opened = findViewById(R.id.opened);
        View unopened = findViewById(R.id.unopened);
        if (opened != null) {
            opened.setOnClickListener(this);
        }
        if (unopened != null) {
            unopened.setOnClickListener(this);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        // Ignores the argument and always passes false, so no caller can make the dialog
        // cancelable by the back key.
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Likewise always false, so touching outside the dialog never closes it.
        super.setCanceledOnTouchOutside(false);
    }
}
