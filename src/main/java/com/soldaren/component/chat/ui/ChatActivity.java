/*
 * Controls whether a chat may open: it reads a ChatInfo from the launching Intent, runs the checks
 * that conversation type needs, and only then places a ChatFragment in the content area. A
 * non-group chat needs only the IM login check. A group chat first fetches circle data from the
 * host app, then checks membership and tries to join, or opens for guests when the circle allows
 * it. Most check paths report through the shared ChatCheckCallback: work shows the fragment, and
 * error shows a retry view. Leaving, whether by back key, throttling or after a join request, goes
 * through exitToMain, and a login-success event reruns the checks.
 */
package com.soldaren.component.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.config.ICirclesInfoListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.BlackManager;
import com.soldaren.component.chat.SpHelper;
import com.soldaren.wallpaper.model.CirclesData;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.soldaren.common.ui.base.BaseActivity;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements Observer {
    private static final String TAG = ChatActivity.class.getSimpleName();
    private ChatInfo chatInfo;
    private CirclesData circlesData;
    private StateLayout stateLayout;
    private ChatFragment chatFragment;
    /**
     * Created in handleIntent and nulled in onDestroy. Async callbacks test it for null to detect
     * that the activity has been torn down.
     */
    private ChatCheckCallback checkCallback;
    /**
     * Holds the trimmed text of the apply dialog's input, updated on every edit. It stays null
     * until the user types.
     */
    private String applyReason;
    /**
     * Set while an apply request is in flight, so repeated submit taps do not send a second
     * request.
     */
    private boolean applying = false;

    private final class ChatCheckCallback implements IChatCheckListener {

        @Override
        public void error(String err) {
            // Results can arrive after the activity is destroyed; they are then dropped without
            // touching views.
            if (ActivityUtils.isDestroy(ChatActivity.this)) {
                return;
            }
            ToastUtils.showShort(err);
            if (stateLayout != null) {
                // Retry reruns loadChatInfo from the start, for either conversation type.
                stateLayout.setOnFailedClickListener(ChatActivity.this::onRetryClick);
                stateLayout.showFailedView();
            }
        }

        @Override
        public void work() {
            if (ActivityUtils.isDestroy(ChatActivity.this)) {
                return;
            }
            // 在这里拉取一下黑名单信息，
            BlackManager.getInstance().loadBlackList();
            showChatFragment();
        }
    }

    private void showChatFragment() {
        if (stateLayout != null) {
            stateLayout.showContentView();
        }

        chatFragment = ChatFragment.newInstance(chatInfo, circlesData);
        // replace swaps in a new fragment when the checks run again, instead of stacking a second
        // one. commitAllowingStateLoss allows the commit from an async callback after the state
        // has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
    }

    private void onRetryClick(View view) {
        loadChatInfo();
    }

    private void updateMuteTime(V2TIMGroupMemberFullInfo friendInfo) {
        if (circlesData == null) {
            return;
        }
        // This applies only to circles the user did not build and only when no mute time is set
        // yet. The member's mute-until value becomes a remaining time measured against the server
        // clock: mute-until 1000 at server time 400 stores 600. A mute-until at or before the
        // server time changes nothing.
        if (!circlesData.isSelfBuild() && circlesData.getMuteTime() <= 0 && friendInfo != null) {
            //获取禁言时间
            long muteTime = friendInfo.getMuteUntil();
            DDLog.d(TAG, "禁言时间：" + muteTime);
            long curTimestamp = circlesData.getCurServerTimestamp();
            if (muteTime > curTimestamp) {
                circlesData.setMuteTime(muteTime - curTimestamp);
            }
        }
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Missing extras, or a missing ChatInfo, close the screen at once and return to the main
        // screen.
        if (null == bundle) {
            ToastUtils.showShort("数据获取异常");
            exitToMain();
            return;
        }

        chatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        if (chatInfo == null) {
            ToastUtils.showShort("数据获取异常");
            exitToMain();
            return;
        }

        // A fresh callback is installed for each intent, including one delivered through
        // onNewIntent.
        checkCallback = new ChatCheckCallback();
        loadChatInfo();
    }

    private void loadChatInfo() {
        // stateLayout is null before onCreate sets it and after onDestroy, so a late retry does
        // nothing then.
        if (chatInfo == null || stateLayout == null) {
            return;
        }

        stateLayout.showLoadingView();

        // Any non-group conversation needs only the IM login check, which reports straight to
        // checkCallback.
        if (chatInfo.getType() != V2TIMConversation.V2TIM_GROUP) {
            App.getConfig().config().checkTIMLogin(checkCallback);
        } else {
            App.getConfig().config().getCirclesInfo(chatInfo.getCirclesId(), chatInfo.getId(), new ICirclesInfoListener() {
                @Override
                public void error(String err) {
                    if (null != checkCallback) {
                        checkCallback.error(err);
                    }
                }

                @Override
                public void success(CirclesData circlesData) {
                    if (chatInfo == null || checkCallback == null) {
                        return;
                    }
                    if (circlesData != null) {
                        ChatActivity.this.circlesData = circlesData;
                        // A group ChatInfo may arrive without an ID. It then takes the circle's
                        // group ID, and the check fails if that is empty too.
                        if (StringUtils.isEmpty(chatInfo.getId())) {
                            if (StringUtils.isEmpty(circlesData.getGroupId())) {
                                checkCallback.error("群聊id为空");
                                return;
                            }
                            chatInfo.setId(circlesData.getGroupId());
                        }
                        // If logged in, the join state is confirmed with the host app before group
                        // membership is checked. If not logged in, guests can chat only when the
                        // circle allows tourist messages; otherwise the host login is requested
                        // and this screen closes.
                        if (TUIKit.isLogin()) {
                            App.getConfig().config().checkJoinGroup(chatInfo.getId(), new IChatCheckListener() {
                                @Override
                                public void error(String err) {
                                    if (null != checkCallback) {
                                        checkCallback.error(err);
                                    }
                                }

                                @Override
                                public void work() {
                                    checkGroupMember();
                                }
                            });
                        } else {
                            if (circlesData.isTouristsMsgEnabled()) {
                                showChatFragment();
                            } else {
                                // 如果用户没有登录，需要登录一下吧
                                App.getConfig().config().checkLogin(mActivity);
                                exitToMain();
                            }
                        }
                    } else {
                        checkCallback.error("数据获取异常");
                    }
                }
            });
        }
    }

    private void checkGroupMember() {
        if (chatInfo == null || checkCallback == null) {
            return;
        }
        List<String> list = new ArrayList<>(1);
        // Only the current login user is queried, so a non-empty result means the user is already
        // a member.
        list.add(V2TIMManager.getInstance().getLoginUser());
        V2TIMManager.getGroupManager().getGroupMembersInfo(chatInfo.getId(), list, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> friendList) {
                if (chatInfo == null || checkCallback == null) {
                    return;
                }
                if (friendList != null && friendList.size() > 0) {
                    // The single returned entry belongs to the current user; it supplies any
                    // remaining mute time before the chat opens.
                    updateMuteTime(friendList.get(0));
                    checkCallback.work();
                } else {
                    // 如果10分钟内刚退出过该群，则提示稍后再试
                    // 否则尝试自动加群
                    long time = SpHelper.getLastQuitGroupTime(chatInfo.getId());
                    // 10 * 60 * 1000 = 600000 ms. A quit 300000 ms ago gives 300000 < 600000, so
                    // the join is refused and the screen closes.
                    if (System.currentTimeMillis() - time < 10 * 60 * 1000) {
                        ToastUtils.showShort("加群操作频繁，请稍后再试~");
                        exitToMain();
                        return;
                    }

                    // The automatic join goes through the host app's server call. Its response
                    // data is parsed as JSON, and result_code picks the branch.
                    App.getConfig().config().openCircles(chatInfo.getId()).enqueue(new HttpCallback<String>() {
                        @Override
                        public void onFail(String error, int errCode) {
                            if (checkCallback != null) {
                                checkCallback.error(error);
                            }
                        }

                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            if (chatInfo == null || checkCallback == null) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(response.getData());
                                // Missing fields default to -1 and an empty reason, so a body
                                // without result_code takes the error branch with an empty
                                // message.
                                int resultCode = JsonUtils.getInt(json, "result_code", -1);
                                String reason = JsonUtils.getString(json, "reason", "");
                                if (resultCode == 0) {
                                    // 成功加群，返回成功
                                    checkCallback.work();
                                    return;
                                } else if (resultCode == 2) {
                                    // 需要验证，则弹出提示
                                    showApplyDialog();
                                    if (stateLayout != null) {
                                        // While the verification dialog is up, the state layout
                                        // shows its empty view instead of the loading view.
                                        stateLayout.showEmptyView();
                                    }
                                } else {
                                    // 其他情况，则提示原因
                                    checkCallback.error(reason);
                                }
                            } catch (JSONException ex) {
                                // Response data that is not valid JSON is reported through the
                                // same error path.
                                checkCallback.error(ex.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String desc) {
                DDLog.e(TAG, "v2TIMConversation err code = " + code + ", desc = " + desc);
                if (checkCallback != null) {
                    checkCallback.error(desc);
                }
            }
        });
    }

    /**
     * Cancelling the application gives up on this chat and returns to the main screen.
     */
    private void onCancelApply(DDAlertDialog dialog) {
        dialog.dismiss();
        exitToMain();
    }

    private void onSubmitApply(DDAlertDialog dialog) {
        // Submits the reason as last typed. applyJoinGroup2 guards against a request already in
        // flight.
        applyJoinGroup2(applyReason);
    }

    /**
     * Exits route here so the user lands on the host's main screen, not on whatever lies below
     * this activity.
     */
    private void exitToMain() {
        App.getConfig().config().startMainActivity(this);
        finish();
    }

    private void applyJoinGroup2(String reason) {
        // Calling again while a request is pending only shows a toast.
        if (applying) {
            ToastUtils.showShort("正在请求中...");
            return;
        }
        applying = true;
        // Success and failure both clear the flag and show a toast. Both then leave for the main
        // screen unless the activity is already destroyed.
        App.getConfig().config().applyJoinGroup(chatInfo.getId(), reason).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String msg, int code) {
                applying = false;
                ToastUtils.showShort(msg);
                if (!ActivityUtils.isDestroy(mActivity)) {
                    exitToMain();
                }
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                applying = false;
                ToastUtils.showShort("您的申请已提交给圈主/管理员，请耐心等待审核");
                if (!ActivityUtils.isDestroy(mActivity)) {
                    exitToMain();
                }
            }
        });
    }

    private void showApplyDialog() {
        // The dialog cannot be dismissed by the back key or an outside touch, so the user must
        // choose a button: the left one cancels and leaves, the right one submits.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("加入圈子申请")
                .setEditText("可以填写10个字以内申请理由（选填）", new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        applyReason = text.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("再想想", dialog -> {
                    onCancelApply(dialog);
                })
                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                .setRightButton("提交", dialog -> {
                    onSubmitApply(dialog);
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand to the chat fragment, which stays null until the checks
        // pass.
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        stateLayout = findViewById(R.id.state_layout);
        handleIntent(getIntent());
        // Updates the badge count to 0 when the chat screen opens.
        MessageUtil.updateHWBadge(BaseApplication.getContext(), 0);
        // 注册登录成功广播
        EventManager.getInstance().registerEvent("event_login_success", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册
        EventManager.getInstance().unregisterEvent("event_login_success", this);
        // Fields are cleared after unregistering, so callbacks still in flight see nulls and
        // return early.
        chatInfo = null;
        circlesData = null;
        stateLayout = null;
        chatFragment = null;
        checkCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves for the main screen instead of only finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DDLog.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // A new intent reruns the whole check flow for the conversation it carries.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FaceManager.loadFaceFiles();
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // A login success reruns loadChatInfo, so a chat that failed or waited on login tries
        // again by itself.
        if ("event_login_success".equalsIgnoreCase(arg.getEventName())) {
            loadChatInfo();
        }
    }
}
