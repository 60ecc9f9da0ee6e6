/*
 * Renders the chat item shown after a circle is created: an invite button and two tip lines. The
 * tip text comes from the create message inside the static ChatFragment.sCirclesData, read fresh
 * on every bind. The first line falls back to a built-in sentence. The second line is hidden when
 * empty, and turns its membership phrase into a clickable span when that phrase is present. The
 * invite button and that span both forward to the holder's onItemClickListener and do nothing when
 * none is set.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.circles.CirclesCreateMsg;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageCreateGroupHolder extends MessageEmptyHolder {

    private TextView mChatBtnTv;
    private TextView mChatTipsTv;
    private TextView mChatTips2Tv;

    public MessageCreateGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_create_group;
    }

    @Override
    public void initVariableViews() {
        mChatBtnTv = rootView.findViewById(R.id.create_group_btn_tv);
        mChatTipsTv = rootView.findViewById(R.id.create_group_tip1_tv);
        mChatTips2Tv = rootView.findViewById(R.id.create_group_tip2_tv);
    }

    @Override
    public void layoutViews(MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
        // A zero color or size from properties counts as not configured, so the layout's own style
        // stays in effect.
        if (properties.getTipsMessageFontColor() != 0){
            mChatTipsTv.setTextColor(properties.getTipsMessageFontColor());
            mChatTips2Tv.setTextColor(properties.getTipsMessageFontColor());
        }
        if (properties.getTipsMessageFontSize() != 0){
            mChatTipsTv.setTextSize(properties.getTipsMessageFontSize());
            mChatTips2Tv.setTextSize(properties.getTipsMessageFontSize());
        }
        mChatBtnTv.setText("+邀请好友");
        // The lambda captures position and msg from this bind, so a click reports the item as it
        // was last bound.
        mChatBtnTv.setOnClickListener(v -> onInviteJoinGroupClick(position,msg,v));
        String tips1 = "";
        String tips2 = "";
        // Null data, or data with no create message, leaves both tips empty, which selects the
        // default first line and hides the second.
        CirclesData data = ChatFragment.sCirclesData;
        if (data != null){
            CirclesCreateMsg free = data.getCreateMsg();
            if (free != null){
                tips1 = free.getCreateSuccessDesc();
                tips2 = free.getCreateMoreDesc();
            }
        }
        // StringUtils.isEmpty picks the fallback, so a missing or empty success text shows the
        // built-in sentence.
        mChatTipsTv.setText(StringUtils.isEmpty(tips1)?"新的圈子已经创建成功":tips1);
        if (!StringUtils.isEmpty(tips2)){
            int start = tips2.indexOf("开通会员");
            if (start >= 0){
                SpannableStringBuilder builder = new SpannableStringBuilder(tips2);
                ProtocolClickableSpan clickableSpan = new ProtocolClickableSpan((View v) -> onVipClick(v),false,R.color.chat_open_vip_color);
                // The span length is fixed at 4, the character count of the searched phrase; for
                // example, a match at index 10 makes characters 10 to 13 clickable.
                builder.setSpan(clickableSpan,start,start+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the TextView does not pass touches to the
                // ClickableSpan, and the phrase would not react.
                mChatTips2Tv.setMovementMethod(LinkMovementMethod.getInstance());
                mChatTips2Tv.setText(builder);
            }else{
                mChatTips2Tv.setText(tips2);
            }
            mChatTips2Tv.setVisibility(View.VISIBLE);
        }else{
            mChatTips2Tv.setVisibility(View.GONE);
        }
    }

    private void onInviteJoinGroupClick(int position, MessageInfo msg, View view){
        if (onItemClickListener != null) {
            // Passes the shared circle data as it is at click time, not as it was when the item
            // was bound.
            onItemClickListener.onInviteJoinGroup(view,position,msg,ChatFragment.sCirclesData);
        }
    }

    private void onVipClick(View view){
        if (onItemClickListener != null) {
            onItemClickListener.onUserVipClick();
        }
    }
}
