/*
 * Builds input dialogs for re-inviting a user into a group and for renaming a group, and sends the
 * typed text to the backend service reached through App.getConfig().config(). Both dialogs write
 * each edit, trimmed, into the shared inputText field, and the confirm button reads it after
 * dismissing the dialog. The rename path enqueues an HTTP call and reports the outcome with a
 * toast, or with an alert dialog when the server rejects the request.
 */
package com.soldaren.component.chat;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.tencent.qcloud.tim.uikit.R;

public class ChatHelper {

    /**
     * Last trimmed text typed into either dialog of this instance; it stays null until the user
     * types, and it keeps its value from an earlier dialog on the same instance.
     */
    private String inputText;

    private void updateGroupName2(Activity activity, String circlesId, String name) {
        App.getConfig().config().updateGroupName(circlesId, name).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                // Success only means the request was accepted; the toast says the name changes
                // after it passes review.
                if (response.isSucceed()) {
                    ToastUtils.showLong("新的圈子名称已提交，审核通过将自动更改");
                } else if (!ActivityUtils.isDestroy(activity)) {
                    new DDAlertDialog.Builder(activity)
                            .setTitle("修改失败！")
                            .setMessage(response.getPrompt())
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setLeftButton("知道了", null)
                            .show();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                // Transport-level failures show the message as a short toast with no dialog.
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * 重新邀请加入群
     */
    public void inviteJoinGroup(final Activity activity, final String groupId, final int circlesId, final int circlesType, String name) {
        new DDAlertDialog.Builder(activity)
                .setMessage(String.format("确认要重新邀请“%s”加入圈子吗？", name))
                .setEditText("给朋友留言", new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Stored on every change, so the value at confirm time is whatever was
                        // last typed, trimmed; text made only of spaces becomes "".
                        inputText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("发送", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // The dialog closes before the request is sent; nothing here waits for or
                        // reports the result of the invite call.
                        dialog.dismiss();
                        App.getConfig().config().inviteJoinGroup(groupId, circlesId, inputText, circlesType);
                    }
                })
                .show();
    }

    /**
     * 修改群名字
     */
    public void modifyGroupName(final Activity activity, String groupId) {
        new DDAlertDialog.Builder(activity)
                .setTitle("修改圈子名称")
                .setEditText("每15天可以修改一次，请谨慎修改哦~", new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Same shared field as the invite dialog, so a name is only sent if it was
                        // typed here or earlier on this instance.
                        inputText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // groupId is passed in the parameter named circlesId, and the name may be
                        // null if nothing was typed.
                        updateGroupName2(activity, groupId, inputText);
                    }
                })
                .show();
    }
}
