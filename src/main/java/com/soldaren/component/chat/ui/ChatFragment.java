/*
 * Hosts a chat screen. onCreateView inflates the layout and subscribes to the group-full event,
 * and onViewCreated then reads the arguments, wires the title bar, message and input listeners,
 * and logs page-open statistics. Most message taps are passed to the app config object, which
 * opens pages, shares content or sets wallpaper, but a tap on a shared circle may first check the
 * invite status over the network. The static group id and circle data are filled while the view
 * exists and cleared in onDestroyView. Mentions reach the input box through mentionMember from
 * three places: an avatar long press, the member picker result and the group-full event.
 */
package com.soldaren.component.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.BlackManager;
import com.soldaren.component.chat.help.ChatLayoutHelper;
import com.soldaren.component.chat.view.ChatUserPopupWindow;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.soldaren.common.ui.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SetWallpaperController;

import java.util.HashMap;

/**
 * 聊天界面
 */
public class ChatFragment extends BaseFragment implements Observer {

  private static final String TAG = ChatFragment.class.getSimpleName();
  private static final String KEY_CIRCLES_DATA = "key_circles_data";
  private View rootView;
  private ChatLayout chatLayout;
  private ChatInfo chatInfo;
  /**
   * Id of the chat on screen, copied from the chat info in initArguments and reset to the empty
   * string in onDestroyView; the avatar popup for group members reads it.
   */
  public static String sGroupId = "";
  /**
   * Circle data from the arguments, possibly null; onGroupFull reads the owner from it and it is
   * cleared in onDestroyView.
   */
  public static CirclesData sCirclesData;
  /**
   * Reset to 0 in onDestroyView along with the other statics.
   */
  public static int sCirclesId;
  /**
   * True only while the reply-to-invite request is in flight; both of its callbacks clear it.
   */
  private boolean requesting;


  /**
   * 处理点击分享的圈子
   */
  private void handleShareGroup(CirclesData circlesData) {
    // A tap that arrives while an invite reply is pending only shows a wait message.
    if (requesting) {
      ToastUtils.showShort("正在请求中，请稍等...");
      return;
    }
    // The invite round trip runs only for a circle with a positive invite message id that someone
    // other than the current user shared. For example, invite 42 shared by user 7 and opened by
    // user 9 is looked up first, while user 7 opening it goes straight to clickShareGroup, as does
    // null data.
    if (circlesData != null && circlesData.getInviteMessageId() > 0 && circlesData.getImShareInviteSuid() != UserInfoMgr.getInstance().getUserId()) {
      App.getConfig().config().inviteJoinGroupDetail(circlesData.getInviteMessageId()).enqueue(new HttpCallback<String>() {
        @Override
        public void onSuccess(ApiResponse<String> response) {
          // The response can arrive after the fragment has left its activity, so it returns before
          // touching mActivity.
          if (!isAdded() || isDetached()) {
            return;
          }
          // Defaults to -1 when the field is missing, so only an explicit 1 counts as already
          // accepted and skips the dialog; any other value asks the user to agree.
          int accept = JsonUtils.getInt(response.getData(), "accept", -1);
          if (accept == 1) {
            App.getConfig().config().clickShareGroup(mActivity, circlesData);
          } else {
            // Not cancelable and not dismissed by an outside touch, so the user must choose one of
            // the two buttons.
            new DDAlertDialog.Builder(mActivity)
                    .setMessage(String.format("是否同意加入“%s”圈子", circlesData.getName()))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("再想想", null)
                    .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                    .setRightButton("同意", new DDAlertDialog.OnClickListener() {
                      @Override
                      public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // Checked again because the request flag may have been set after this
                        // dialog was shown.
                        if (requesting) {
                          return;
                        }
                        // Set before enqueueing so that any tap made before the reply comes back
                        // is refused.
                        requesting = true;
                        App.getConfig().config().replyInviteJoinGroup(circlesData.getInviteMessageId(), true)
                                .enqueue(new HttpCallback<String>() {
                                  @Override
                                  public void onFail(String msg, int code) {
                                    // Cleared on failure so the user can try again.
                                    requesting = false;
                                    ToastUtils.showShort(msg);
                                  }

                                  @Override
                                  public void onSuccess(ApiResponse<String> response) {
                                    // Cleared before the attachment check so the flag does not
                                    // stay set when the fragment is gone.
                                    requesting = false;
                                    if (!isAdded() || isDetached()) {
                                      return;
                                    }
                                    App.getConfig().config().clickShareGroup(mActivity, circlesData);
                                  }
                                });
                      }
                    }).show();
          }
        }

        @Override
        public void onFail(String msg, int code) {
          ToastUtils.showShort(msg);
        }
      });
    } else {
      App.getConfig().config().clickShareGroup(mActivity, circlesData);
    }

  }

  /**
   * Runs from onViewCreated, so rootView is already inflated when initChatLayout looks up the chat
   * layout.
   */
  private void initArguments() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return;
    }
    chatInfo = (ChatInfo) arguments.getSerializable("chatInfo");
    sCirclesData = arguments.getParcelable(KEY_CIRCLES_DATA);
    // Without chat info nothing else is set up, chatLayout stays null, and the null checks in the
    // other methods then skip their work.
    if (chatInfo == null) {
      return;
    }
    sGroupId = chatInfo.getId();
    // Stores the chat name as the nickname in the shared general config.
    GeneralConfig config = TUIKitConfigs.getConfigs().getGeneralConfig();
    if (config != null) {
      config.setUserNickname(chatInfo.getChatName());
    }
    initChatLayout();
    // Must come after initChatLayout, because the helper customizes the chatLayout that call
    // assigns.
    new ChatLayoutHelper(getActivity()).customizeChatLayout(chatLayout);
    String src = chatInfo.getChatSrc();
    if (!TextUtils.isEmpty(src)) {
      StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_PAGE_OPEN_SRC", src);
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("id", String.valueOf(chatInfo.getId()));
    params.put("name", String.valueOf(chatInfo.getChatName()));
    // 1: 单聊, 2: 群聊
    if (chatInfo.getType() == 1) {
      StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_C2C_PAGE_SHOW", params);
    } else if (chatInfo.getType() == 2) {
      StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_GROUP_PAGE_SHOW", params);
    }
  }

  private void initChatLayout() {
    chatLayout = rootView.findViewById(R.id.chat_layout);
    // Default views are set up before the chat info and circle data are bound.
    chatLayout.initDefault();
    chatLayout.setChatInfo(chatInfo, sCirclesData);
    TitleBarLayout titleBar = chatLayout.getTitleBar();
    // The back arrow opens the main activity before finishing this one instead of only closing the
    // screen.
    titleBar.setOnLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
          App.getConfig().config().startMainActivity(activity);
          activity.finish();
        }
      }
    });
    // The report icon is shown only in one-to-one chats. It passes whether the peer is already on
    // the black list.
    if (chatInfo.getType() == 1) {//单聊
      titleBar.getRightIcon().setVisibility(View.VISIBLE);
      titleBar.setOnRightClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          App.getConfig().config().reportChatUser(getActivity(), chatInfo.getId(), BlackManager.getInstance().isAddedBlack(chatInfo.getId()));
        }
      });
    }
    chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
      @Override
      public boolean onCheckLogin() {
        return TUIKit.checkLogin(mActivity);
      }

      @Override
      public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
        // The item menu opens only for a logged-in user, and it gets the adapter position less
        // one.
        if (TUIKit.isLogin()) {
          chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
        }
      }

      @Override
      public void onUserIconClick(View view, int position, MessageInfo message) {
        // Rapid repeat taps are dropped by the shared fast-click check, here and in the other
        // handlers that call it.
        if (ClickUtils.isFastClick()) {
          return;
        }
        if (message != null) {
          // Logs which side was tapped: right for the user's own message, left for others.
          StatisticsHelper.onEvent(BaseApplication.getContext(), message.isSelf() ? "EVENT_CHAT_PAGE_RIGHT_HEAD_CLICK" : "EVENT_CHAT_PAGE_LEFT_HEAD_CLICK");
          int suid = TIMUtils.getSuid(message.getFromUser());
          // A negative suid from getSuid is treated as no usable id, and the tap is ignored.
          if (suid < 0) {
            return;
          }
          // Another member's avatar in a group opens a popup bound to sGroupId; one's own avatar
          // and avatars in one-to-one chats open the profile through userIconClick.
          if (message.isGroup() && !message.isSelf()) {
            ChatUserPopupWindow popupWindow = new ChatUserPopupWindow(mActivity, sGroupId, suid);
            popupWindow.show();
          } else {
            App.getConfig().config().userIconClick(getActivity(), suid);
          }
        }
      }

      @Override
      public void onUserIconClick(View view, int position, UserData userData) {
        if (ClickUtils.isFastClick()) {
          return;
        }
        if (userData != null) {
          App.getConfig().config().userIconClick(getActivity(), userData.getSuid());
        }
      }

      @Override
      public void onUserVipClick() {
        if (ClickUtils.isFastClick()) {
          return;
        }
        App.getConfig().config().openVipPage(mActivity);
      }

      @Override
      public void onUserLevelClick(int level) {
        if (ClickUtils.isFastClick()) {
          return;
        }
        App.getConfig().config().openLevelPage(mActivity, level);
      }

      @Override
      public void onUserIconLongClick(View view, int position, MessageInfo messageInfo) {
        // A long press on an avatar in a group inserts an @ mention of that sender; in one-to-one
        // chats it does nothing.
        if (messageInfo != null && messageInfo.isGroup()) {
          mentionMember(messageInfo.getNickName(), messageInfo.getFromUser());
        }
      }

      @Override
      public void onShareGroupClick(View view, int position, MessageInfo messageInfo, CirclesData circlesData) {
        // Shares need a passing login check and a tap that is not too fast.
        if (TUIKit.checkLogin(mActivity) && !ClickUtils.isFastClick()) {
          handleShareGroup(circlesData);
        }
      }

      @Override
      public void onSharePostClick(View view, int position, MessageInfo messageInfo, PostData postData) {
        if (TUIKit.checkLogin(mActivity) && !ClickUtils.isFastClick()) {
          App.getConfig().config().clickSharePost(mActivity, postData);
        }
      }

      @Override
      public void onShareGoodsClick(View view, int position, MessageInfo messageInfo, GoodsData goodsData) {
        if (TUIKit.checkLogin(mActivity) && !ClickUtils.isFastClick()) {
          App.getConfig().config().clickShareGoods(mActivity, goodsData);
        }
      }

      @Override
      public void onInviteJoinGroup(View view, int position, MessageInfo messageInfo, CirclesData circlesData) {
        if (ClickUtils.isFastClick()) {
          return;
        }
        App.getConfig().config().shareCircles(mActivity, circlesData);
      }

      @Override
      public void onShareMediaClick(View view, int position, MessageInfo messageInfo, MediaData mediaData) {
        // Media shares check login only, with no fast-click check.
        if (!TUIKit.checkLogin(mActivity)) {
          return;
        }
        App.getConfig().config().clickShareMedia(mActivity, mediaData);
      }

      @Override
      public void onSetWallpaper(View view, int position, MessageInfo messageInfo) {
        if (!TUIKit.checkLogin(mActivity)) {
          return;
        }
        if (messageInfo != null) {
          // Sets the wallpaper from the message's own content after the user confirms.
          new DDAlertDialog.Builder(mActivity)
                  .setMessage("确认要设置壁纸吗？")
                  .setCancelable(true)
                  .setCanceledOnTouchOutside(false)
                  .setLeftButton("取消", null)
                  .setRightButtonTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.common_theme_color))
                  .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                      dialog.dismiss();
                      new SetWallpaperController(mActivity).setWallpaper(messageInfo.getTimMessage());
                    }
                  })
                  .show();
        }
      }

      @Override
      public void onSetWallpaper(View view, int position, MessageInfo messageInfo, MediaData mediaData) {
        if (!TUIKit.checkLogin(mActivity)) {
          return;
        }
        if (messageInfo != null) {
          // Unlike the overload above, this one hands the media data to the config object instead
          // of using the message.
          new DDAlertDialog.Builder(mActivity)
                  .setMessage("确认要设置壁纸吗？")
                  .setCancelable(true)
                  .setCanceledOnTouchOutside(false)
                  .setLeftButton("取消", null)
                  .setRightButtonTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.common_theme_color))
                  .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                      dialog.dismiss();
                      App.getConfig().config().setWallpaper(mActivity, mediaData);
                    }
                  })
                  .show();
        }
      }
    });
    // Opens the member picker when the input asks for an @ target; its result comes back through
    // onActivityResult.
    chatLayout.getInputLayout().setStartActivityListener(new InputLayout.OnStartActivityListener() {
      @Override
      public void onStartGroupMemberSelectActivity() {
        if (!TUIKit.isLogin()) {
          return;
        }
        Intent intent = new Intent(BaseApplication.getContext(), StartGroupMemberSelectActivity.class);
        // A new GroupInfo carries only this chat's id and name to the picker.
        ChatInfo chatInfo = new GroupInfo();
        chatInfo.setId(ChatFragment.this.chatInfo.getId());
        chatInfo.setChatName(ChatFragment.this.chatInfo.getChatName());
        intent.putExtra("groupInfo", chatInfo);
        // 请求码 1: 选择要@的群成员
        startActivityForResult(intent, 1);
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_GROUP_AT_SELECT_PAGE_SHOW");
      }
    });
  }

  /**
   * Reacts to the group-full event: unless the group is muted, whatever the user typed is replaced
   * by a mention of the circle owner followed by a fixed notice.
   */
  private void onGroupFull() {
    if (sCirclesData == null || chatLayout == null) {
      return;
    }
    InputLayout inputLayout = chatLayout.getInputLayout();
    if (inputLayout == null || inputLayout.isGroupMute()) {
      return;
    }
    // Cleared first so that the input begins with the mention and then the notice.
    inputLayout.clearInputText();
    mentionMember("群主", sCirclesData.getGroupOwner());
    inputLayout.appendInputText("圈子成员已经满啦");
  }

  /**
   * Does nothing when logged out, before the layout exists, or while the group is muted, so
   * callers need not check these.
   */
  private void mentionMember(String name, String id) {
    if (TUIKit.isLogin() && chatLayout != null) {
      InputLayout inputLayout = chatLayout.getInputLayout();
      if (inputLayout != null && !inputLayout.isGroupMute()) {
        inputLayout.updateInputText(name, id);
      }
    }
  }

  /**
   * Stores the chat info as Serializable and the circle data as Parcelable under the keys that
   * initArguments reads back; the data may be null.
   */
  public static ChatFragment newInstance(ChatInfo info, CirclesData data) {
    Bundle bundle = new Bundle();
    ChatFragment chatFragment = new ChatFragment();
    bundle.putSerializable("chatInfo", info);
    bundle.putParcelable(KEY_CIRCLES_DATA, data);
    chatFragment.setArguments(bundle);
    return chatFragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1 with result 3 is the picker returning a member, which becomes a mention; all other
    // results go to the input layout for its own requests.
    super.onActivityResult(requestCode, resultCode, data);
    // 群成员选择页返回结果码 3
    if (requestCode == 1 && resultCode == 3) {
      String userId = data.getStringExtra("user_id_select");
      String userName = data.getStringExtra("user_namecard_select");
      mentionMember(userName, userId);
    } else {
      // chatLayout is null when the arguments had no chat info.
      if (chatLayout != null) {
        chatLayout.getInputLayout().onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    // Paired with the unregister call in onDestroyView, so the event reaches this fragment only
    // while it has a view.
    EventManager.getInstance().registerEvent("event_group_notify_full", this);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The statics are cleared here so the next chat screen does not inherit this chat's group or
    // circle.
    EventManager.getInstance().unregisterEvent("event_group_notify_full", this);
    sGroupId = "";
    sCirclesId = 0;
    sCirclesData = null;
    if (chatLayout != null) {
      // The chat layout is told that the user has left this chat.
      chatLayout.exitChat();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops any voice message that is still playing when the screen leaves the foreground.
    AudioPlayer.getInstance().stopPlay();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Setup waits until here because initChatLayout needs rootView, which onCreateView has just
    // assigned.
    initArguments();
  }

  @Override
  public void update(Observable observable, EventInfo args) {
    String eventName = args.getEventName();
    // The event name is matched without regard to case, and any other event is ignored.
    if ("event_group_notify_full".equalsIgnoreCase(eventName)) {
      onGroupFull();
    }
  }
}
