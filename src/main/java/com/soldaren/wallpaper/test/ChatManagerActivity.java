/*
 * Admin screen for chat groups that works from a numeric user id and a picked circle. The circle
 * comes back through onActivityResult with request code 1000 and is stored in selectedCircles.
 * Setting or cancelling a group manager sends a data-manager request for the circle's first group
 * id and keeps a loading dialog up until the callback. Lifting a mute calls the chat component
 * service for that same group. The forever-mute button needs only the id and sends a single
 * data-manager request covering all groups.
 */
package com.soldaren.wallpaper.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

public class ChatManagerActivity extends BaseActivity {
    /**
     * Null until the picker returns a circle. The manager and unmute actions refuse to run without
     * it.
     */
    private CirclesData selectedCircles;
    private EditText userIdEdit;
    private TextView groupTv;

    private void bindClickListeners() {
        groupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the circle picker; its choice arrives in onActivityResult.
                CirclesActivity.start(mActivity, true);
            }
        });

        findViewById(R.id.set_manager_btn).setOnClickListener(this::onSetManagerClick);
        findViewById(R.id.cancel_manager_btn).setOnClickListener(this::onCancelManagerClick);
        findViewById(R.id.cancel_mute_btn).setOnClickListener(this::onCancelMuteClick);
        findViewById(R.id.forever_mute_btn).setOnClickListener(this::onForeverMuteClick);
    }

    private void onSetManagerClick(View v) {
        // convertToInt falls back to 0, so empty or non-numeric input is rejected by the check
        // below, just like a zero or negative id.
        int userId = ConvertUtils.convertToInt(userIdEdit.getText().toString().trim(), 0);
        if (userId <= 0) {
            ToastUtils.showShort("多多ID不能为空");
            return;
        }

        // Reads the field once into a local used for both the checks and the request.
        CirclesData selectedCircles = this.selectedCircles;
        if (selectedCircles == null) {
            ToastUtils.showShort("请选择群聊");
            return;
        }

        List<String> groupChatIdList = selectedCircles.getGroupIdList();
        // A circle without group ids ends the action with no message.
        if (ListUtils.isEmpty(groupChatIdList)) {
            return;
        }

        // Both callbacks dismiss the dialog, so it never stays up after the request finishes.
        SimpleLoadingUtils.show(mActivity, "加载中...", false);
        // Only the first group id of the circle is sent.
        AppDepend.Ins.provideDataManager().setChatGroupManager(userId, groupChatIdList.get(0)).enqueue(new HttpCallback<Void>() {
            @Override
            public void onFail(String msg, int state) {
                SimpleLoadingUtils.dismiss();
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SimpleLoadingUtils.dismiss();
                ToastUtils.showShort("设置成功");
            }
        });
    }

    private void onCancelManagerClick(View v) {
        int userId = ConvertUtils.convertToInt(userIdEdit.getText().toString().trim(), 0);
        if (userId <= 0) {
            ToastUtils.showShort("多多id不能为空");
            return;
        }

        CirclesData selectedCircles = this.selectedCircles;
        if (selectedCircles == null) {
            ToastUtils.showShort("请选择群聊");
            return;
        }

        List<String> groupChatIdList = selectedCircles.getGroupIdList();
        if (ListUtils.isEmpty(groupChatIdList)) {
            return;
        }
        SimpleLoadingUtils.show(mActivity, "加载中...", false);
        // Same checks as setting a manager; only the endpoint and the success text differ.
        AppDepend.Ins.provideDataManager().cancelChatGroupManager(userId, groupChatIdList.get(0)).enqueue(new HttpCallback<Void>() {
            @Override
            public void onFail(String msg, int state) {
                SimpleLoadingUtils.dismiss();
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SimpleLoadingUtils.dismiss();
                ToastUtils.showShort("取消成功");
            }
        });
    }

    /**
     * Lifts a mute in the first group of the selected circle. This checks that the text is a
     * positive id.
     */
    private void onCancelMuteClick(View v) {
        // The id is parsed again for the call below and passed through TIMUtils.getTimId. Unlike
        // the manager actions, this shows no loading dialog and no result toast.
        String userIdStr = userIdEdit.getText().toString().trim();
        if (ConvertUtils.convertToInt(userIdStr, 0) <= 0) {
            ToastUtils.showShort("多多id不能为空");
            return;
        }

        CirclesData selectedCircles = this.selectedCircles;
        if (selectedCircles == null) {
            ToastUtils.showShort("请选择群聊");
            return;
        }

        List<String> groupChatIdList = selectedCircles.getGroupIdList();
        if (ListUtils.isEmpty(groupChatIdList)) {
            return;
        }

        // A mute duration of 0 lifts the mute
        ChatComponent.Ins.service().muteMember(groupChatIdList.get(0), TIMUtils.getTimId(ConvertUtils.convertToInt(userIdStr, 0)), 0L);
    }

    private void onForeverMuteClick(View v) {
        String userIdStr = userIdEdit.getText().toString().trim();
        if (ConvertUtils.convertToInt(userIdStr, 0) <= 0) {
            ToastUtils.showShort("多多id不能为空");
            return;
        }

        // Unlike the other actions, this needs no selected circle and shows no loading dialog;
        // only a toast reports the outcome.
        AppDepend.Ins.provideDataManager().allChatGroupMute(ConvertUtils.convertToInt(userIdStr, 0)).enqueue(new HttpCallback<Void>() {
            @Override
            public void onFail(String msg, int state) {
                ToastUtils.showShort("永久禁言设置失败");
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ToastUtils.showShort("永久禁言设置成功");
            }
        });
    }

    private void initView() {
        DDTopBar titleBar = findViewById(R.id.top_bar);
        titleBar.setTitle("设置管理员");
        titleBar.setLeftBackClickListener(this::onBackClick);
        userIdEdit = findViewById(R.id.user_id_edt);
        groupTv = findViewById(R.id.group_tv);
    }

    private void onBackClick(View v) {
        finish();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChatManagerActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes or a cancelled pick keep the previous selection.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            CommonUtils.closeSoftKeyboard(mActivity);
            if (intent != null) {
                // A missing extra keeps the earlier selection and label.
                CirclesData data = intent.getParcelableExtra("key_select_circles_data");
                if (data != null) {
                    selectedCircles = data;
                    if (groupTv != null) {
                        groupTv.setText(data.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_chat_manager);
        // initView must run first because bindClickListeners uses groupTv.
        initView();
        bindClickListeners();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
