/*
 * Shows one of two system message lists, official or interaction, chosen by a boolean argument,
 * and sends taps on messages to other screens. newInstance stores the flag in the arguments, and
 * getList reads it back to fetch the matching list for the logged-in user, which the base list
 * fragment then loads and shows. After a network load, the top message's id is saved both on the
 * list and through UserDataManager under the tab's kind. messageClickHandle is static and public,
 * taking the activity and message as parameters, so it uses no fragment state.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserSysMessageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.album.AlbumActivity;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.order.OrderActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.ui.original.OriginActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.topic.TopicCollActivity;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.adapter.UserSysMessageAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.MarketInstallUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.CensorPopupWindow;

/**
 * 类描述：用户系统消息
 */
public class UserSysMessageFragment
        extends BaseListFragment<UserSysMessageList, UserSysMessageAdapter> {
    /**
     * Static, so every instance shares it; when true, the next interaction tab to reach
     * onActivityCreatedRetrieveData refreshes and sets it back to false. Nothing in this class
     * sets it to true.
     */
    public static boolean isRefreshData = false;

    private static final String IS_INTERACT_MSG_KEY = "ARGUMENT_KEY_IS_INTERACT_MSG";
    /**
     * Assigned only in getList, so it holds false until the base class asks for the list.
     */
    private boolean isInteractMsg = false;

    /**
     * Dispatches on the message's page type string; unknown types, and a topic message with no
     * TopicCollData, open nothing. Only the topic case passes message data on, while the other
     * cases open list screens with no arguments.
     */
    private static void openTopicOrPage(Activity activity, UserSysMessageData data) {
        switch (data.getPageType()) {
            case "category": {
                CategoryActivity.start(activity);
            }
            break;
            case "album": {
                AlbumActivity.start(activity);
            }
            break;
            case "original": {
                OriginActivity.start(activity);
            }
            break;
            case "topic": {
                TopicCollData topicData = data.getTopicCollData();
                if (topicData != null) {
                    TopicDetailActivity.start(activity, topicData.getId(), topicData.getName(),
                            TopicConstant.PAGE_SRC_MESSAGE);
                }
            }
            break;
            case "topic_list": {
                TopicCollActivity.start(activity);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Maps a message type code to a screen, and codes not listed are ignored. Some types take
     * their target from the message itself: 1002 uses the content as the web address and the title
     * as the page title, 2001 and 2002 use the attached media post, and 1009 uses the attached
     * promotion.
     */
    public static void messageClickHandle(Activity activity, UserSysMessageData data) {
        if (data == null) {
            return;
        }
        switch (data.getType()) {
            case 1001:
            case 2008: {
                UserSysMessageActivity.start(activity);
            }
            break;
            case 1002: {
                WebViewActivity.start(activity, data.getContent(), data.getTitle(), false);
            }
            break;
            case 1003: {
                openTopicOrPage(activity, data);
            }
            break;
            case 1005: {
                CoinTaskActivity.start(activity);
            }
            break;
            case 2010:
            case 2011: {
                VipActivity.start(activity, "系统消息");
            }
            break;
            case 2001: {
                OrderActivity.start(activity);
            }
            // falls through to the media handling
            case 2002: {
                MediaData mediaData = data.getMediaData();
                if (mediaData != null) {
                    PostData postData = ConvertUtils.convertToPostData(mediaData);
                    // 消息记录里的不需要显示审核失败弹出框
                    postData.setCensor_status(1);
                    // The list id tells the detail screen which list the post came from. A media
                    // item whose video value is 1 opens video comments, and any other value opens
                    // picture comments.
                    PostDetailActivity.start(activity, postData, WallpaperListManager.LID_USER_SYS_INTERACT_MESSAGE_LIST,
                            mediaData.getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC);
                }
            }
            break;
            case 1006:
            case 2003: {
                UserMedalActivity.start(activity);
            }
            break;
            case 1004:
            case 1008: {
                CoinShopActivity.start(activity);
            }
            break;
            case 1007: {
                String versionName = data.getVersionName();
                // A null versionName shows the toast. Otherwise the comparison is per dot-separated
                // part, numeric where both parts are digits. Install starts only when the message's
                // version sorts after the running one.
                if (versionName != null &&
                        (StringUtils.compareVersion(versionName, CommonUtils.getVersionName()) > 0)) {
                    // Only the update address comes from the message; the package name and app
                    // name are those of the running app.
                    MarketInstallUtils.marketAndDownloadInstall(CommonUtils.getPackageName(),
                            data.getUpdateUrl(),
                            CommonUtils.getAppName());
                } else {
                    ToastUtils.showShort("版本已更新");
                }
            }
            break;
            case 2000: {
                // The address comes from a constant, not from the message, so every 2000 message
                // opens the same account page.
                WebViewActivity.start(activity, Constant.USER_FORBID_URL, "账号异常", false);
            }
            break;
            case 2006: {
                UserFansActivity.start(activity);
            }
            break;
            case 2004: {
                UserShareActivity.start(activity);
            }
            break;
            case 2005: {
                UserPraiseActivity.start(activity);
            }
            break;
            case 2007: {
                UserCommentMsgActivity.start(activity);
            }
            break;
            case 1009: {
                PromotionsData promotionsData = data.getPromotionsData();
                if (promotionsData != null) {
                    PromotionsActivity.start(activity, promotionsData.getId(), false);
                }
            }
        }
    }

    /**
     * The flag goes into the arguments bundle, which Android keeps across fragment recreation,
     * rather than into the field; getList reads it back.
     */
    public static UserSysMessageFragment newInstance(boolean isInteractMsg) {
        UserSysMessageFragment fragment = new UserSysMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_INTERACT_MSG_KEY, isInteractMsg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews so the base setup of the list view comes first, then colors
        // its background.
        mListRv.setBackgroundColor(ContextCompat
                .getColor(BaseApplication.getContext(), R.color.wallpaperdd_sys_message_page_bg_color));
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // A pending new official message forces a refresh before the interaction flag is checked.
        // Otherwise the interaction tab refreshes once per isRefreshData set and clears the flag,
        // and every other case falls back to the base class's normal load.
        if (mList != null && mList.hasSystemNewMessage()) {
            onRefresh();
        } else if (isInteractMsg && isRefreshData) {
            onRefresh();
            isRefreshData = false;
        } else {
            super.onActivityCreatedRetrieveData();
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);
        UserSysMessageData data = mList.getListData(position);
        if (data != null) {
            // Every tap on an item with data is logged with its id, type and title before any
            // routing.
            UmengEvent.logSystemMsgListClick(data.getId(), data.getType(), data.getTitle());
            // Types 2002, 1001 and 2008 are handled here instead of through messageClickHandle.
            // 2002 shows the censorship popup rather than opening the post, and 1001 and 2008,
            // which messageClickHandle would send to UserSysMessageActivity, do nothing when
            // tapped in this list.
            if (data.getType() == 2002) {
                // 审核失败，显示弹出框
                CensorPopupWindow.show(mActivity);
            } else if (data.getType() == 1001 || data.getType() == 2008) {
                // 无操作的消息类型，直接点击，不做处理
            } else {
                messageClickHandle(mActivity, data);
            }
        }
    }

    @Override
    protected void onSuccessRetrieveData(boolean isCached) {
        super.onSuccessRetrieveData(isCached);
        // 查询网络后，更新最新的消息 ID
        if (!isCached && mList.isFromNet()) {
            UserSysMessageData data = mList.getListData(0);
            if (data != null && data.getId() > 0) {
                mList.setSysNewMessageId(data.getId());
                if (isInteractMsg) {
                    UserDataManager.updateUsedSysInteractMessageId(data.getId());
                } else {
                    UserDataManager.updateUsedSysOfficialMessageId(data.getId());
                }
            }
        }
    }

    /**
     * Paging and pull-to-refresh are both enabled for either tab.
     */
    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_system_message;
    }

    @Override
    protected UserSysMessageAdapter getAdapter() {
        return new UserSysMessageAdapter(mActivity, mList);
    }

    @Override
    protected UserSysMessageList getList() {
        // Returns null when no arguments were set, which newInstance never leaves unset. The list
        // is looked up by the interaction flag together with the current user id.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        isInteractMsg = bundle.getBoolean(IS_INTERACT_MSG_KEY, false);
        return WallpaperListManager.getInstance()
                .getUserSysMessageList(isInteractMsg,
                        WallpaperLoginUtils.getInstance().getUserId());
    }

    /**
     * No native ads are placed in this list.
     */
    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }
}
