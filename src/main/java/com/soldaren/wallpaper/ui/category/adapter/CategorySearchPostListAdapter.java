/*
 * Binds posts into a list where each row shows up to nine media thumbnails, each with its own
 * check box for picking media. The row's view type is its media count, which picks one of nine
 * layouts; the three-argument convert does a full bind and the four-argument convert handles
 * partial refreshes keyed by the PAYLOAD constants. Selected and already-added states are not
 * stored here: they are asked of the CallBack on every bind, and check taps are forwarded to it.
 * Praise, diss, share, comment, user and media taps go to optional listeners set through the
 * setters, each checked for null before use.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IFavorateClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.community.view.PostTagsView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every listener and the CallBack may stay null; each handler and binder tests for null first, so
 * an unset listener makes its tap do nothing.
 */
public class CategorySearchPostListAdapter extends CommonAdapter<PostData> {
    private IUserHeadClickListener userHeadClickListener;
    private IMediaClickListener mediaClickListener;
    private IPostShareClickListener shareClickListener;
    OnItemCommentClickListener commentClickListener;
    private IPraiseAndDissClickListener praiseAndDissClickListener;
    private IFavorateClickListener favorateClickListener;
    /**
     * Package-private so DeleteFavorateClickListener, in the same package, can read it through its
     * holder after a favorite is removed.
     */
    OnDeleteFavorateListener deleteFavorateListener;
    private CallBack callBack;

    private boolean favoratePage = false;
    private boolean showComment = true;

    /**
     * Suids marked with addAttentionLoading; created lazily, so it stays null until the first add
     * and both readers treat null as empty.
     */
    private Set<Integer> attentionLoadingIds;
    /**
     * Resource kind used for every local praise or diss lookup and passed to the praise and diss
     * listener; POST unless setRes changes it.
     */
    private IPraiseAndDissClickListener.RES praiseRes = IPraiseAndDissClickListener.RES.POST;

    /**
     * The four-argument convert compares only the first payload against these strings, so one
     * notify carries one refresh kind; unknown payloads fall through to a full bind.
     */
    final static public String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
    final static public String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
    final static public String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
    final static public String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
    final static public String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
    final static public String PAYLOADS_UPDATE_ATTENTION = "payloads_update_attention";
    final static public String PAYLOAD_SELECTED_STATUS = "payload_selected_status";


    public CategorySearchPostListAdapter(Activity activity, MelnodexList<PostData> listData) {
        super(activity, listData);
    }


    /**
     * Sends each non-null media of the post to callBack.onCheckClick, one call per media, passing
     * the adapter position rather than a media index; does nothing for a null post, an empty media
     * list or a missing CallBack.
     */
    private void checkAllMedia(PostData postData, int position) {
        if (postData == null || ListUtils.isEmpty(postData.getMedia())) {
            return;
        }
        for (MediaData mediaData : postData.getMedia()) {
            if(mediaData != null){
                if (callBack != null) {
                    callBack.onCheckClick(mediaData, position);
                }
            }
        }
    }

    public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
        this.praiseAndDissClickListener = listener;
    }

    public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
        this.userHeadClickListener = listener;
    }

    public void setOnItemMediaClickListener(IMediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    public void setOnItemFavorateClickListener(IFavorateClickListener listener) {
        this.favorateClickListener = listener;
    }

    public void setOnItemShareClickListener(IPostShareClickListener listener) {
        this.shareClickListener = listener;
    }

    public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnDeleteFavorateListener(OnDeleteFavorateListener listener) {
        this.deleteFavorateListener = listener;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setFavoratePage(boolean favoratePage) {
        this.favoratePage = favoratePage;
    }

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public void setRes(IPraiseAndDissClickListener.RES res) {
        this.praiseRes = res;
    }

    /**
     * Binds one thumbnail cell for the media at index and returns early when the post has no such
     * media, so a layout with more cells than media leaves the extra cells as they were. The check
     * box and the added label are shown one at a time: once CallBack reports the media as added,
     * the check box is hidden.
     */
    private void bindMediaItem(PostData item, ImageView mediaImageView, ImageView videoTagImageView, ImageView checkImageView, TextView addedTextView, int position, final int index) {
        if (item == null || item.getMedia() == null || item.getMedia().size() <= index) {
            return;
        }
        MediaData videoData = item.getMedia().get(index);

        // A media counts as a video only when getVideo() equals 1; any other value hides the video
        // marker.
        videoTagImageView.setVisibility(videoData.getVideo() == 1 ? View.VISIBLE : View.GONE);

        GlideImageLoader.bindImage(mActivity, videoData.getThumb(), mediaImageView);
        mediaImageView.setOnClickListener(view -> onMediaItemClick(item, index, view));

        // With no CallBack every check box binds unselected and visible.
        if (callBack != null && callBack.isSelected(videoData.getId())) {
            checkImageView.setSelected(true);
        } else {
            checkImageView.setSelected(false);
        }

        checkImageView.setOnClickListener(view -> onMediaCheckClick(videoData, index, view));

        if (callBack != null && callBack.isAdded(videoData.getId())) {
            checkImageView.setVisibility(View.GONE);
            addedTextView.setVisibility(View.VISIBLE);
        } else {
            checkImageView.setVisibility(View.VISIBLE);
            addedTextView.setVisibility(View.GONE);
        }
        // Long press is wired only on video cells.
        if (videoData.getVideo() == 1) {
            // 给视频添加长按事件，管理员长按时将数据加入列表
            mediaImageView.setOnLongClickListener(view -> onMediaLongClick(videoData, item, view));
        } else {
            // Rows are recycled, so a cell that last showed a video would otherwise keep its
            // long-press handler after rebinding to an image.
            mediaImageView.setOnLongClickListener(null);
        }
    }

    /**
     * Tapping a thumbnail fills in media user data, logs a view of the post, then passes the whole
     * media list plus the tapped index to the media listener so it can open at that item.
     */
    private void onMediaItemClick(PostData item, int index, View view) {
        if (item.getMedia() == null) {
            return;
        }

        item.setMediaUserData();
        // The log call takes -1 as the suid when the post has no user.
        int suid;
        if (item.getUser() != null) {
            suid = item.getUser().getSuid();
        } else {
            suid = -1;
        }
        // Sent with no callback, so the outcome of the log request is not observed and cannot
        // block the media listener below.
        AppDepend.Ins.provideDataManager().logPost(item.getId(), suid, "view").enqueue(null);
        if (mediaClickListener != null) {
            mediaClickListener.onMediaClick(mActivity, index, item.getMedia());
        }
    }

    /**
     * Passes the media's index in the post, not the adapter position, unlike checkAllMedia.
     */
    private void onMediaCheckClick(MediaData videoData, int index, View view) {
        if (callBack != null) {
            callBack.onCheckClick(videoData, index);
        }
    }

    /**
     * Returning true consumes the long press only for a logged-in admin; otherwise false lets the
     * view handle the press as usual.
     */
    private boolean onMediaLongClick(MediaData videoData, PostData item, View view) {
        if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
            // 如果是管理员，长按将数据加入列表。
            AdminUtil.dataAddToList(mActivity, videoData, item.getText());
            return true;
        }
        return false;
    }

    /**
     * Name and head taps both forward the post's user, which may be null, to the same listener
     * method.
     */
    private void onUserNameClick(PostData item, View view) {
        if (userHeadClickListener != null) {
            userHeadClickListener.onUserHeadClick(mActivity, item.getUser());
        }
    }

    private void onUserHeadClick(PostData item, View view) {
        if (userHeadClickListener != null) {
            userHeadClickListener.onUserHeadClick(mActivity, item.getUser());
        }
    }

    /**
     * Used by the selected-status refresh to flip only the check box's selected state without
     * reloading the image; skips an index past the media list or a null media, and shows
     * unselected when there is no CallBack.
     */
    private void updateMediaCheckStatus(PostData postData, ImageView imageView, int index) {
        if (postData != null && postData.getMedia() != null && postData.getMedia().size() > index) {
            MediaData videoData = postData.getMedia().get(index);
            if (videoData == null) {
                return;
            }
            boolean flag = false;
            if (this.callBack != null) {
                flag = this.callBack.isSelected(videoData.getId());
            }

            imageView.setSelected(flag);
        }
    }


    /**
     * The three attention methods keep a set of suids; adding a suid twice keeps one entry, and
     * removing before any add is a no-op.
     */
    public void addAttentionLoading(int suid){
        if(attentionLoadingIds == null){
            attentionLoadingIds = new HashSet<>();
        }
        attentionLoadingIds.add(suid);
    }
    public boolean isAttentionLoading(int suid){
        return attentionLoadingIds != null && attentionLoadingIds.contains(suid);
    }
    public void removeAttentionLoading(int suid){
        if(attentionLoadingIds == null){
            return;
        }
        attentionLoadingIds.remove(suid);
    }
    /**
     * Refreshes every row with PAYLOAD_SELECTED_STATUS, so only check marks are redrawn; with 20
     * items the range is 0 to 20, and an empty or null list sends nothing.
     */
    public void notifySelectStatus() {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_SELECTED_STATUS);
        }
    }


    /**
     * View types 1 to 9 map to the layout with that many media cells; type 0 (no media) and any
     * count above 9 use the default layout, where convert binds no media cells.
     */
    @Override
    protected int getRealLayoutId(int viewType) {
        switch (viewType) {
            case 1:
                return R.layout.wallpaperdd_item_upload_check_list1;
            case 2:
                return R.layout.wallpaperdd_item_upload_check_list2;
            case 3:
                return R.layout.wallpaperdd_item_upload_check_list3;
            case 4:
                return R.layout.wallpaperdd_item_upload_check_list4;
            case 5:
                return R.layout.wallpaperdd_item_upload_check_list5;
            case 6:
                return R.layout.wallpaperdd_item_upload_check_list6;
            case 7:
                return R.layout.wallpaperdd_item_upload_check_list7;
            case 8:
                return R.layout.wallpaperdd_item_upload_check_list8;
            case 9:
                return R.layout.wallpaperdd_item_upload_check_list9;
            default:
                return R.layout.wallpaperdd_item_upload_list1;
        }
    }

    /**
     * 使用局部更新的方法进行更新，媒体文件的个数不许发生变化
     */
    @Override
    protected void convert(ViewHolder viewHolder, PostData item, int position, List<Object> payloads) {
        // A null item keeps whatever the recycled view showed before.
        if (item == null) {
            return;
        }
        // The branches test payload strings in a fixed order; only the first payload decides the
        // branch.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_ADDPRAISENUM)) {
            LinearLayout praise_ll = viewHolder.getView(R.id.praise_ll);
            TextView praise_tv = viewHolder.getView(R.id.praise_tv);
            praise_tv.setText(ConvertUtils.convertToWCount(item.getPraisenum()));
            // Selection comes from the locally recorded praise for this resource kind and post id,
            // not from the count.
            boolean isPraised = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, praiseRes, item.getId());
            praise_ll.setSelected(isPraised);
            if (isPraised) {
                // The floating +1 runs 50 ms later and is dropped if mActivity has been cleared by
                // then.
                CommonUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            return;
                        }
                        PraiseView praiseView = new PraiseView(mActivity);
                        praiseView.setText("+1");
                        praiseView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
                        // Shown above praise_ll, offset by minus 10 dp.
                        praiseView.show(praise_ll, -CommonUtils.dip2px(10));
                    }
                }, 50);
            }
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_ADDDISSNUM)) {
            LinearLayout diss_ll = viewHolder.getView(R.id.diss_ll);
            TextView diss_tv = viewHolder.getView(R.id.diss_tv);
            diss_tv.setText(ConvertUtils.convertToWCount(item.getDissnum()));
            boolean isDissed = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, praiseRes, item.getId());
            diss_ll.setSelected(isDissed);
            if (isDissed) {
                CommonUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            return;
                        }
                        PraiseView praiseView = new PraiseView(mActivity);
                        praiseView.setText("+1");
                        // The diss +1 uses a fixed opaque ARGB color where the praise +1 uses a
                        // color resource.
                        praiseView.setTextColor(Color.argb(255, 255, 108, 136));
                        praiseView.show(diss_ll, -CommonUtils.dip2px(10));
                    }
                }, 50);
            }

        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_ADDCOMMENTNUM)) {
            // Comment and share refreshes only rewrite their counters; no selection state or
            // animation.
            viewHolder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(item.getCommentnum()));
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_ADDSHARENUM)) {
            viewHolder.setText(R.id.share_tv, ConvertUtils.convertToWCount(item.getSharenum()));
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_UPDATE_RES_DETAIL)) {
            // Rewrites all four counters at once but leaves selection state untouched.
            viewHolder.setText(R.id.praise_tv, ConvertUtils.convertToWCount(item.getPraisenum()));
            viewHolder.setText(R.id.diss_tv, ConvertUtils.convertToWCount(item.getDissnum()));
            viewHolder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(item.getCommentnum()));
            viewHolder.setText(R.id.share_tv, ConvertUtils.convertToWCount(item.getSharenum()));
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).equals(CategorySearchPostListAdapter.PAYLOADS_UPDATE_ATTENTION)) {
            FollowButton followButton = viewHolder.getView(R.id.follow_btn);
            // A post without a user binds the follow button with suid -1.
            if (item.getUser() != null) {
                followButton.convert(item.getUser().getSuid());
            } else {
                followButton.convert(-1);
            }
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOAD_SELECTED_STATUS)) {
            // Cases fall through on purpose: a row of type 4 updates check boxes for media indices
            // 3, 2, 1 and 0; types 0 and above 9 update none.
            switch (getRealItemViewType(position)) {
                case 9:
                    ImageView img9Cb = viewHolder.getView(R.id.img9_check_iv);
                    updateMediaCheckStatus(item, img9Cb, 8);
                case 8:
                    ImageView img8Cb = viewHolder.getView(R.id.img8_check_iv);
                    updateMediaCheckStatus(item, img8Cb, 7);
                case 7:
                    ImageView img7Cb = viewHolder.getView(R.id.img7_check_iv);
                    updateMediaCheckStatus(item, img7Cb, 6);
                case 6:
                    ImageView img6Cb = viewHolder.getView(R.id.img6_check_iv);
                    updateMediaCheckStatus(item, img6Cb, 5);
                case 5:
                    ImageView img5Cb = viewHolder.getView(R.id.img5_check_iv);
                    updateMediaCheckStatus(item, img5Cb, 4);
                case 4:
                    ImageView img4Cb = viewHolder.getView(R.id.img4_check_iv);
                    updateMediaCheckStatus(item, img4Cb, 3);
                case 3:
                    ImageView img3Cb = viewHolder.getView(R.id.img3_check_iv);
                    updateMediaCheckStatus(item, img3Cb, 2);
                case 2:
                    ImageView img2Cb = viewHolder.getView(R.id.img2_check_iv);
                    updateMediaCheckStatus(item, img2Cb, 1);
                case 1:
                    ImageView img1Cb = viewHolder.getView(R.id.img1_check_iv);
                    updateMediaCheckStatus(item, img1Cb, 0);
                    break;
            }

        } else {
            // Empty or unknown payloads are handed to the base adapter.
            super.convert(viewHolder, item, position, payloads);
        }
    }

    @Override
    protected int getRealItemViewType(int position) {
        // The view type equals the media count, so a post with 3 media gets type 3; a null item, a
        // null media list or an empty list gives 0.
        PostData item = mData.getListData(position);
        if (item == null || item.getMedia() == null) {
            return 0;
        } else {
            return item.getMedia().size();
        }
    }

    @Override
    protected void convert(ViewHolder viewHolder, final PostData item, final int position) {
        // Sized before the null-item check so the row keeps its height even when empty; with a
        // 1080 px screen the height is 1080 / 3 * 2 = 720 px minus 1 dp, using integer division.
        View layout = viewHolder.getView(R.id.three_layout_ll);
        if (layout != null) {
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1)));
        }
        if (item == null) {
            return;
        }
        // Head and name are shown only for a user with a positive suid; otherwise both are hidden.
        if (item.getUser() != null && item.getUser().getSuid() > 0) {
            viewHolder.setVisible(R.id.head_iv, true);
            viewHolder.setVisible(R.id.username_tv, true);
            viewHolder.setText(R.id.username_tv, item.getUser().getName());
            GlideImageLoader.bindImage(mActivity, item.getUser().getPic(), (ImageView) viewHolder.getView(R.id.head_iv));
            //点击action
            viewHolder.setOnClickListener(R.id.username_tv, view -> onUserNameClick(item, view));
            viewHolder.setOnClickListener(R.id.head_iv, view -> onUserHeadClick(item, view));
        } else {
            viewHolder.setVisible(R.id.head_iv, false);
            viewHolder.setVisible(R.id.username_tv, false);
        }
        String date = DateFormatController.getInstance().formatPostDate(item.getTime());
        viewHolder.setText(R.id.date_tv, date);
        // Tags show only for a non-empty tag list.
        if (item.getTempTags() != null && item.getTempTags().size() > 0) {
            viewHolder.setVisible(R.id.tags_view, true);
            PostTagsView tagsView = viewHolder.getView(R.id.tags_view);
            tagsView.setTags(item.getTempTags());
        } else {
            viewHolder.setVisible(R.id.tags_view, false);
        }
        TextView textTv = viewHolder.getView(R.id.text_tv);
        if (!StringUtils.isEmpty(item.getText())) {
            textTv.setVisibility(View.VISIBLE);
            textTv.setText(item.getText());
        } else {
            textTv.setVisibility(View.GONE);
        }
        FollowButton followButton = viewHolder.getView(R.id.follow_btn);
        if (item.getUser() != null) {
            followButton.convert(item.getUser().getSuid());
        } else {
            followButton.convert(-1);
        }
        // A tap with no user does nothing, though the button is still bound with -1.
        followButton.setOnClickListener(v -> {
            UserData userinfo = item.getUser();
            if (userinfo != null) {
                followButton.clickAction(userinfo.getName(), userinfo.getPic());
            }
        });

        // Hidden on every full bind.
        viewHolder.setVisible(R.id.setting_iv, false);

        viewHolder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(item.getViewnum()));
        //分享
        viewHolder.setText(R.id.share_tv, ConvertUtils.convertToWCount(item.getSharenum()));
        viewHolder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    shareClickListener.onShareClick(mActivity, position, item);
                }
            }
        });

        final LinearLayout praise_ll = viewHolder.getView(R.id.praise_ll);
        final TextView praise_tv = viewHolder.getView(R.id.praise_tv);
        // If the post is praised locally, the shown count is at least 1: a praisenum of 0 shows 1,
        // while 5 stays 5.
        int praiseNumCache = 0;
        if (CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, praiseRes, item.getId())) {
            praiseNumCache = 1;
        }
        praise_ll.setSelected(praiseNumCache == 1);
        praise_tv.setText(ConvertUtils.convertToWCount(Math.max(item.getPraisenum(), praiseNumCache)));

        final LinearLayout diss_ll = viewHolder.getView(R.id.diss_ll);
        final TextView diss_tv = viewHolder.getView(R.id.diss_tv);
        // Same rule for diss: locally dissed shows at least 1.
        int dissNumCache = 0;
        if (CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, praiseRes, item.getId())) {
            dissNumCache = 1;
        }
        diss_ll.setSelected(dissNumCache == 1);
        diss_tv.setText(ConvertUtils.convertToWCount(Math.max(item.getDissnum(), dissNumCache)));

        // A praise tap does not call the praise and diss listener; it runs checkAllMedia for the
        // whole post.
        praise_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllMedia(item,position);
            }
        });
        diss_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经点赞过了，就不再点砸了
                if (praise_ll.isSelected()) {
                    return;
                }
                // getListID needs a MelnodexList. The current selected state is passed so the
                // listener can tell diss from undo.
                if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
                    // Sends -1 as the suid when the post has no user.
                    int suid;
                    if (item.getUser() != null) {
                        suid = item.getUser().getSuid();
                    } else {
                        suid = -1;
                    }
                    praiseAndDissClickListener.
                            onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, praiseRes, diss_ll.isSelected(), item, item.getId(), ((MelnodexList) mData).getListID(), suid);
                }
            }
        });
        // Same fall-through as the selected-status refresh: a nine-media row binds cells for
        // indices 8 down to 0, and types 0 or above 9 bind none.
        switch (getRealItemViewType(position)) {
            case 9:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img9_iv),(ImageView) viewHolder.getView(R.id.img9_video_iv), (ImageView) viewHolder.getView(R.id.img9_check_iv),(TextView) viewHolder.getView(R.id.img9_added_tv), position, 8);
            case 8:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img8_iv),(ImageView) viewHolder.getView(R.id.img8_video_iv), (ImageView) viewHolder.getView(R.id.img8_check_iv),(TextView) viewHolder.getView(R.id.img8_added_tv), position, 7);
            case 7:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img7_iv),(ImageView) viewHolder.getView(R.id.img7_video_iv), (ImageView) viewHolder.getView(R.id.img7_check_iv),(TextView) viewHolder.getView(R.id.img7_added_tv), position, 6);
            case 6:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img6_iv),(ImageView) viewHolder.getView(R.id.img6_video_iv), (ImageView) viewHolder.getView(R.id.img6_check_iv),(TextView) viewHolder.getView(R.id.img6_added_tv), position, 5);
            case 5:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img5_iv),(ImageView) viewHolder.getView(R.id.img5_video_iv), (ImageView) viewHolder.getView(R.id.img5_check_iv),(TextView) viewHolder.getView(R.id.img5_added_tv), position, 4);
            case 4:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img4_iv),(ImageView) viewHolder.getView(R.id.img4_video_iv), (ImageView) viewHolder.getView(R.id.img4_check_iv),(TextView) viewHolder.getView(R.id.img4_added_tv), position, 3);
            case 3:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img3_iv),(ImageView) viewHolder.getView(R.id.img3_video_iv), (ImageView) viewHolder.getView(R.id.img3_check_iv),(TextView) viewHolder.getView(R.id.img3_added_tv), position, 2);
            case 2:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img2_iv),(ImageView) viewHolder.getView(R.id.img2_video_iv), (ImageView) viewHolder.getView(R.id.img2_check_iv),(TextView) viewHolder.getView(R.id.img2_added_tv), position, 1);
            case 1:
                bindMediaItem(item, (ImageView) viewHolder.getView(R.id.img1_iv),(ImageView) viewHolder.getView(R.id.img1_video_iv), (ImageView) viewHolder.getView(R.id.img1_check_iv),(TextView) viewHolder.getView(R.id.img1_added_tv), position, 0);
                break;
        }

        // The comment listener gets the tapped view, the adapter position and the post.
        viewHolder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(item.getCommentnum()));
        viewHolder.setOnClickListener(R.id.comment_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(v, position, item);
                }
            }
        });
        // The comment area is hidden on every full bind.
        viewHolder.setVisible(R.id.comment_root_view, false);
    }

    public interface OnDeleteFavorateListener {
        void onDeleteFavorate(int position, PostData postData);
    }

    public interface OnItemCommentClickListener {
        void onCommentClick(View v, int position, PostData item);
    }

    /**
     * Asked per media id on every bind, so its selected and added answers must stay consistent
     * while rows are on screen.
     */
    public interface CallBack {
        boolean isSelected(int dataId);

        boolean isAdded(int dataId);

        /**
         * position is the media index for a check-box tap but the adapter position for a
         * praise-area tap.
         */
        void onCheckClick(MediaData mediaData, int position);


    }


}
