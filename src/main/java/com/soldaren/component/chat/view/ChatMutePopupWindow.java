/*
 * Shows a full-screen bottom popup in which a moderator picks one of six fixed mute durations for
 * one group member and confirms it. show() inflates the layout, then initOptions() builds the
 * shared option list and the grid adapter, and bindButtons() wires cancel and confirm, so both
 * must run after the inflate. The adapter holds the selected index, which starts at the first
 * option. Confirm looks that index up in the option list and passes the chosen seconds, with the
 * group and member ids from the constructor, to the group chat provider's muteGroupMember, then
 * dismisses.
 */
package com.soldaren.component.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.utils.KeyboardUtils;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;

import java.util.ArrayList;
import java.util.List;

public class ChatMutePopupWindow extends BasePopupWindow {
    private final Activity activity;
    private View rootView;
    private List<MuteOption> muteOptions = null;

    private String groupId = "";
    private String memberId = "";
    private OptionAdapter optionAdapter;

    /**
     * The context must be an Activity because it is cast here, and later used to inflate the
     * layout and find the content view to anchor on; any other Context throws ClassCastException.
     */
    public ChatMutePopupWindow(@NonNull Context context, String groupId, String memberId) {
        super(context);

        this.activity = (Activity) context;
        this.groupId = groupId;
        this.memberId = memberId;
    }

    private void bindButtons(){
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(this::onConfirmClick);
    }

    /**
     * Durations are in seconds, e.g. the second option is 30 * 60 = 1800 and the fourth is 24 * 60
     * * 60 = 86400; the last passes 0xFFFFFFFFL, which is 4294967295, as a long.
     */
    private void initOptions() {
        muteOptions = new ArrayList<>();
        muteOptions.add(new MuteOption("10分钟", 10 * 60));
        muteOptions.add(new MuteOption("30分钟", 30 * 60));
        muteOptions.add(new MuteOption("1小时", 60 * 60));
        muteOptions.add(new MuteOption("24小时", 24 * 60 * 60));
        muteOptions.add(new MuteOption("48小时", 48 * 60 * 60));
        muteOptions.add(new MuteOption("永久禁言", 0xFFFFFFFFL));

        // The list order is the grid order, so a grid position is also an index into muteOptions.
        GridView optionsView = (GridView) rootView.findViewById(R.id.options_gridview);
        optionAdapter = new OptionAdapter(activity, muteOptions);
        optionsView.setOnItemClickListener(this::onOptionClick);
        optionsView.setAdapter(optionAdapter);
    }

    private void onCancelClick(View view){
        dismiss();
    }

    /**
     * Both fields are set only by initOptions(), so before show() this just dismisses. The
     * selected index starts at 0, so confirming without tapping mutes for 600 seconds. The
     * provider call gets a null callback, so its outcome is not reported and the popup closes
     * right away.
     */
    private void onConfirmClick(View view){
        if(muteOptions != null && optionAdapter != null){
            MuteOption option = muteOptions.get(optionAdapter.selectedIndex);
            if(option != null){
                GroupChatManagerKit.getInstance().getProvider().muteGroupMember(this.groupId, this.memberId, option.durationSeconds, null);
            }
        }

        dismiss();
    }

    /**
     * Only a change of position triggers a redraw, since setSelectedIndex calls
     * notifyDataSetChanged.
     */
    private void onOptionClick(AdapterView parent, View view, int position, long id){
        if(optionAdapter.selectedIndex != position){
            optionAdapter.setSelectedIndex(position);
        }
    }

    private void onRootClick(View view){
        dismiss();
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    /**
     * Each call inflates a new root view and rebuilds the options and buttons before it becomes
     * the content view.
     */
    public void show(){
        if(activity == null){
            return;
        }
        rootView = View.inflate(activity, R.layout.chat_dialog_mute_pop, null);
        // The root view fills the screen, so a tap on it outside the child controls dismisses
        // through onRootClick.
        rootView.setOnClickListener(this::onRootClick);
        KeyboardUtils.hideKeyboard(rootView);
        initOptions();
        bindButtons();

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Renders each option's label and highlights the row at selectedIndex with the theme text
     * color and selected background; every other row gets the normal color and background.
     */
    private static class OptionAdapter extends BaseLvAdapter<MuteOption>{
        private int selectedIndex = 0;
        public OptionAdapter(Context context, List<MuteOption> options) {
            super(context, options);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.chat_item_dialog_mute_options;
        }

        @Override
        protected void convert(MuteOption item, ViewHolder holder, int position, int viewType) {
            holder.setText(R.id.options_tv, item.label);
            if(position == selectedIndex){
                holder.setTextColorRes(R.id.options_tv, R.color.common_theme_color);
                holder.setBackgroundRes(R.id.options_tv, R.drawable.chat_dialog_mute_bg_selected_shape);
            } else {
                holder.setTextColorRes(R.id.options_tv, R.color.common_text_black_3_color);
                holder.setBackgroundRes(R.id.options_tv, R.drawable.chat_dialog_mute_bg_normal_shape);
            }
        }

        /**
         * Redraws all rows so the old highlight is cleared and the new one applied.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    private static class MuteOption{
        public String label;
        public long durationSeconds;

        public MuteOption(String label, long durationSeconds) {
            this.label = label;
            this.durationSeconds = durationSeconds;
        }
    }
}
