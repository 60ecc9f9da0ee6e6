/*
 * Shows a bottom dialog where the user types a comment on a post and sends it. A Builder holds the
 * post, a list id, a listener and the activity, and the dialog reads those fields when the user
 * sends. A tap on send passes through SendClickListener's checks: login, phone binding, the
 * interval since the last comment, empty text and repeated text. Only then does sendComment
 * dismiss the dialog, show a loading indicator and post the comment through the data manager. On
 * success it notifies the listener, broadcasts "event_comment_add" and stores the send time that
 * the interval check reads on the next tap.
 */
package com.soldaren.wallpaper.ui.community.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.KeyboardUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.json.JSONObject;

public class SendCommentDialog extends BaseDialog {
    private EditText commentInput;
    private TextView sendButton;
    private Builder builder = null;

    public SendCommentDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    // Dismisses the dialog when the keyboard is hidden and nothing has been typed.
    private boolean onKeyboardVisibilityChanged(boolean visible, int height) {
        // Only the hide event does anything here and returns true; a show event returns false
        // untouched.
        if (!visible) {
            EditText input = commentInput;
            // The text is trimmed, so input of only spaces counts as empty; the isShowing check
            // avoids dismissing a dialog that is already closed.
            if (input != null && StringUtils.isEmpty(input.getText().toString().trim()) && isShowing()) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    private void sendComment(String content) {
        // Each missing piece makes the call return silently, so a dialog built without setPostData
        // never sends anything.
        if (mActivity != null) {
            Builder currentBuilder = this.builder;
            if (currentBuilder != null) {
                PostData postData = currentBuilder.postData;
                if (postData != null) {
                    // The dialog is dismissed before the request goes out. On failure only a toast
                    // appears, and Builder.show creates a new dialog for any retry.
                    dismiss();
                    SimpleLoadingUtils.show(mActivity, "\u8bf7\u7a0d\u7b49");
                    // The comment type is always POST, and a post with no user sends -1 as the
                    // author id.
                    AppDepend.Ins.provideDataManager()
                            .reportComment(new JSONObject(), CommentList.COMMENT_TYPE.POST, postData.getId(),
                            postData.getUser() == null ? -1 : postData.getUser().getSuid(), content)
                            .enqueue(new HttpCallback<SendCommentResponseData_Temp>() {
                        @Override
                        public void onFail(String message, int code) {
                            SimpleLoadingUtils.dismiss();
                            // A server message wins; otherwise a fixed fallback toast is shown.
                            if (!StringUtils.isEmpty(message)) {
                                ToastUtils.showShort(message);
                            } else {
                                ToastUtils.showShort("\u8bc4\u8bba\u5931\u8d25");
                            }
                        }

                        @Override
                        public void onSuccess(ApiResponse<SendCommentResponseData_Temp> response) {
                            SimpleLoadingUtils.dismiss();
                            if (SendCommentDialog.this.builder != null && SendCommentDialog.this.builder.postData != null) {
                                PostData sentPost = SendCommentDialog.this.builder.postData;
                                int listId = SendCommentDialog.this.builder.listId;
                                if (SendCommentDialog.this.builder.listener != null) {
                                    SendCommentDialog.this.builder.listener.onSendComment(content, sentPost.getId());
                                }
                                // The event payload holds the comment type name, the post id and
                                // the listId given to setPostData, and subscribers must read these
                                // exact keys.
                                Bundle bundle = new Bundle();
                                bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.POST.name());
                                bundle.putInt("key_comment_id", sentPost.getId());
                                bundle.putInt("key_list_id", listId);
                                EventManager.getInstance().sendEvent("event_comment_add", bundle);
                                // The time is stored only on success, so a failed send does not
                                // start the waiting interval.
                                AppDepend.Ins.provideDataManager().setLastCommentTime(System.currentTimeMillis());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initListener() {
        // This uses sendButton, so it needs initView to have run first.
        sendButton.setOnClickListener(new SendClickListener());
        // The keyboard listener is registered on the host activity, not on the dialog window.
        KeyboardUtils.setVisibilityEventListener(mActivity, (visible, height) -> onKeyboardVisibilityChanged(visible, height));
    }

    @Override
    protected void initView() {
        commentInput = (EditText) findViewById(R.id.comment_et);
        sendButton = (TextView) findViewById(R.id.comment_send_tv);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT) make a full-width strip, and
        // gravity 80 (Gravity.BOTTOM) pins it to the bottom.
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        window.setGravity(80);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Mode 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard opens when the dialog appears.
        window.setSoftInputMode(4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_send_comment;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * The dialog keeps a reference to this Builder, so calls to setPostData or
     * setOnSendCommentListener made after create() still take effect at send time.
     */
    public static class Builder {
        int listId;
        PostData postData;
        OnSendCommentListener listener;
        Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public SendCommentDialog create() {
            return new SendCommentDialog(activity, this);
        }

        public Builder setOnSendCommentListener(OnSendCommentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPostData(PostData postData, int listId) {
            this.postData = postData;
            this.listId = listId;
            return this;
        }

        public void show() {
            // A focus-clearing event is broadcast first, and each call then builds and shows a new
            // dialog instance.
            EventManager.getInstance().sendEvent("event_clear_edit_text_focus");
            create().show();
        }
    }

    public interface OnSendCommentListener {
        void onSendComment(String content, int postId);
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // If any of these is null, the tap does nothing.
            if (SendCommentDialog.this.mActivity != null && SendCommentDialog.this.commentInput != null
                    && SendCommentDialog.this.builder != null && SendCommentDialog.this.builder.postData != null) {
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    // A user who is not logged in is sent to the login screen, and the send is
                    // dropped.
                    UserLoginActivity.start(SendCommentDialog.this.mActivity);
                    return;
                }
                // A true result from bindPhone stops the send; the work for the phone step happens
                // inside WallpaperLoginUtils.
                if (WallpaperLoginUtils.getInstance()
                        .bindPhone("phone_verify_comment_enable", SendCommentDialog.this.mActivity)) {
                    return;
                }
                // Enforce the server-configured minimum interval (seconds) between comments.
                long lastCommentTime = AppDepend.Ins.provideDataManager().getLastCommentTime();
                // The configured interval is in seconds, with 20 used when convertToInt falls
                // back. With that value, a comment sent 15000 ms ago gives 15000 < 20000, so a
                // config-driven toast appears instead of sending.
                if (System.currentTimeMillis() - lastCommentTime < ConvertUtils.convertToInt(ServerConfig.getInstance()
                        .getConfig("comment_interval"), 20) * 1000L) {
                    ToastUtils.showShort(ConvertUtils.convertToString(ServerConfig.getInstance()
                            .getConfig("comment_interval_text"),
                            "\u60a8\u8bc4\u8bba\u7684\u592a\u5feb\u4e86\uff0c\u4f11\u606f\u4e00\u4e0b\u5728\u8bc4\u8bba\u5427"));
                    return;
                }
                String content = SendCommentDialog.this.commentInput.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.showShort("\u60a8\u8fd8\u6ca1\u6709\u8f93\u5165\u8bc4\u8bba\u54e6");
                    return;
                }
                // Constant.COMMENTS is a shared collection that this class only reads.
                if (StringUtils.checkCommentRepeat(Constant.COMMENTS, content)) {
                    ToastUtils.showShort("\u4e0d\u80fd\u53d1\u9001\u91cd\u590d\u8bc4\u8bba");
                    return;
                }
                SendCommentDialog.this.sendComment(content);
            }
        }
    }
}
