package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.model.CirclesData;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

/**
 * 输入栏：文字输入与发送。群聊中输入 @ 时请页面选择要提及的成员；被禁言时不能发送
 */
public class InputLayout extends LinearLayout {

    private final EditText mTextInput;
    private final TextView mSendButton;
    private MessageHandler mMessageHandler;
    private OnStartActivityListener mStartActivityListener;
    private boolean mGroup;
    /** 禁言结束时刻（毫秒），0 为未被禁言 */
    private long mMuteEndTime;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DensityUtils.dp2px(8);
        setPadding(padding, padding, padding, padding);

        mTextInput = new EditText(context);
        mTextInput.setMaxLines(4);
        addView(mTextInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSendButton = new TextView(context);
        mSendButton.setText("发送");
        mSendButton.setPadding(padding * 2, padding, padding * 2, padding);
        mSendButton.setTextColor(ContextCompat.getColor(context, R.color.common_theme_color));
        addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSendButton.setOnClickListener(v -> sendText());

        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single "@" typed in a group chat asks for a member to mention.
                if (mGroup && count == 1 && before == 0 && s.charAt(start) == '@' && mStartActivityListener != null) {
                    mStartActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Group chats allow mentions; a circle's remaining mute time (seconds) starts counting now.
     */
    public void setChatInfo(ChatInfo chatInfo, CirclesData circlesData) {
        mGroup = chatInfo != null && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        long muteSeconds = circlesData != null ? circlesData.getMuteTime() : 0;
        mMuteEndTime = muteSeconds > 0 ? System.currentTimeMillis() + muteSeconds * 1000 : 0;
        if (isGroupMute()) {
            mTextInput.setHint("你已被禁言");
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setStartActivityListener(OnStartActivityListener listener) {
        mStartActivityListener = listener;
    }

    public boolean isGroupMute() {
        return mGroup && mMuteEndTime > System.currentTimeMillis();
    }

    public void appendInputText(String text) {
        mTextInput.append(text);
        mTextInput.setSelection(mTextInput.getText().length());
    }

    public void clearInputText() {
        mTextInput.setText("");
    }

    /**
     * Puts "@name " at the cursor; an "@" just typed before the cursor is reused. id is the
     * member's IM account (the mention is sent as text).
     */
    public void updateInputText(String name, String id) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Editable text = mTextInput.getText();
        int cursor = Math.max(mTextInput.getSelectionStart(), 0);
        String insert = (cursor > 0 && text.charAt(cursor - 1) == '@' ? "" : "@") + name + " ";
        text.insert(cursor, insert);
        mTextInput.setSelection(cursor + insert.length());
    }

    /**
     * Nothing is picked from the input bar (it has no image or file buttons), so a page result
     * that reaches it has nothing to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void sendText() {
        String text = mTextInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isGroupMute()) {
            ToastUtils.showShort("你已被禁言");
            return;
        }
        if (mMessageHandler != null) {
            MessageInfo info = MessageInfoUtil.buildTextMessage(text);
            mMessageHandler.sendMessage(info);
            clearInputText();
        }
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public interface OnStartActivityListener {
        void onStartGroupMemberSelectActivity();
    }
}
