/*
 * Implements the chat component's configuration interface, which connects the chat screens to the
 * rest of the app. Each callback either opens an app page, shows a dialog or popup, or forwards to
 * the shared data manager. Data-manager calls that return a Call are handed back for the caller to
 * run; the invite, admin-apply, report and logging calls are enqueued here instead. State is
 * shared through the reportContent field (written by the report dialog's text watcher, read by its
 * confirm button) and through static data in CirclesChatController and ChatHelper. selectMedia
 * must be followed by onSelectMedia with the same request code.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.config.IChatCirclesViewConfig;
import com.melnodex.componentbase.chat.config.IChatConfig;
import com.melnodex.componentbase.chat.config.ICirclesInfoListener;
import com.melnodex.componentbase.chat.config.ISelectMediaListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.VideoUtils;
import com.soldaren.moudle.push.PushManager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.circles.CirclesBgData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.circles.CirclesBgActivity;
import com.soldaren.wallpaper.ui.circles.CirclesBgHelper;
import com.soldaren.wallpaper.ui.circles.CirclesChatController;
import com.soldaren.wallpaper.ui.circles.CirclesPageActivity;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.ui.share.RecentUserHelper;
import com.soldaren.wallpaper.ui.share.SharePreviewDialog;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.TaskHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperDownImpl;
import com.soldaren.wallpaper.view.dialog.ApplyMangerDialog;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 聊天配置
 */


public class ChatConfig implements IChatConfig {

    /**
     * Request code that selectMedia launches the picker with and that onSelectMedia checks for;
     * the two must stay equal or picked media is never delivered.
     */
    private static final int REQUEST_CODE_SELECT_MEDIA = 100;



    /**
     * Text typed into the report dialog, replaced on every text change and read when the confirm
     * button is tapped; one field serves whichever report dialog was opened last.
     */
    private String reportContent;


    /**
     * Returns true at once for a logged-in user; otherwise it opens the login route and returns
     * false, so the caller should drop the action it was about to perform.
     */
    @Override
    public boolean checkLogin(Context context) {
        if(WallpaperLoginUtils.getInstance().isLogin()){
            return true;
        }
        RouterManger.login(context);
        return false;
    }

    @Override
    public void openLevelPage(Activity context, int level) {
        RouterManger.userLevel(context,level);
    }

    /**
     * Used by the popup's report item: converts the chat account id to a numeric user id, opens
     * the report dialog for it, then closes the popup.
     */
    private void reportChatAndDismiss(Activity context, String otherId, BottomPopupWindow popupWindow, View v){
        reportChat(context,TIMUtils.getSuid(otherId));
        popupWindow.dismiss();
    }

    /**
     * The detail page receives a UserData holding only the suid; any other fields must be loaded
     * by that page.
     */
    @Override
    public void userIconClick(Activity activity, int suid) {
        UserData userData=new UserData();
        userData.setSuid(suid);
        UserDetailActivity.start(activity,userData);
    }

    /**
     * Shows a bottom popup with report, blacklist toggle and cancel items; a null context or a
     * rapid repeat tap returns without showing anything.
     */
    @Override
    public void reportChatUser(Activity context, String otherId, boolean isBlack) {

        if (context == null || CommonUtils.isFastClick()) {
            return;
        }

        View view = View.inflate(context, R.layout.wallpaperdd_chat_setting_popup,null);

        BottomPopupWindow popupWindow=new BottomPopupWindow.Builder(context).setContentView(view).build();
        view.findViewById(R.id.report_tv).setOnClickListener(x->reportChatAndDismiss(context,otherId,popupWindow,x));

        TextView blackTv=view.findViewById(R.id.black_tv);
        // The label offers the opposite of the current state, and the click passes the negated
        // flag, so each tap toggles: with isBlack true the text reads "取消黑名单" and
        // blackHandle(otherId, false) is called.
        blackTv.setText(isBlack?"取消黑名单":"加入黑名单");
        blackTv.setOnClickListener(x->{
            ChatComponent.Ins.service().blackHandle(otherId,!isBlack);
            popupWindow.dismiss();
        });

        view.findViewById(R.id.cancel_tv).setOnClickListener(x->popupWindow.dismiss());

        popupWindow.show();
    }

    /**
     * Returns a new controller for the given circle; the owner, admin and rules lookups below read
     * the static CirclesChatController.sCirclesData rather than this argument.
     */
    @Override
    public IChatCirclesViewConfig getCirclesViewImpl(Context context, CirclesData circlesData) {
        return new CirclesChatController(context,circlesData);
    }

    @Override
    public Call<String> openCircles(String circles_id) {
        return AppDepend.Ins.provideDataManager().openCircles(circles_id);
    }

    @Override
    public void openCirclesUpdatePage(int circlesId) {
        // The circle page gets a CirclesData carrying only the id, is started from the application
        // context, and is passed 1001 as its extra argument.
        CirclesData circlesData = new CirclesData();
        circlesData.setId(circlesId);
        CirclesPageActivity.start(BaseApplication.getContext(), circlesData, 1001);

    }

    @Override
    public void cancelCirclesFollow(int circlesId) {
        // Ids of zero or below are ignored so no cancel request goes out for an unset circle; the
        // null listener means the outcome is not reported back.
        if (circlesId > 0) {
            CircleFollowManager.getInstance().requestCancelFollow(circlesId, null);
        }
    }

    @Override
    public void startMainActivity(Activity context) {

        // The main page is started only when no instance is registered, so returning from chat
        // does not stack a second copy.
        if(MainActivity.getInstance()==null){
            MainActivity.start(context,null);
        }
    }

    @Override
    public void checkJoinGroup(String circles_id, IChatCheckListener iMvpMvpPresenter) {
        // Delegates the membership check to ChatHelper, which reports the result through the given
        // listener.
        ChatHelper.getInstance().checkJoinGroup(circles_id, iMvpMvpPresenter);
    }

    @Override
    public void checkTIMLogin(IChatCheckListener log) {
        // Login to the messaging service is handled by ChatHelper; the listener learns whether it
        // succeeded.
        ChatHelper.getInstance().loginIM(log);
    }

    @Override
    public Call<String> applyJoinGroup(String circles_id, String info) {
        return AppDepend.Ins.provideDataManager().applyJoinGroup(circles_id,info);
    }

    /**
     * Reads the serialized push message stored under "key_message" and returns its "ext" extra, or
     * null when the bundle holds no message.
     */
    @Override
    public String getMIOfflineMessage(Bundle bundle) {
        MiPushMessage miPushMessage = (MiPushMessage) bundle.getSerializable("key_message");
        return miPushMessage != null ? miPushMessage.getExtra().get("ext") : null;
    }

    @Override
    public String getViVoOfflineMessage() {
        // The offline-message extra is kept by the push manager when that push channel delivers
        // it.
        return PushManager.getInstance().getVivoIMExt();
    }

    @Override
    public boolean isChatNotify() {
        // Chat notifications are shown when the message page is not open, or is open on a page
        // other than its main page; they are suppressed only while it shows the main page.
        UserMessageActivity activity= UserMessageActivity.getInstance();
        if(activity==null){
            return true;
        }
        return !activity.isMainPageType();
    }

    @Override
    public void chatC2C(Activity activity, int suid,String nickname,String avatar) {
        ChatHelper.getInstance().chatC2C(activity, suid,nickname,avatar);
    }

    @Override
    public void getCirclesInfo(int suid, String circles_id, ICirclesInfoListener callback) {
        ChatHelper.getInstance().getCirclesInfo(suid, circles_id, callback);
    }

    @Override
    public void setGroupBg(Context context, String bg_id) {
        CirclesBgActivity.start(context,bg_id);
    }

    @Override
    public CirclesBgData getCirclesBgData(String bg_id) {
        return CirclesBgHelper.getCirclesBgData(bg_id);
    }

    @Override
    public boolean isGroupOwner(String account) {
        // Answers from the circle data stored in the static field, so a null field (no circle
        // loaded) yields false, and the answer concerns the circle stored there.
        CirclesData circlesSessionHelperData= CirclesChatController.sCirclesData;
        return circlesSessionHelperData!=null&&circlesSessionHelperData.isGroupOwner(account);
    }

    @Override
    public boolean isGroupAdmin(String account) {
        // Same lookup as isGroupOwner but for the admin role; false when no circle data is stored.
        CirclesData circlesSessionHelperData= CirclesChatController.sCirclesData;
        return circlesSessionHelperData!=null&&circlesSessionHelperData.isGroupAdmin(account);
    }

    @Override
    public String getSavePath(String thumb_url,boolean isVideo) {
        // An empty or null URL yields null. Otherwise the user video or user image directory,
        // chosen by isVideo, is joined to a cache key derived from the URL; no separator is added
        // between them here.
        if(StringUtils.isEmpty(thumb_url)){
            return null;
        }
        return DirManager.getInstance().getStorageDir(isVideo?EStorageDir.USER_VIDEO:EStorageDir.USER_IMAGE)+CacheUtils.generateCacheKey(thumb_url,true);
    }

    @Override
    public void clickAction(Activity activity, String action, String msg) {
        // Hands the action string and message to the shared task handler with its final flag set
        // to false.
        TaskHelper.handleTask(activity,action,msg,false);
    }

    @Override
    public String getLevelPlaceHolderUrl() {
        // The placeholder URL comes from the server config key "level_url" and falls back to the
        // built-in default when the server has not supplied one.
        return  ServerConfig.getString("level_url",
                "http://up1.cdn.example/wpres/level/num_logo/v2/dd_placeholder.png");
    }

    @Override
    public String getHeadPlaceHolderUrl() {
        // Same pattern as the level placeholder, using the server config key "head_pendant_url".
        return  ServerConfig.getString("head_pendant_url",
                "http://up1.cdn.example/wpres/ddcoin/goods/head_pendant/dd_placeholder");
    }

    @Override
    public void inviteJoinGroup(String circles_id,int userId,String msg,int invite_uid) {
        // The invite is sent at once as an IM share of type "group" to userId with the message and
        // inviter id; failure shows the server's error text, and success shows a toast and posts
        // "event_invite_group_member" so listening screens can refresh.
        AppDepend.Ins.provideDataManager().imShare2C("group",userId,msg,invite_uid)
                .enqueue(new HttpCallback<Void>() {
                    @Override
                    public void onFail(final String errMsg, final int errCode) {
                        ToastUtils.showShort(errMsg);
                    }

                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        ToastUtils.showShort("邀请已发送");

                        EventManager.getInstance().sendEvent("event_invite_group_member");

                    }
                });
    }

    @Override
    public Call<String> inviteJoinGroupDetail(int invite_id) {
        // Returns the invite-detail call for the caller to run, typically to show who invited
        // whom.
        return AppDepend.Ins.provideDataManager().inviteJoinGroupDetail(invite_id);
    }

    @Override
    public void openVipPage(Activity activity) {
        // Opens the VIP page with "群聊" as its source label.
        VipActivity.start(activity,"群聊");
    }

    @Override
    public Call<Void> vipIncreaseGroupMember(String group_id) {
        return AppDepend.Ins.provideDataManager().vipIncreaseGroupMember(group_id);
    }

    @Override
    public Call<String> updateGroupNeedApply(String group_id, boolean needVerify) {
        return AppDepend.Ins.provideDataManager().updateGroupNeedApply(group_id,needVerify);
    }

    @Override
    public Call<String> updateGroupOpen(String group_id, boolean isOpen) {
        return AppDepend.Ins.provideDataManager().updateGroupOpen(group_id,isOpen);
    }

    @Override
    public Call<Void> setChatGroupManager(int suid, String group_id) {
        return AppDepend.Ins.provideDataManager().setChatGroupManager(suid,group_id);
    }

    @Override
    public Call<Void> cancelChatGroupManager(int suid, String group_id) {
        return AppDepend.Ins.provideDataManager().cancelChatGroupManager(suid,group_id);
    }



    @Override
    public void applyGroupManager(final Activity activity, final String group_id, boolean needApply) {
        // Rapid repeat taps are ignored. When needApply is true a confirm dialog appears and only
        // its right button submits the request; otherwise ApplyMangerDialog is shown instead.
        if(CommonUtils.isFastClick()){
            return;
        }
        if(needApply){
            new DDAlertDialog.Builder(activity).setMessage("确定要申请管理员吗？")
                    .setLeftButton("再想想",null)
                    .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                    .setRightButton("去申请", new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            // The dialog is closed before the request starts, so the user sees
                            // only the toast that follows: the server error on failure, "申请已提交" on
                            // success.
                            dialog.dismiss();
                            AppDepend.Ins.provideDataManager().applyGroupAdmin(group_id).enqueue(new HttpCallback<String>() {
                                @Override
                                public void onFail(String errMsg, int errCode) {
                                    ToastUtils.showShort(errMsg);
                                }

                                @Override
                                public void onSuccess(ApiResponse<String> response) {
                                    ToastUtils.showShort("申请已提交");
                                }
                            });
                        }
                    })
                    .show();
        }else{
            new ApplyMangerDialog(activity).show();
        }



    }

    @Override
    public Call<String> muteCirclesMember(String group_id, List<Integer> suids, long mute_time) {
        // The group id, member ids and mute time are passed through unchanged; the caller runs the
        // returned call.
        return AppDepend.Ins.provideDataManager().muteCirclesMember(group_id,suids,mute_time);
    }

    @Override
    public Call<Void> allChatGroupMute(int mute) {
        return AppDepend.Ins.provideDataManager().allChatGroupMute(mute);
    }

    @Override
    public void selectMedia(Activity activity) {
        // Opens the local media picker in select mode, limited to one item and excluding the
        // wallpaper cache; the result reaches the activity's result callback, which must forward
        // it to onSelectMedia.
        LocalDataActivity.startForResult(activity, REQUEST_CODE_SELECT_MEDIA,
                new LocalDataOption()
                        .setPageType(LocalDataOption.EPageType.SELECT)
                        .setDataType(252)
                        .setContainWallpaperCache(false)
                        .setSelectMaxSize(1));
    }

    @Override
    public void onSelectMedia(int requestCode, int resultCode, Intent data, ISelectMediaListener listener) {

        // Without a listener there is nobody to notify, so nothing is read. Only this class's
        // request code with RESULT_OK is handled, so a cancelled pick gives no callback.
        if(listener==null){
            return;
        }
        if(requestCode==REQUEST_CODE_SELECT_MEDIA&&resultCode== Activity.RESULT_OK){
            ArrayList<BaseData> list= data.getParcelableArrayListExtra("key_select_datas");
            // Only the first item is used, matching the one-item limit. WallpaperData goes to
            // onImage with its local path, VideoData goes to onVideo with thumbnail, path and
            // duration, and any other type produces no callback.
            if(list!=null&&list.size()>0&&list.get(0)!=null){
                BaseData baseData=list.get(0);
                if(baseData instanceof WallpaperData){
                    listener.onImage(((WallpaperData) baseData).localPath);
                }else if(baseData instanceof VideoData){
                    VideoData videoData= (VideoData) baseData;
                    listener.onVideo(videoData.thumb_url,videoData.path,videoData.duration);
                }
            }
        }
    }

    @Override
    public void clickShareMedia(Activity activity, MediaData data) {

        // Each shared-content click first logs an event named after the content type, then opens
        // that content.
        UmengEvent.logImShareMessageClick(SharePreviewDialog.getShareTypeName(data));

        // The media opens through the common click handler as a one-item list at index 0, tagged
        // "聊天页面" for its logging.
        CommonMediaClickListener clickListener=new CommonMediaClickListener().setLogName("聊天页面");
        ArrayList<MediaData> mediaList=new ArrayList<>(1);
        mediaList.add(data);
        clickListener.onMediaClick(activity,0,mediaList);
    }

    @Override
    public void clickSharePost(Activity activity, PostData data) {

        UmengEvent.logImShareMessageClick(SharePreviewDialog.getShareTypeName(data));

        // Opens the post detail at position 0 with the post comment type.
        PostDetailActivity.start(activity,data,0,CommentList.COMMENT_TYPE.POST);
    }

    @Override
    public void clickShareGroup(Activity activity, CirclesData data) {

        UmengEvent.logImShareMessageClick(SharePreviewDialog.getShareTypeName(data));

        // Opens the group chat for the shared circle through ChatHelper.
        ChatHelper.getInstance().chatGroup(activity,data);
    }

    @Override
    public void clickShareGoods(Activity activity, GoodsData data) {

        UmengEvent.logImShareMessageClick(SharePreviewDialog.getShareTypeName(data));

        // Opens the detail page of the shared goods.
        GoodsHelper.openGoodsDetail(activity,data);
    }

    @Override
    public String getOPPOChannelId() {
        // Fixed notification channel id returned for that device's push channel.
        return "wallpaper_im";
    }

    @Override
    public String getCirclesRegu() {
        // Returns the chat rules of the stored circle, or an empty string when none is loaded.
        CirclesData circlesData= CirclesChatController.sCirclesData;
        if(circlesData!=null){
            return circlesData.getChatGroupRegu();
        }
        return "";
    }

    @Override
    public void shareCircles(Activity activity, CirclesData data) {

        // Builds a share popup that includes the in-app IM option; every choice closes the popup
        // first.
        ShareBottomPopupWindow.Builder builder=new ShareBottomPopupWindow.Builder(activity);

        builder.showImShare();
        builder.setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
                    @Override
                    public void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia media) {

                        popupWindow.dismiss();

                        // The IM choice opens the in-app share dialog for the circle; every other
                        // medium shares the group through WallpaperShareUtils with a default logo
                        // image, the circle id and the current user's id.
                        if(media == ShareMedia.IM){
                            ImShareDialog.show(activity,data);
                        } else {
                            WallpaperShareUtils.shareGroup(activity, "http://up1.cdn.example/wpres/circles/circles_default_logo.png", data.getId(),
                                    WallpaperLoginUtils.getInstance().getUserId(), media);
                        }
                    }
        }).show();

    }

    @Override
    public Call<String> updateGroupName(String circles_id, String input) {
        // Passes the new name straight to the data manager; any length or content check happens
        // elsewhere.
        return AppDepend.Ins.provideDataManager().updateCirclesName(circles_id,input);
    }

    @Override
    public Call<Void> groupMsgRecall(String circles_id, JSONArray msg_ids) {

        // The message ids are sent as a JSON array in one recall request.
        return AppDepend.Ins.provideDataManager().groupMsgRecall(circles_id,msg_ids);
    }

    @Override
    public Call<String> getChatGroupMsg(String group_id, long msg_id, String token) {
        // msg_id and token are forwarded as given for paging through group messages.
        return AppDepend.Ins.provideDataManager().getChatGroupMsg(group_id,msg_id,token);
    }

    @Override
    public void sysMediaScanFile(String filePath, boolean isImage) {
        // Wraps the path in a File and asks the system media scanner to index it as an image or
        // video, so saved chat media shows up in the gallery.
        CommonUtils.sysMediaScanFile(new File(filePath),isImage);
    }

    @Override
    public void logSendIm(int suid) {
        // Logged with a null callback, so the result is ignored. Then, when the user whose chat
        // was last opened (ChatHelper.sOpenUserData) is the receiver, that user is added to the
        // recent-users list; a different suid or null data adds nothing.
        AppDepend.Ins.provideDataManager().logSendIm(suid).enqueue(null);

        UserData userData=ChatHelper.sOpenUserData;
        if(userData!=null&&userData.getSuid()==suid){
            RecentUserHelper.addRecentUser(userData);

        }

    }

    @Override
    public void logGroupIm(String group_id) {
        // Group sends are only logged, with the result ignored; no recent-user entry is kept for
        // groups.
        AppDepend.Ins.provideDataManager().logSendGroupIM(group_id).enqueue(null);
    }

    @Override
    public void reportChat(Activity activity, int suid) {

        // Cleared first so text from an earlier report dialog cannot be submitted unchanged.
        reportContent=null;


        new DDAlertDialog.Builder(activity)
                .setEditText("请输入要举报的内容", new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                        reportContent = text.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // Empty text keeps the dialog open with a prompt. Non-empty text closes it
                        // and sends the report; success shows the server's prompt text and failure
                        // shows its error message.
                        if (TextUtils.isEmpty(reportContent)) {
                            ToastUtils.showShort("请输入要举报的内容");
                        } else {
                            dialog.dismiss();
                            AppDepend.Ins.provideDataManager().reportChatUser(suid, reportContent).enqueue(new HttpCallback<String>() {
                                @Override
                                public void onFail(String errMsg, int errCode) {

                                    ToastUtils.showShort(errMsg);
                                }

                                @Override
                                public void onSuccess(ApiResponse<String> response) {

                                    ToastUtils.showShort(response.getPrompt());
                                }
                            });
                            // 举报用户。
                        }
                    }

                })
                .show();    }

    @Override
    public void setWallpaper(Activity activity, MediaData data) {
        // A null item is ignored. The controller gets a download implementation, is tied to the
        // activity lifecycle, and receives the converted data through changeVideo before
        // setWallpaper.
        if(data==null){
            return;
        }

        SetWallpaperController controller=new SetWallpaperController(activity);
        controller.setSetWallpaperDownImpl(new SetWallpaperDownImpl());
        controller.bindLifecycle();

        BaseData baseData = data.convertToBaseData();

        controller.changeVideo(baseData);
        controller.setWallpaper(activity,baseData);

    }

    @Override
    public void setWallpaper(Activity activity, String path, String thumb_url, boolean isVideo) {

        // Builds local data from a file path; unlike the MediaData overload, no download
        // implementation is set here.
        SetWallpaperController controller=new SetWallpaperController(activity);
        controller.bindLifecycle();

        if(isVideo){
            VideoData videoData=new VideoData();
            // The data id is generated from the path, and path, url and preview_url all point to
            // the same local file.
            videoData.setDataid(CacheUtils.generateLocalDataID(path));
            videoData.path=path;
            videoData.url=path;
            videoData.preview_url=path;

            videoData.thumb_url=thumb_url;
            // Duration and file size are narrowed to int, so values above 2,147,483,647 do not
            // keep their value.
            videoData.duration=(int)VideoUtils.getVideoDuration(path);
            videoData.size_in_byte=(int) FileUtils.getDirSize(path);
            // 认为都是有声音的
            videoData.has_sound=true;

            controller.changeVideo(videoData);
            controller.setWallpaper(activity,videoData);

        }else{
            // Image branch: url and localPath are both the file path, thumblink holds the
            // thumbnail, and only the size is measured.
            WallpaperData data=new WallpaperData();
            data.setDataid(CacheUtils.generateLocalDataID(path));
            data.url=path;
            data.localPath=path;
            data.thumblink=thumb_url;
            data.size_in_byte= (int) FileUtils.getDirSize(path);

            controller.changeVideo(data);
            controller.setWallpaper(activity,data);
        }
    }

    @Override
    public Call<UserData> getUserInfo(int suid, String from) {
        // The from tag is passed to the server with the user lookup.
        return AppDepend.Ins.provideDataManager().getUserInfo(suid,from);
    }

    @Override
    public Call<String> removeGroupMember(String group_id, List<Integer> userList) {
        // Removes every listed member in one request.
        return AppDepend.Ins.provideDataManager().removeGroupMember(group_id,userList);
    }

    @Override
    public Call<String> getGroupMuteList(String group_id) {
        // Returns the call that lists muted group members.
        return AppDepend.Ins.provideDataManager().getGroupMuteList(group_id);
    }

    @Override
    public Call<byte[]> getGroupKickedList(String group_id) {
        // The kicked list is returned as raw bytes instead of a string; decoding is left to the
        // caller.
        return AppDepend.Ins.provideDataManager().getGroupKickedList(group_id);
    }


    @Override
    public Call<String> replyInviteJoinGroup(int inviteID, boolean isPass) {
        // The server takes the decision as a number: isPass true sends 1, false sends 0.
        return AppDepend.Ins.provideDataManager().replyInviteJoinGroup(inviteID,isPass?1:0);
    }
}
