/*
 * Shows the detail screen for a post, picture, video or comment: a header view that renders the
 * item itself, above a refreshable, paged list of its comments, plus a bottom bar for writing a
 * comment with attached media. createCommentProvider reads the fragment arguments into postData,
 * listId and commentType, and the header, error text, event filters and send path all depend on
 * them. Detail requests publish their results as "event_update_res_detail", and onEvent writes the
 * new counters into the header; likes, dislikes, comments and shares raised elsewhere reach the
 * header the same way. Sending uploads the selected media through the CommentUploader singleton,
 * inserts a locally built comment at the top of the list and broadcasts "event_comment_add".
 * onDestroyView unregisters the same eleven event names that initViews registers.
 */
package com.soldaren.wallpaper.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.UserLoginActivity;
import com.soldaren.wallpaper.adapter.CommentDetailAdapter;
import com.soldaren.wallpaper.adapter.PostAdapter;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.adapter.base.BaseListAdapter;
import com.soldaren.wallpaper.adapter.base.BaseLoadMoreView;
import com.soldaren.wallpaper.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.datasource.CommentListProvider;
import com.soldaren.wallpaper.datasource.CommentListProvider.CommentType;
import com.soldaren.wallpaper.datasource.DataSource;
import com.soldaren.wallpaper.datasource.DataSourceManager;
import com.soldaren.wallpaper.datasource.PostDataSource;
import com.soldaren.wallpaper.item.DividerItem;
import com.soldaren.wallpaper.item.EmptyItem;
import com.soldaren.wallpaper.item.HeaderItem;
import com.soldaren.wallpaper.item.SortHeaderItem;
import com.soldaren.wallpaper.item.SpaceItem;
import com.soldaren.wallpaper.item.StatSourceHelper.StatSourceType;
import com.soldaren.wallpaper.kernel.DataList;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.utils.ApiRequests;
import com.soldaren.wallpaper.utils.ApiRequests.ResultCallback;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.CommentTargetFactory;
import com.soldaren.wallpaper.utils.TextUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.UserManager;
import com.soldaren.wallpaper.utils.event.BusEvent;
import com.soldaren.wallpaper.utils.event.EventBus;
import com.soldaren.wallpaper.utils.event.EventListener;
import com.soldaren.wallpaper.utils.event.EventSender;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.provider.ItemProvider;
import com.soldaren.wallpaper.utils.stat.StatisticsUtils;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.FloatingTipView;
import com.soldaren.common.ui.view.recycler.SafeLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 帖子详情页和评论详情页
 */
public class PostDetailFragment extends WallpaperBaseListFragment implements EventListener {
    /**
     * Request code given to LocalDataActivity when picking media; onActivityResult only accepts
     * results that carry this code.
     */
    private static final int REQUEST_SELECT_MEDIA = 101;
    private static final String KEY_POST_DATA = "key_post_data";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    /**
     * Header position and count passed to CommentDetailAdapter. After each successful send, both
     * are shifted by sentCommentCount. For example, after two sends the position is 2 and the
     * count is 5.
     */
    private static final int DEFAULT_HEADER_POSITION = 0;
    private static final int HEADER_COUNT = 3;

    /**
     * List id of the screen this detail was opened from. It is passed to the detail callbacks and
     * compared with the id in "event_update_res_detail" bundles, so only updates meant for this
     * screen change the header.
     */
    private int listId;
    private CommentType commentType;
    /**
     * The item shown in the header. Its praise, diss, comment and share counters are changed in
     * place by onEvent and updatePostCounts, and the header text views are set from them.
     */
    private PostData postData;
    private EditText commentEditText;
    private ProgressDialog sendingDialog;
    private SendCommentMediaAdatper mediaAdapter;
    /**
     * Media chosen for the next comment, handed to mediaAdapter at creation. Deletes and the clear
     * after a successful send act on this list directly, so each is followed by an adapter
     * notification.
     */
    private ArrayList<BaseData> mediaList;
    private LinearLayout sendLayout;
    private RecyclerView mediaRecyclerView;
    /**
     * Number of comments sent since the view was created. It is reset in initViews and used to
     * offset the header position and count after each insert.
     */
    private int sentCommentCount;
    /**
     * Set to true in initViews and refreshData, and cleared only by the error fallback in
     * onDataLoaded. loadNextPage requests nothing while it is false.
     */
    private boolean isFirstLoad = true; // 用于指明是否是第一次加载数据

    @Override
    protected BaseListAdapter createAdapter() {
        // Every cast to CommentDetailAdapter in this class relies on this being the adapter type.
        return createCommentAdapter();
    }

    @Override
    protected DataSource createDataProvider() {
        // The returned provider is cast to CommentListProvider throughout, so it must stay that
        // type.
        return createCommentProvider();
    }

    /**
     * The type is stored by enum name and read back with CommentType.valueOf, so a null type fails
     * here, when name() is called.
     */
    public static PostDetailFragment newInstance(PostData postData, int listId, CommentType type) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_POST_DATA, postData);
        args.putInt(KEY_LIST_ID, listId);
        args.putString(KEY_COMMENT_TYPE, type.name());
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wallpaperdd_fragment_post_detail;
    }

    /**
     * Returns null when there are no arguments. Otherwise it fills postData, listId and
     * commentType before asking DataSourceManager for the provider keyed by type and post id.
     * postData must be non-null, because getId is called on it.
     */
    protected CommentListProvider createCommentProvider() {
        if (getArguments() == null) {
            return null;
        }

        postData = getArguments().getParcelable(KEY_POST_DATA);
        listId = getArguments().getInt(KEY_LIST_ID);
        commentType = CommentType.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
        return DataSourceManager.getInstance().getCommentListProvider(commentType, postData.getId());
    }

    protected CommentDetailAdapter createCommentAdapter() {
        CommentDetailAdapter commentAdapter =  new CommentDetailAdapter(activity, dataSource, -1);
        return commentAdapter;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected ItemProvider getLoadingView() {
        return null;
    }

    /**
     * Per-view setup: the header, the error and empty views, the send bar with its media strip,
     * the click listeners and the event bus registrations.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // Reset on every view creation, because these fields outlive a destroyed view while the
        // list and header are rebuilt.
        isFirstLoad = true;

        sentCommentCount = 0;

        // createPostHeaderView returns null if its one-item list cannot be injected, and the
        // comment list is then shown without the item header.
        View headerView = createPostHeaderView();
        if (headerView != null) {
            ((CommentDetailAdapter)adapter).addHeaderView(headerView);
        }

        TextView errorTv = (TextView) errorView.findViewById(R.id.text_tv);
        // The error text names what failed to load. No case matches any other enum value, so the
        // layout's default text stays.
        switch (commentType) {
            case POST:
                errorTv.setText("帖子详情加载失败，点击重试");
                break;
            case PIC:
                errorTv.setText("图片详情加载失败，点击重试");
                break;
            case VIDEO:
                errorTv.setText("视频详情加载失败，点击重试");
                break;
            case COMMENT:
                errorTv.setText("评论详情加载失败，点击重试");
                break;
        }

        // 设置上拉加载提示文本
        setLoadMoreView(new BaseLoadMoreView(){
            @Override
            public int getLayoutId() {
                return R.layout.wallpaperdd_no_end_load_more_view;
            }
        });

        // 设置空列表显示
        ((CommentDetailAdapter)adapter).setEmptyView(R.layout.wallpaperdd_comment_list_empty_default);

        // Header position and count start at their defaults. They only change after a comment is
        // sent.
        setStateViewProvider(new CommentStateViewProvider());

        ((CommentDetailAdapter)adapter).setHeaderPosition(DEFAULT_HEADER_POSITION);

        ((CommentDetailAdapter)adapter).setHeaderCount(HEADER_COUNT);

        // The send bar views must be found before initMediaList, which uses mediaRecyclerView.
        commentEditText = (EditText)rootView.findViewById(R.id.comment_et);
        sendLayout = (LinearLayout) rootView.findViewById(R.id.comment_send_ll);
        mediaRecyclerView = (RecyclerView) rootView.findViewById(R.id.comment_send_media_rv);
        initMediaList();

        // The picture button opens the media picker, and the send text starts the upload.
        rootView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectMediaClickListener());
        rootView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendClickListener());

        ((CommentDetailAdapter)adapter).setHeaderItem(new HeaderItem().setSourceName("帖子详情列表"));
        ((CommentDetailAdapter)adapter).setDividerItem(new DividerItem());
        // 设置评论列表点击监听
        ((CommentDetailAdapter)adapter).setOnCommentClickListener(new CommentItemListener());
        ((CommentDetailAdapter)adapter).setSortHeaderItem(new SortHeaderItem().setSourceName("帖子详情评论图片/视频"));

        // 注册event bus listener
        EventBus.getInstance().register("event_post_addpraisenum", this);
        // Each name registered here is unregistered in onDestroyView. A new event needs an entry
        // in both places and a branch in onEvent.
        EventBus.getInstance().register("event_post_adddissnum", this);
        EventBus.getInstance().register("event_video_addpraisenum", this);
        EventBus.getInstance().register("event_video_adddissnum", this);
        EventBus.getInstance().register("event_pic_addpraisenum", this);
        EventBus.getInstance().register("event_pic_adddissnum", this);
        EventBus.getInstance().register("event_comment_addpraisenum", this);
        EventBus.getInstance().register("event_comment_adddissnum", this);
        EventBus.getInstance().register("event_comment_add",this);
        EventBus.getInstance().register("event_share_success", this);
        EventBus.getInstance().register("event_update_res_detail", this);
    }

    /**
     * Builds the horizontal strip of selected media. A drag callback wraps mediaAdapter, the
     * ItemTouchHelper built on it is enabled on the adapter and attached to the strip, and the
     * adapter is set last.
     */
    private void initMediaList() {
        mediaList = new ArrayList<>();
        mediaAdapter = new SendCommentMediaAdatper(mediaList);
        mediaAdapter.setOnItemChildClickListener(new MediaChildClickListener());
        mediaAdapter.setOnItemClickListener(new MediaItemClickListener());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mediaAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        mediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        mediaRecyclerView.addItemDecoration(new CommentSpacingDecoration());
        mediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped so the next send creates a fresh one for the current
        // activity.
        dismissSendingDialog();
        sendingDialog = null;

        // Mirrors the registrations in initViews. Without these calls, the bus would keep
        // delivering events to a fragment whose views are gone.
        EventBus.getInstance().unregister("event_post_addpraisenum", this);
        EventBus.getInstance().unregister("event_post_adddissnum", this);
        EventBus.getInstance().unregister("event_video_addpraisenum", this);
        EventBus.getInstance().unregister("event_video_adddissnum", this);
        EventBus.getInstance().unregister("event_pic_addpraisenum", this);
        EventBus.getInstance().unregister("event_pic_adddissnum", this);
        EventBus.getInstance().unregister("event_comment_addpraisenum", this);
        EventBus.getInstance().unregister("event_comment_adddissnum", this);
        EventBus.getInstance().unregister("event_comment_add", this);
        EventBus.getInstance().unregister("event_share_success", this);
        EventBus.getInstance().unregister("event_update_res_detail", this);
    }

    @Override
    protected void refreshData() {
        // Only POST details are fetched again on refresh. The response comes back later as an
        // "event_update_res_detail" event.
        if (commentType == CommentType.POST && postData != null) {
            ApiRequests.requestPostDetail(String.valueOf(postData.getId()), new PostDataCallback(listId));
        }

        // Re-arms the first-load handling in onDataLoaded and allows paging again before the list
        // is reloaded.
        isFirstLoad = true;
        reloadData();
    }

    @Override
    protected void loadDetail() {
        // Picks the detail request by type. A COMMENT screen requests nothing here, and each
        // callback posts its result on the event bus with this screen's listId.
        if (commentType == CommentType.POST && postData != null) {
            // 获取最新的post信息
            ApiRequests.requestPostDetail(String.valueOf(postData.getId()), new PostDataCallback(listId));
        } else if (commentType == CommentType.VIDEO && postData != null) {
            ApiRequests.requestVideoDetail(String.valueOf(postData.getId()), new MediaDataCallback(listId));
        } else if (commentType == CommentType.PIC && postData != null) {
            ApiRequests.requestPicDetail(String.valueOf(postData.getId()), new MediaDataCallback(listId));
        }

        super.loadDetail();
    }

    @Override
    protected void onDataLoaded(DataSource provider, int payload) {
        // After the base handling, the send bar takes the same visibility as the content view, so
        // it is hidden while the error or loading view shows.
        super.onDataLoaded(provider, payload);

        if (sendLayout != null) {
            sendLayout.setVisibility(contentView.getVisibility());
        }

        //对初始化时的回调进行特殊处理
        if (!isFirstLoad) {
            return;
        }

        // When the first load ends on the error view, an empty list falls back to cached comments.
        // onDataLoaded then runs once more to show them. isFirstLoad is cleared before that nested
        // call, so the call returns early instead of repeating this block. If anything loaded, the
        // list scrolls so that position 1 is at the top.
        if (errorView.getVisibility() == View.VISIBLE) {
            isFirstLoad = false;
            if (provider.getListSize() == 0) {
                ((CommentListProvider) dataSource).loadCache();
            }
            onDataLoaded(provider, 0);
            if (((CommentListProvider)dataSource).getListSize() > 0) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    @Override
    protected void loadNextPage() {
        // Pages are requested only while isFirstLoad is true. After the error fallback clears it,
        // paging stays off until refreshData sets it again.
        if(isFirstLoad){
            super.loadNextPage();
        }
    }

    @Override
    protected void showContentView() {
        // Toggles only the content and loading views and does not call the base method.
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds the item header without a RecyclerView. A PostDataSource gets a one-element list
     * written by reflection into the field "mData" declared on its direct superclass. PostAdapter
     * then creates and binds the view for position 0, and that item view is returned. If the field
     * cannot be found or set, the error is logged and null is returned.
     */
    private View createPostHeaderView() {
        PostDataSource provider = new PostDataSource(listId, false);
        DataList<PostData> list = new DataList<>();
        list.add(this.postData);

        Class<?> superClass = provider.getClass().getSuperclass();
        try {
            Field field = superClass.getDeclaredField("mData");
            field.setAccessible(true);
            field.set(provider, list);
        } catch (Exception e) {
            Logger.error(TAG, "createPostView: " + e.getMessage());
            return null;
        }

        PostAdapter adapter = new PostAdapter(activity, provider);
        adapter.setListMode(false);
        adapter.setOnPostItemClickListener(new PostAdapter.OnPostItemClickListener() {
            @Override
            public void onPostItemClick(View itemView, int position, PostData data) {
                // hide softkeyboard
                AppUtils.hideSoftInput(commentEditText, activity);
            }
        });



        // The stat source mirrors commentType and falls back to POST.
        StatSourceType sourceType;
        switch (commentType) {
            case POST:
                sourceType = StatSourceType.POST;
                break;
            case PIC:
                sourceType = StatSourceType.PIC;
                break;
            case VIDEO:
                sourceType = StatSourceType.VIDEO;
                break;
            case COMMENT:
                sourceType = StatSourceType.COMMENT;
                break;
            default:
                sourceType = StatSourceType.POST;
        }
        adapter.setStatSourceType(sourceType);

        // The holder is created with rootView as its parent and bound once. onEvent and
        // updatePostCounts later edit text views inside this returned view directly.
        BaseViewHolder holder = adapter.createHolder((ViewGroup) rootView, adapter.getItemViewType(0));
        adapter.bindHolder(holder, 0, null);

        adapter.setHeaderItem(new HeaderItem().setSourceName("帖子详情列表"));
        adapter.setSortHeaderItem(
                new SortHeaderItem() {
                    @Override
                    public void handleClick(Activity activity, int position, ArrayList mediaList) {
                        super.handleClick(activity, position, mediaList);
                        // -1 is sent as the user id when the post has no user.
                        int suid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
                        ApiRequests.reportPostAction(postData.getId(), suid, "view");
                    }
                }.setSourceName("帖子详情")
        );
        adapter.setDividerItem(new DividerItem());
        adapter.setEmptyItem(new EmptyItem().setSourceType(sourceType).setListInfo(0, listId));
        adapter.setSpaceItem(new SpaceItem());
        return holder.getItemView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the media request code is handled. A null intent is ignored,
        // and the payload asks every visible media item to refresh its decoration.
        if (requestCode == REQUEST_SELECT_MEDIA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            ArrayList<BaseData> list = data.getParcelableArrayListExtra("key_select_datas");
            mediaAdapter.updateMediaList(list);
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
        }
    }

    /**
     * The dialog is created lazily and reused across sends. It cannot be cancelled, so it stays
     * until the upload reports an error or the response is handled.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog(activity);
            sendingDialog.setMessage("正在发送...");
            sendingDialog.setCancelable(false);
            sendingDialog.setCanceledOnTouchOutside(false);
        }
        if (!sendingDialog.isShowing()) {
            sendingDialog.show();
        }
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Builds the comment to show locally. The id and time come from the server response, the user
     * from UserManager and the text from the edit box, so this must run before the box is cleared.
     * All counters start at zero. A null response yields an empty CommentData.
     */
    private CommentData buildCommentFromResponse(SendCommentResponseData_Temp commentResponseData) {
        CommentData comment = new CommentData();
        if (commentResponseData != null) {
            comment.setId(commentResponseData.getId());
            comment.setUser(UserManager.getInstance().getUser());
            comment.setText(commentEditText.getText().toString());
            ArrayList<MediaData> imageArrayList = new ArrayList<>();
            if (mediaList != null && mediaList.size() > 0) {
                for (int i = 0; i < mediaList.size(); ++i) {
                    BaseData baseData = mediaList.get(i);
                    // The i-th media id returned by the server is written into the i-th selected
                    // item. For example, with 3 items selected and 2 ids returned, the third item
                    // keeps its own dataid.
                    if (commentResponseData.getMedia() != null && commentResponseData.getMedia().size() > i) {
                        baseData.dataid = commentResponseData.getMedia().get(i);
                    }
                    MediaData mediaData = null;
                    // Only wallpaper and video items are converted, and any other selected type is
                    // left out of the comment's media.
                    if (baseData instanceof WallpaperData) {
                        mediaData = ((WallpaperData)baseData).convertToMediaData();
                    } else if (baseData instanceof VideoData) {
                        mediaData = ((VideoData)baseData).convertToMediaData();
                    }
                    if (mediaData != null) {
                        imageArrayList.add(mediaData);
                    }
                }
            }
            comment.setMedia(imageArrayList);
            comment.setTime(commentResponseData.getTime());
            comment.setPraisenum(0);
            comment.setDissnum(0);
            comment.setCommentnum(0);
            comment.setSharenum(0);
            comment.setViewnum(0);
            comment.setTotal_reply(0);
            comment.setReply(null);
            comment.setDev(AppUtils.getDeviceInfo());
            // The comment points back at its target through the setter for commentType, using the
            // post's first media or null. A COMMENT screen gets no target.
            if (postData != null) {
                switch (commentType) {
                    case POST:
                        comment.setTo_post(CommentTargetFactory.create(commentType,
                                postData.getText(), postData.getId(), postData.getUser(),
                                (postData.getMedia() == null || postData.getMedia().size() <= 0) ? null : postData.getMedia().get(0)));
                        break;
                    case PIC:
                        comment.setTo_pic(CommentTargetFactory.create(commentType,
                                postData.getText(), postData.getId(), postData.getUser(),
                                (postData.getMedia() == null || postData.getMedia().size() <= 0) ? null : postData.getMedia().get(0)));
                        break;
                    case VIDEO:
                        comment.setTo_video(CommentTargetFactory.create(commentType,
                                postData.getText(), postData.getId(), postData.getUser(),
                                (postData.getMedia() == null || postData.getMedia().size() <= 0) ? null : postData.getMedia().get(0)));
                        break;
                }
            }
        }
        return comment;
    }

    @Override
    public void onEvent(EventSender sender, BusEvent event) {
        // Handles like events for this screen's own type only. The event id must be positive and
        // equal to the post id, and the header must exist. The local count is then increased by
        // one, and a floating "+1" is shown over the like area, which is marked selected.
        if ((event.getName().equalsIgnoreCase("event_post_addpraisenum") && commentType == CommentType.POST) ||
                (event.getName().equalsIgnoreCase("event_video_addpraisenum") && commentType == CommentType.VIDEO) ||
                (event.getName().equalsIgnoreCase("event_pic_addpraisenum") && commentType == CommentType.PIC)) {
            if (event.getData() == null) {
                return;
            }
            int id = event.getData().getInt("key_praiseanddiss_id", -1);
            if (postData != null && id > 0 && id == postData.getId() && ((CommentDetailAdapter)adapter).getHeaderView(0) != null) {
                TextView textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_tv);
                if (textView != null) {
                    postData.setPraisenum(postData.getPraisenum() + 1);
                    textView.setText(String.valueOf(postData.getPraisenum()));
                }
                LinearLayout linearLayout = (LinearLayout) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_ll);
                if (linearLayout != null) {
                    FloatingTipView tipView = new FloatingTipView(activity);
                    tipView.setText("+1");
                    tipView.show(linearLayout, -AppUtils.dip2px(10.0F));
                    linearLayout.setSelected(true);
                }
            }
        } else if ((event.getName().equalsIgnoreCase("event_post_adddissnum") && commentType == CommentType.POST) ||
                (event.getName().equalsIgnoreCase("event_video_adddissnum") && commentType == CommentType.VIDEO) ||
                (event.getName().equalsIgnoreCase("event_pic_adddissnum") && commentType == CommentType.PIC)) {
            if (event.getData() == null) {
                return;
            }
            int id = event.getData().getInt("key_praiseanddiss_id", -1);
            if (postData != null && id > 0 && id == postData.getId() && ((CommentDetailAdapter)adapter).getHeaderView(0) != null) {
                TextView textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_tv);
                if (textView != null) {
                    postData.setDissnum(postData.getDissnum() + 1);
                    textView.setText(String.valueOf(postData.getDissnum()));
                }
                LinearLayout linearLayout = (LinearLayout) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_ll);
                if (linearLayout != null) {
                    FloatingTipView tipView = new FloatingTipView(activity);
                    tipView.setText("+1");
                    // The dislike "+1" gets its own text color, while the like tip keeps its
                    // default.
                    tipView.setTextColor(Color.argb(0xff, 0xff, 0x6c, 0x88));
                    tipView.show(linearLayout, -AppUtils.dip2px(10.0F));
                    linearLayout.setSelected(true);
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_addpraisenum")) {
            if (dataSource == null || adapter == null || event.getData() == null) {
                return;
            }
            int id = event.getData().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            for (int i=0; i < ((CommentListProvider)dataSource).getListSize(); ++i) {
                if (((CommentListProvider)dataSource).getListData(i) != null && ((CommentListProvider)dataSource).getListData(i).getId() == id) {
                    ((CommentDetailAdapter)adapter).notifyCommentChanged(i, "payloads_addpraisenum");
                    return;
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_adddissnum")) {
            if (dataSource == null || adapter == null || event.getData() == null) {
                return;
            }
            int id = event.getData().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            for (int i=0; i < ((CommentListProvider)dataSource).getListSize(); ++i) {
                if (((CommentListProvider)dataSource).getListData(i) != null && ((CommentListProvider)dataSource).getListData(i).getId() == id) {
                    ((CommentDetailAdapter)adapter).notifyCommentChanged(i, "payloads_adddissnum");
                    return;
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_add")) {
            if (event.getData() == null) {
                return;
            }
            Bundle args = event.getData();
            int id = args.getInt("key_comment_id");
            // This local variable shadows the field, so the comparison below uses
            // this.commentType. valueOf needs the type string to be present in the bundle.
            CommentType commentType = CommentType.valueOf(args.getString(KEY_COMMENT_TYPE));
            if (commentType == this.commentType && postData != null && id == postData.getId() && ((CommentDetailAdapter)adapter).getHeaderView(0) != null) {
                TextView textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.comment_tv);
                if (textView != null) {
                    postData.setCommentnum(postData.getCommentnum() + 1);
                    textView.setText(String.valueOf(postData.getCommentnum()));
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_share_success")) {
            if (event.getData() == null) {
                return;
            }
            Bundle args = event.getData();
            int id = args.getInt("key_share_id");
            String type = args.getString("key_share_type");
            // The share type is matched case-insensitively against "post", "video" or "pic" for
            // the screen's own type before the share count goes up by one.
            if (type != null && ((type.equalsIgnoreCase("post") && this.commentType == CommentType.POST)
                    || (type.equalsIgnoreCase("video") && this.commentType == CommentType.VIDEO)
                    || (type.equalsIgnoreCase("pic") && this.commentType == CommentType.PIC))
                    && postData != null && id == postData.getId() && ((CommentDetailAdapter)adapter).getHeaderView(0) != null) {
                TextView textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.share_tv);
                if (textView != null) {
                    postData.setSharenum(postData.getSharenum() + 1);
                    textView.setText(String.valueOf(postData.getSharenum()));
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_update_res_detail")) {
            if (event.getData() == null) {
                return;
            }
            Bundle bundle = event.getData();
            // Shadows the field. The fixed value checked first marks a bundle that carries an
            // updated comment; any other value must equal this.listId to update the header.
            int listId = bundle.getInt(KEY_LIST_ID, -1);
            if (listId == 999999984) {
                // update comment msg
                String type = bundle.getString(KEY_COMMENT_TYPE, null);
                if (type == null || CommentType.valueOf(type) != CommentType.COMMENT) {
                    return;
                }
                CommentData data = bundle.getParcelable("key_data");
                if (data == null) {
                    return;
                }
                // The updated comment is matched by id against the loaded list, and only its row
                // is refreshed.
                for (int i = 0; i < ((CommentListProvider)dataSource).getListSize(); ++i) {
                    if (((CommentListProvider)dataSource).getListData(i) != null && ((CommentListProvider)dataSource).getListData(i).getId() == data.getId()) {
                        ((CommentDetailAdapter)adapter).notifyCommentChanged(i, "payloads_update_res_detail");
                        return;
                    }
                }
            } else if (listId == this.listId) {
                // update post msg
                String type = bundle.getString(KEY_COMMENT_TYPE, null);
                if (type == null) {
                    return;
                }
                // The bundle's type must equal this screen's type. POST reads a PostData, VIDEO
                // and PIC read a MediaData, and COMMENT changes nothing.
                CommentType t = CommentType.valueOf(type);
                if (t != commentType) {
                    return;
                }
                if (t == CommentType.POST) {
                    PostData data = bundle.getParcelable("key_data");
                    if (data == null) {
                        return;
                    }
                    updatePostCounts(data.getPraisenum(), data.getDissnum(), data.getCommentnum(), data.getSharenum());
                } else if (t == CommentType.VIDEO || t == CommentType.PIC) {
                    MediaData data = bundle.getParcelable("key_data");
                    if (data == null) {
                        return;
                    }
                    updatePostCounts(data.getPraise(), data.getDiss(), data.getComment(), data.getShare());
                }
            }
        }
    }

    /**
     * Overwrites the four header counters with the given values rather than adding to them. Each
     * counter is set only if its text view exists in the header.
     */
    void updatePostCounts(int praisenum, int dissnum, int commentnum, int sharenum) {
        if (postData == null || adapter == null || ((CommentDetailAdapter)adapter).getHeaderView(0) == null) {
            return;
        }
        TextView textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_tv);
        if (textView != null) {
            postData.setPraisenum(praisenum);
            textView.setText(String.valueOf(postData.getPraisenum()));
        }
        textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_tv);
        if (textView != null) {
            postData.setDissnum(dissnum);
            textView.setText(String.valueOf(postData.getDissnum()));
        }
        textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.comment_tv);
        if (textView != null) {
            postData.setCommentnum(commentnum);
            textView.setText(String.valueOf(postData.getCommentnum()));
        }
        textView = (TextView) ((CommentDetailAdapter) adapter).getHeaderView(0).findViewById(R.id.share_tv);
        if (textView != null) {
            postData.setSharenum(sharenum);
            textView.setText(String.valueOf(postData.getSharenum()));
        }
    }

    @Override
    protected void onListItemClick(View view, RecyclerView.x vh, int position) {
        super.onListItemClick(view, vh, position);
        // position indexes the comment provider's list, and nothing happens when the item, the
        // activity or postData is missing.
        if (activity == null || ((CommentListProvider)dataSource).getListData(position) == null || postData == null) {
            return;
        }

        String name = null;
        // COMMENT screens get no stats name, so no click statistics are sent for them.
        switch (commentType) {
            case POST:
                name = "帖子详情";
                break;
            case PIC:
                name = "图片详情";
                break;
            case VIDEO:
                name = "视频详情";
                break;
        }

        if (name != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", name);
            StatisticsUtils.onEvent(activity, "CLICK_LIST_ITEM", map);
            ApiRequests.reportListItemClick(name);
        }

        // Opens the clicked comment in CommentDetailActivity, together with this screen's list id,
        // type, post id and author id (-1 when unknown).
        CommentDetailActivity.start(activity,
                this.listId,
                this.commentType,
                (postData != null) ? postData.getId() : -1,
                (postData != null && postData.getUser() != null) ? postData.getUser().getSuid() : -1,
                ((CommentListProvider)dataSource).getListData(position),
                false);
    }

    /**
     * A tap on a selected media thumbnail is handed to a new SortHeaderItem, together with the
     * tapped position and the whole selection.
     */
    private class MediaItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            new SortHeaderItem().handleClick(activity, position, mediaList);
        }
    }

    private class MediaChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Removing, for example, index 1 of 4 items leaves 3. Items at positions 1 and 2 are
            // then refreshed with the index payload. Removing the last item refreshes nothing.
            switch (view.getId()) {
                case R.id.delete_iv:
                    if (mediaAdapter != null && mediaList != null) {
                        mediaAdapter.notifyItemRemoved(position);
                        mediaList.remove(position);
                        if (position < mediaList.size()) {
                            mediaAdapter.notifyItemRangeChanged(position, mediaList.size() - position, "payloads_update_index");
                        }
                    }
                    break;
            }
        }
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Order of checks: views present, then some text or media, then a logged-in user. Only
            // after all three does the progress dialog show and the upload start.
            if (activity == null || commentEditText == null || mediaList == null) {
                return;
            }
            if (TextUtils.isEmpty(commentEditText.getText().toString()) && mediaList.size() == 0) {
                ToastUtils.showShort("您还没有输入评论哦");
                return;
            }

            if (!UserManager.getInstance().isLogin()) {
                UserLoginActivity.start(activity);
                return;
            }

            showSendingDialog();
            // The listener is set on the shared uploader before upload is called, and it replaces
            // any listener set earlier.
            CommentUploader.getInstance().setUploadListener(new CommentUploader.UploadProgressListener() {
                @Override
                public void onStart() {
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(0%)...");
                    }
                }

                @Override
                public void onEncodeProgress(int encodedBytes, int totalBytes) {
                    // The product is computed in long so large sizes cannot overflow int. For
                    // example, 30,000,000 bytes times 100 exceeds the int range. The result is
                    // capped at 100.
                    int progress = (int) ((long) encodedBytes * 100 / totalBytes);
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(" + progress + "%)...");
                    }
                }

                @Override
                public void onUploadProgress(int uploadedBytes, int totalBytes) {
                    int progress = (int) ((long) uploadedBytes * 100 / totalBytes);
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(" + progress + "%)...");
                    }
                }

                @Override
                public void onError(int errCode, Object errInfo) {
                    if (activity == null) {
                        return;
                    }
                    String msg = null;
                    // Known error codes get specific messages, and any other code gets a generic
                    // retry message. The dialog is closed after the toast.
                    switch (errCode) {
                        case 1000:
                            msg = "发送失败！文件未找到";
                            break;
                        case 1001:
                            msg = "发送失败！";
                            break;
                        case 1002:
                            msg = "发送失败！网络错误";
                            break;
                        case 1003:
                            msg = "发送失败！";
                            break;
                        default:
                            msg = "很抱歉，发送失败了，请稍后重试。";
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                    dismissSendingDialog();
                }

                @Override
                public void onFinish() {
                }
            });

            CommentUploader.getInstance().upload(mediaList, new CommentUploader.UploadResponseListener() {
                @Override
                public boolean onResponse(JSONObject response) {
                    // Each rejection path dismisses the dialog before returning false, so a failed
                    // parse never leaves it showing.
                    if (postData == null || commentType == null || commentEditText == null) {
                        dismissSendingDialog();
                        return false;
                    }

                    int suid = (postData.getUser() != null) ? postData.getUser().getSuid() : -1;
                    final SendCommentResponseData_Temp commentResponseData
                            = ApiRequests.parseSendCommentResponse(response, commentType, postData.getId(), suid, commentEditText.getText().toString());
                    if (commentResponseData == null) {
                        dismissSendingDialog();
                        return false;
                    }
                    // Counted as soon as the response parses, before the runnable below inserts
                    // the comment and uses the count to offset the header.
                    sentCommentCount++;
                    // Captured here because the runnable runs later on the UI thread.
                    final int postid = postData.getId();
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CommentListProvider) dataSource).addData(0, buildCommentFromResponse(commentResponseData));
                            dismissSendingDialog();
                            ToastUtils.showShort("评论成功");
                            // 更新列表
                            if (adapter != null) {
                                ((CommentDetailAdapter) adapter).notifyCommentInserted(DEFAULT_HEADER_POSITION);
                                // After an insert at position 0, the headers move down by the
                                // number of sent comments. For example, after the first send the
                                // position is 1 and the count is 4. Rows from 1 on are then
                                // refreshed.
                                if (((CommentDetailAdapter)adapter).getItemCount() > 1) {
                                    ((CommentDetailAdapter) adapter).setHeaderPosition(DEFAULT_HEADER_POSITION + sentCommentCount);
                                    ((CommentDetailAdapter) adapter).setHeaderCount(HEADER_COUNT + sentCommentCount);
                                    ((CommentDetailAdapter) adapter).notifyItemRangeChanged(1, ((CommentDetailAdapter) adapter).getItemCount());
                                }
                            }
                            // 清空评论编辑框
                            if (commentEditText != null) {
                                commentEditText.setText("");
                            }
                            // 隐藏软键盘
                            AppUtils.hideSoftKeyboard(activity);
                            // 清空选择的媒体
                            if (mediaList != null && mediaAdapter != null) {
                                mediaList.clear();
                                mediaAdapter.notifyDataSetChanged();
                            }

                            // Broadcasts the new comment with the post id under "key_comment_id",
                            // which raises the comment count in this header and on any other
                            // registered screen.
                            Bundle args = new Bundle();
                            args.putString(KEY_COMMENT_TYPE, commentType.name());
                            args.putInt("key_comment_id", postid);
                            args.putInt(KEY_LIST_ID, listId);
                            EventBus.getInstance().post("event_comment_add", args);
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Static and holding only a list id, it posts the fetched post as an "event_update_res_detail"
     * event for onEvent to apply. Failures are ignored.
     */
    private static class PostDataCallback implements ResultCallback<PostData> {
        private int listId;
        public PostDataCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onLoaded(PostData post) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_LIST_ID, listId);
            bundle.putString(KEY_COMMENT_TYPE, CommentType.POST.name());
            bundle.putParcelable("key_data", post);
            EventBus.getInstance().post("event_update_res_detail", bundle);
        }

        @Override
        public void onLoadFailed(String msg, int errStatus) {

        }
    }

    /**
     * Same flow as PostDataCallback, for picture and video details.
     */
    private static class MediaDataCallback implements ResultCallback<MediaData> {
        private int listId;
        public MediaDataCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onLoaded(MediaData media) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_LIST_ID, listId);
            // A video flag of 1 marks the result as VIDEO. Any other value is sent as PIC, so the
            // screen's own type check in onEvent decides whether it applies.
            bundle.putString(KEY_COMMENT_TYPE, (media.getVideo() == 1) ? CommentType.VIDEO.name() : CommentType.PIC.name());
            bundle.putParcelable("key_data", media);
            EventBus.getInstance().post("event_update_res_detail", bundle);
        }

        @Override
        public void onLoadFailed(String msg, int errStatus) {

        }
    }

    private class SelectMediaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The fragment and REQUEST_SELECT_MEDIA are passed so the result returns through
            // onActivityResult. The current selection goes along as well.
            if (mediaList != null) {
                LocalDataActivity.start(PostDetailFragment.this, 1, 252,
                        true, false, false, 9, REQUEST_SELECT_MEDIA, mediaList);
            }
        }
    }

    private class CommentItemListener implements CommentDetailAdapter.OnCommentClickListener {
        @Override
        public void onCommentItemClick(View view, int position, CommentData comment) {
            // A comment tap reuses onListItemClick with no view holder. The position indexes the
            // provider's list.
            onListItemClick(view, null, position);
        }
    }

}
