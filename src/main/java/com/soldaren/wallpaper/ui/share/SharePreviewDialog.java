/*
 * Shows a confirmation dialog before sharing one piece of content to a user (UserData) or a group
 * (CirclesData), then sends the share. initView fills the header from the target and builds a
 * preview view that matches the content type. Tapping Send first syncs chat profiles through
 * syncChatUserInfo, and only when that succeeds does it call sendShare. sendShare maps the content
 * to a type string and a numeric id, posts it through ApiService, and on success opens
 * ShareSuccessDialog on the current activity. The static helpers take the target and content as
 * arguments instead of reading the fields, because onStop clears those fields.
 */
package com.soldaren.wallpaper.ui.share;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.commonres.widget.gatherimage.UserIconView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.share.view.ShareGoodsView;
import com.soldaren.wallpaper.ui.share.view.ShareGroupView;
import com.soldaren.wallpaper.ui.share.view.ShareMediaView;
import com.soldaren.wallpaper.ui.share.view.SharePostView;

/**
 * 分享预览弹窗
 */
public class SharePreviewDialog extends BaseDialog {
    /**
     * Holds either a UserData or a CirclesData, depending on which constructor was used. Every
     * branch on it tests only those two types, so any other value would get no header and send
     * nothing.
     */
    private Object shareTarget = null;  /** 分享目标 */
    /**
     * The content types handled by createPreviewView, sendShare and getShareTypeName must stay in
     * step. Otherwise a type could show a preview but fail to send, or the reverse.
     */
    private Parcelable shareContent = null; /** 分享内容 */
    private TextView cancelButton;
    private TextView sendButton;
    private EditText messageEdit;

    /**
     * Shares to a single user: the share goes out through imShare2C, and the user is added to the
     * recent-user list.
     */
    public SharePreviewDialog(Context context, UserData userData, Parcelable shareContent) {
        super(context);
        this.shareTarget = userData;
        this.shareContent = shareContent;
    }

    /**
     * Shares to a group: the share goes out through imShare2Group with the group's id, and no
     * recent-user entry is made.
     */
    public SharePreviewDialog(Context context, CirclesData circlesData, Parcelable shareContent) {
        super(context);
        this.shareTarget = circlesData;
        this.shareContent = shareContent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_share_preview;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void initListener() {
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        sendButton.setOnClickListener(v -> onSendClick(v));
    }

    @Override
    protected void initView() {
        UmengEvent.logImSharePreviewDialog("展示");

        TextView userNameView = findViewById(R.id.user_name_tv);
        UserIconView userAvatarView = findViewById(R.id.user_avatar_iv);
        // The avatar gets a 25 dp corner radius, converted to pixels for the current screen
        // density.
        userAvatarView.setRadius((int) DensityUtils.dp2px(25));
        // A user target supplies one avatar URL and a group target supplies the list of its
        // authors' avatars. For any other target, the name and avatar keep their layout defaults.
        if (shareTarget instanceof UserData) {
            userNameView.setText(((UserData) shareTarget).getName());
            userAvatarView.setIconUrls(((UserData) shareTarget).getPicurl());
        } else if (shareTarget instanceof CirclesData) {
            userNameView.setText(((CirclesData) shareTarget).getName());
            userAvatarView.setIconUrls(((CirclesData) shareTarget).getAuthorUrlObjectList());
        }

        cancelButton = findViewById(R.id.leftButton);
        sendButton = findViewById(R.id.rightButton);
        messageEdit = findViewById(R.id.share_message_edt);

        RelativeLayout shareContainerRL = findViewById(R.id.share_container_rl);
        // The container is cleared first so that only the preview built below is shown. For
        // unsupported content it stays empty, and Send later ends in the toast from sendShare.
        shareContainerRL.removeAllViews();
        View preview = createPreviewView();
        if (preview != null) {
            shareContainerRL.addView(preview, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowAttrs = window.getAttributes();
        // The width is fixed at 300 dp converted to pixels, and the height follows the content, so
        // the preview decides how tall the dialog is.
        windowAttrs.width = (int) DensityUtils.dp2px(300);
        windowAttrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowAttrs);

        // The back key closes the dialog but a tap outside does not, so a stray touch cannot throw
        // away a typed message.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because both fields are cleared here, onSendClick copies them into locals before the
        // asynchronous sync; a dismiss during the sync therefore cannot turn them into null for
        // the later send.
        shareTarget = null;
        shareContent = null;
    }

    /** 同步聊天用户信息到TIMSDK */
    private static void syncChatUserInfo(Object shareTarget, IChatCheckListener listener) {
        // Runs in two steps: the logged-in user's profile is synced first, and the target user is
        // synced only from that step's work callback. A group target skips the second step and
        // reports success at once. An error from either step goes to listener.error, and a null
        // listener is tolerated throughout.
        UserData userData = UserInfoMgr.getInstance().getUserData();
        ChatHelper.getInstance().syncUserInfo2TIM(userData.getSuid(), userData.getName(), userData.getPicurl(),
                new IChatCheckListener() {
                    @Override
                    public void work() {
                        if (shareTarget instanceof UserData) {
                            UserData userData = (UserData) shareTarget;
                            ChatHelper.getInstance().syncUserInfo2TIM(userData.getSuid(), userData.getName(), userData.getPicurl(),
                                    new IChatCheckListener() {
                                        @Override
                                        public void work() {
                                            if (listener != null) {
                                                listener.work();
                                            }
                                        }

                                        @Override
                                        public void error(String message) {
                                            if (listener != null) {
                                                listener.error(message);
                                            }
                                        }
                                    });
                        } else {
                            if (listener != null) {
                                listener.work();
                            }
                        }
                    }

                    @Override
                    public void error(String message) {
                        if (listener != null) {
                            listener.error(message);
                        }
                    }
                });
    }

    /** 显示分享成功弹窗 */
    private static void showShareSuccess(Parcelable content) {
        // The preview dialog is already dismissed by now, so the success dialog is attached to
        // whatever activity is current. If that activity is destroyed, nothing is shown.
        Activity activity = BaseApplication.getCurrentActivity();
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        new ShareSuccessDialog(activity, content).show();
    }

    /** 发送分享数据 */
    private static void sendShare(Object shareTarget, Parcelable shareContent, String message) {
        // Reduces the content to the pair the share endpoints take: a type string and a numeric
        // id. For example, a MediaData with getVideo() == 1 and id 42 becomes ("video", 42), and
        // any other getVideo() value gives ("pic", 42).
        String type;
        int typeId;

        if (shareContent instanceof MediaData) {
            MediaData mediaData = (MediaData) shareContent;
            typeId = mediaData.getId();
            if (mediaData.getVideo() == 1) {
                type = "video";
            } else {
                type = "pic";
            }
        } else if (shareContent instanceof PostData) {
            PostData postData = (PostData) shareContent;
            typeId = postData.getId();
            type = "post";
        } else if (shareContent instanceof CirclesData) {
            CirclesData circlesData = (CirclesData) shareContent;
            typeId = circlesData.getId();
            type = "group";
        } else if (shareContent instanceof GoodsData) {
            GoodsData goodsData = (GoodsData) shareContent;
            // Goods ids pass through ConvertUtils.convertToInt, with 0 as its second argument,
            // before reaching the int id.
            typeId = ConvertUtils.convertToInt(goodsData.getId(), 0);
            type = "goods";
        } else if (shareContent instanceof OrderData) {
            OrderData orderData = (OrderData) shareContent;
            // An order shares the goods it was bought from: it uses the same "goods" type and the
            // order's goods id, not an order id.
            typeId = ConvertUtils.convertToInt(orderData.getGoodsId(), 0);
            type = "goods";
        } else if (shareContent instanceof WallpaperData) {
            // Wallpapers and videos map onto the same "pic" and "video" types as MediaData, using
            // their data id.
            WallpaperData wallpaperData = (WallpaperData) shareContent;
            typeId = wallpaperData.getDataid();
            type = "pic";
        } else if (shareContent instanceof VideoData) {
            VideoData videoData = (VideoData) shareContent;
            typeId = videoData.getDataid();
            type = "video";
        } else {
            // Unsupported content stops here with a toast, before any request or recent-user
            // update.
            ToastUtils.showShort("该资源暂不支持分享");
            return;
        }

        HttpCallback<Void> callback = new HttpCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // The callback reads the shareContent parameter, not the dialog field, so it still
                // has the content after onStop has cleared the field.
                showShareSuccess(shareContent);

                UmengEvent.logImShare(getShareTypeName(shareContent), "分享成功");
                // Content that implements IPendantData also logs whether the user already owns the
                // item.
                if (shareContent instanceof IPendantData) {
                    IPendantData data = (IPendantData) shareContent;
                    UmengEvent.logImShareGoods(data.isOwned() ? "已购买" : "未购买");
                }
            }

            @Override
            public void onFail(String msg, int code) {
                ToastUtils.showShort("分享失败");
                UmengEvent.logImShare(getShareTypeName(shareContent), "分享失败");
            }
        };

        // Only one request is made, chosen by target type. A target of neither type makes no
        // request, and the callback never runs.
        if (shareTarget instanceof UserData) {
            ApiService dataManager = AppDepend.Ins.provideDataManager();
            // The recent-user entry below is added as soon as the request is enqueued, without
            // waiting for the callback, so it is recorded even when the share fails.
            dataManager.imShare2C(type, typeId, message, ((UserData) shareTarget).getSuid()).enqueue(callback);

            // 添加到最近用户
            RecentUserHelper.addRecentUser((UserData) shareTarget);
        } else if (shareTarget instanceof CirclesData) {
            ApiService dataManager = AppDepend.Ins.provideDataManager();
            dataManager.imShare2Group(type, typeId, message, ((CirclesData) shareTarget).getId()).enqueue(callback);
        }
    }

    /**
     * Returns the readable type label used in this class's share events, checking types in the
     * same order as sendShare. Goods or orders of an unrecognised kind, and unsupported content,
     * give an empty string.
     */
    public static String getShareTypeName(Object content) {
        if (content instanceof MediaData) {
            MediaData mediaData = (MediaData) content;
            if (mediaData.getVideo() == 1) {
                return "视频";
            } else {
                return "图片";
            }
        } else if (content instanceof PostData) {
            return "动态";
        } else if (content instanceof CirclesData) {
            return "圈子";
        } else if (content instanceof GoodsData) {
            GoodsData goodsData = (GoodsData) content;
            // Skin goods are checked before pendant and ad-free goods, so an item that reports
            // more than one kind gets the first label that matches.
            if (goodsData.isSkinGoods()) {
                return "主题皮肤";
            } else if (goodsData.isPendantGoods()) {
                return "头像挂件";
            } else if (goodsData.isFreeAdGoods()) {
                return "免广告劵";
            } else {
                return "";
            }
        } else if (content instanceof OrderData) {
            OrderData orderData = (OrderData) content;
            if (orderData.isSkinGoods()) {
                return "主题皮肤";
            } else if (orderData.isPendantGoods()) {
                return "头像挂件";
            } else if (orderData.isFreeAdGoods()) {
                return "免广告劵";
            } else {
                return "";
            }
        } else if (content instanceof WallpaperData) {
            return "图片";
        } else if (content instanceof VideoData) {
            return "视频";
        } else {
            return "";
        }
    }

    /** 创建分享视图 */
    private View createPreviewView() {
        // Wallpaper and video content are converted to MediaData so that ShareMediaView renders
        // all three media types. A null return leaves the preview container empty.
        if (shareContent instanceof MediaData) {
            ShareMediaView mediaView = new ShareMediaView(getContext());
            mediaView.initData((MediaData) shareContent);
            return mediaView;
        } else if (shareContent instanceof PostData) {
            SharePostView postView = new SharePostView(getContext());
            postView.initData((PostData) shareContent);
            return postView;
        } else if (shareContent instanceof CirclesData) {
            ShareGroupView groupView = new ShareGroupView(getContext());
            groupView.initData((CirclesData) shareContent);
            return groupView;
        } else if (shareContent instanceof GoodsData) {
            ShareGoodsView goodsView = new ShareGoodsView(getContext());
            goodsView.initData((GoodsData) shareContent);
            return goodsView;
        } else if (shareContent instanceof OrderData) {
            ShareGoodsView goodsView = new ShareGoodsView(getContext());
            goodsView.initData((OrderData) shareContent);
            return goodsView;
        } else if (shareContent instanceof WallpaperData) {
            ShareMediaView mediaView = new ShareMediaView(getContext());
            WallpaperData wallpaperData = (WallpaperData) shareContent;
            mediaView.initData(wallpaperData.convertToMediaData());
            return mediaView;
        } else if (shareContent instanceof VideoData) {
            ShareMediaView mediaView = new ShareMediaView(getContext());
            VideoData videoData = (VideoData) shareContent;
            mediaView.initData(videoData.convertToMediaData());
            return mediaView;
        } else {
            return null;
        }
    }

    private void onCancelClick(View view) {
        UmengEvent.logImSharePreviewDialog("取消");
        dismiss();
    }

    private void onSendClick(View view) {
        UmengEvent.logImSharePreviewDialog("发送");
        // Without the message field there is nothing to send, so no sync starts.
        if (messageEdit == null) {
            return;
        }

        // The share is sent only after the profile sync succeeds, using the target and content
        // taken when Send is tapped. On error the dialog stays open, so Send can be tapped again.
        final Object target = shareTarget;
        final Parcelable content = shareContent;
        syncChatUserInfo(target, new IChatCheckListener() {
            @Override
            public void work() {

                // The message is trimmed, so "  hi  " goes out as "hi" and an all-space message
                // goes out as an empty string. The share is still sent in both cases.
                if (messageEdit != null) {
                    String message = messageEdit.getText().toString().trim();
                    sendShare(target, content, message);
                }

                // The dialog closes once the share has started, not once it completes. The result
                // is reported later by a toast or by ShareSuccessDialog.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void error(String message) {
                // The sync's error message is shown to the user unchanged.
                ToastUtils.showShort(message);
            }
        });
    }
}
