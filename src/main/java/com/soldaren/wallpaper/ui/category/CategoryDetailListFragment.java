/*
 * Shows one category label's topics, videos, images and albums as stacked sections in a single
 * RecyclerView, using vlayout's DelegateAdapter. loadData asks CategoryListPresenter for data. Its
 * success callback stores the CategoryListData, and initAllTypeView then rebuilds adapterList in a
 * fixed screen order: topic, video, image, album, then one tail load-more footer. The
 * DelegateAdapter is given that list afterwards. The first non-empty section, picked in the order
 * album, image, video, topic, shows its whole list and owns the tail footer. Each other non-empty
 * section is capped and gets its own middle footer, kept in middleLoadMoreAdapters by view type.
 */
package com.soldaren.wallpaper.ui.category;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutLoadMoreAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.adapter.common.CommonListAlbumAdapter;
import com.soldaren.wallpaper.adapter.common.CommonListMediaAdapter;
import com.soldaren.wallpaper.adapter.common.CommonListTopicAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.CategoryListData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.category.adapter.CategoryListTitleAdapter;
import com.soldaren.wallpaper.ui.category.presenter.CategoryListPresenter;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperBtnListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutLoadMoreDDListListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreAdapter;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreDDListListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements Observer for the album praise event, and OnBatchSetListener so that batch-mode
 * changes from the host activity redraw the title rows and item check states.
 */
@SuppressLint("NotifyDataSetChanged")
public class CategoryDetailListFragment extends BaseStateFragment<BaseViewModel> implements Observer, BatchSetDataManager.OnBatchSetListener{
    /**
     * Argument keys written by newInstance and read back by parseBundleData; the two must use the
     * same keys.
     */
    private static final String classIdKey = "key_cate_class_id";
    private static final String labelIdKey = "key_cate_label_id";
    private static final String classNameKey = "key_cate_class_name";
    private static final String labelNameKey = "key_cate_label_name";
    private static final String newListKey = "key_cate_new_list";

    /**
     * Grid columns per row; getDisplayCount multiplies these by DEFAULT_SHOW_LINES, so a capped
     * video or image section first shows 3 * 2 = 6 items.
     */
    public interface column{
        int videoColumn = 3;
        int imageColumn = 3;
    }

    /**
     * Section ids passed to each adapter and used as keys in middleLoadMoreAdapters;
     * addMiddleLoadMore hands viewType + 6 to the footer it builds, for example 9 for video.
     */
    public static class viewType{
        public static final int typeTitle = 1;
        public static final int typeTopic = 2;
        public static final int typeVideo = 3;
        public static final int typeImage = 4;
        public static final int typeAlbum = 5;
        public static final int typeMore = 6;
    }

    /**
     * Number of grid rows a capped video or image section shows before its middle footer.
     */
    public static final int DEFAULT_SHOW_LINES = 2;

    private RefreshWrapper refreshWrapper;
    private RecyclerView recyclerView;
    private VirtualLayoutManager virtualLayoutManager;
    private DelegateAdapter delegateAdapter;

    private VLayoutLoadMoreAdapter loadMoreAdapter;

    private CommonListAlbumAdapter albumAdapter;
    private CommonListMediaAdapter videoAdapter;
    private CommonListMediaAdapter imageAdapter;
    private CommonListTopicAdapter topicAdapter;
    private CategoryListTitleAdapter videoTitleAdapter;
    private CategoryListTitleAdapter imageTitleAdapter;

    /**
     * Adapters in screen order; initAllTypeView clears and refills this same instance, which
     * loadData then passes to delegateAdapter.setAdapters, so this order is what
     * scrollToTypePosition counts through.
     */
    private List<DelegateAdapter.Adapter> adapterList;
    /**
     * Middle footers keyed by section view type; read by MiddleLoadMoreListener and
     * scrollToTypePosition, and cleared on every rebuild.
     */
    private SparseArray<VLayoutMiddleLoadMoreAdapter> middleLoadMoreAdapters;

    private CategoryListData categoryData;
    private CategoryListPresenter presenter;

    private ListNativeAd nativeAd;

    /**
     * Batch-set manager of the host activity; it is null when the host is not
     * CategoryDetailActivity, and that null is still handed to the media adapters and title
     * listeners.
     */
    private BatchSetDataManager batchSetDataManager;
    /**
     * Mirrors the delete dialog's checkbox: reset to true each time the dialog opens, to match the
     * checkbox default, then updated by its change listener.
     */
    private boolean deleteWithCategory = false;

    private int classId;
    private int labelId;
    private String className;
    private String labelName;
    private boolean newList = false;


    /**
     * Pixel sizes converted from dp once, when the class is first loaded.
     */
    public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(12);
    public static final int LAYOUT_HELP_GAP = (int) DensityUtils.dp2px(6);
    public static final int TOPIC_LIST_DIVIDER_HEIGHT = (int) DensityUtils.dp2px(18);

    /**
     * Reads the manager from the host activity only when it is a CategoryDetailActivity; any other
     * host, or no host, gives null.
     */
    private BatchSetDataManager getBatchSetDataManager2(){
        if (mActivity != null ){
            if (mActivity instanceof CategoryDetailActivity){
                return ((CategoryDetailActivity) mActivity).getBatchSetDataManager();
            }
        }
        return null;
    }

    /**
     * Initial visible item count for a section. The first non-empty section shows its whole list;
     * others are capped. Example: 10 videos with albums present gives min(3 * 2, 10) = 6, while 10
     * videos as the first non-empty section gives 10. A non-first topic section returns 2 whatever
     * its size, albums always show every item, and any other type gives 1. It assumes categoryData
     * and the list are non-null, which the add methods check before calling it.
     */
    private int getDisplayCount(int type){
        switch (type){
            case viewType.typeVideo:
                if (getFirstNonEmptyType() == type){
                    return categoryData.videoList.getListSize(); //视频列表第一个要显示所有item
                }else {
                    return Math.min(column.videoColumn * DEFAULT_SHOW_LINES,
                                    categoryData.videoList.getListSize());
                }
            case viewType.typeAlbum:
                return categoryData.albumList.getListSize();
            case viewType.typeImage:
                if (getFirstNonEmptyType() == type){
                    return categoryData.imageList.getListSize(); // 图片列表第一条要显示所有的item
                }else {
                    return Math.min(column.imageColumn * DEFAULT_SHOW_LINES,
                                    categoryData.imageList.getListSize());
                }
            case viewType.typeTopic:
                if (getFirstNonEmptyType() == type){
                    return categoryData.topicList.getListSize();
                }else {
                    return 2;
                }
            default:
                return 1;
        }
    }


    /**
     * Picks the section that shows everything and owns the tail footer, in the order album, image,
     * video, topic, which differs from the screen order. With no data, or all lists empty, it
     * falls back to album.
     */
    private int getFirstNonEmptyType(){
        if (categoryData == null){
            return viewType.typeAlbum;
        }

        if (categoryData.albumList != null && categoryData.albumList.getListSize() > 0){
            return viewType.typeAlbum;
        }

        if (categoryData.imageList != null && categoryData.imageList.getListSize() > 0){
            return viewType.typeImage;
        }

        if (categoryData.videoList != null && categoryData.videoList.getListSize() > 0){
            return viewType.typeVideo;
        }

        if (categoryData.topicList != null && categoryData.topicList.getListSize() > 0){
            return viewType.typeTopic;
        }

        return viewType.typeAlbum;
    }

    /**
     * Returns null for unknown types or before data arrives; the list may itself be null when the
     * response lacks that section.
     */
    private MelnodexList getListForType(int type){
        if (categoryData == null){
            return null;
        }
        MelnodexList list = null;
        switch (type){
            case viewType.typeAlbum:
                list = categoryData.albumList;
                break;
            case viewType.typeVideo:
                list = categoryData.videoList;
                break;
            case viewType.typeImage:
                list = categoryData.imageList;
                break;
            case viewType.typeTopic:
                list = categoryData.topicList;
                break;
        }
        return list;
    }

    /**
     * Returns the current adapter field, which is null before that section is built or when its
     * list was empty.
     */
    private CommonVLAdapter getAdapterForType(int type){
        CommonVLAdapter adapter = null;
        switch (type){
            case viewType.typeAlbum:
                adapter = albumAdapter;
                break;
            case viewType.typeTopic:
                adapter = topicAdapter;
                break;
            case viewType.typeVideo:
                adapter = videoAdapter;
                break;
            case viewType.typeImage:
                adapter = imageAdapter;
                break;
        }
        return adapter;
    }

    /**
     * Album section: a title row, then a linear list showing every album, with no middle footer,
     * since albums are always the first non-empty type when present.
     */
    private void addAlbumItems(){
        if (categoryData == null || categoryData.albumList == null || categoryData.albumList.getListSize() == 0){
            return;
        }
        initTitleView(viewType.typeAlbum);

        // The topic divider height serves as the vertical gap between album rows.
        BaseLayoutHelper itemHelper = new LinearLayoutHelper(TOPIC_LIST_DIVIDER_HEIGHT);
        itemHelper.setBgColor(Color.WHITE);

        // The user-head listener is tagged with the label id so head clicks are logged per label.
        albumAdapter = new CommonListAlbumAdapter(mActivity,itemHelper,
                                                  getDisplayCount(viewType.typeAlbum),viewType.typeAlbum,
                                                  categoryData.albumList);

        // 列表的点击监听
        albumAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener()
                                                        .setLogPage("分类套图列表" + labelId));
        albumAdapter.setOnItemPraiseAndDissClickListener(
                new CommonPraiseAndDissClickListener());

        adapterList.add(albumAdapter);
    }

    /**
     * Video section: a title row, a three-column grid, then a middle footer when the section is
     * not first. videoAdapter must be assigned before addMiddleLoadMore, which looks it up by
     * type.
     */
    private void addVideoItems() {
        if (categoryData == null || categoryData.videoList == null || categoryData.videoList.getListSize() == 0){
            return;
        }

        initTitleView(viewType.typeVideo);

        // Auto expand is off, so a last row with fewer items than columns keeps normal cell
        // widths.
        GridLayoutHelper itemHelper = new GridLayoutHelper(column.videoColumn);
        itemHelper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING,0,LAYOUT_HELP_LEFT_RIGHT_PADDING,0);
        itemHelper.setVGap(LAYOUT_HELP_GAP);
        itemHelper.setHGap(LAYOUT_HELP_GAP);
        itemHelper.setAutoExpand(false);
        itemHelper.setBgColor(Color.WHITE);

        videoAdapter = new CommonListMediaAdapter(mActivity,itemHelper,
                                                  getDisplayCount(viewType.typeVideo),viewType.typeVideo,
                                                  categoryData.videoList);
        videoAdapter.setAdapterNativeAd(nativeAd);
        videoAdapter.setBatchSetDataManager(batchSetDataManager);


        // Positions are indexes into videoList; the guard drops taps whose position is past the
        // list's current end.
        videoAdapter.setOnItemClickListener(delegateAdapter, new CommonVLAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (categoryData == null
                        || categoryData.videoList == null
                        || position >= categoryData.videoList.getListSize()){
                    return;
                }

                BaseData data = categoryData.videoList.getListData(position);

                if (data instanceof VideoData){
                    // When butchMediaClick returns true the adapter has handled the tap itself, so
                    // no detail page opens.
                    if (videoAdapter.butchMediaClick(data, position)) {
                        return;
                    }
                    // Repeated fast taps are ignored before the click is logged and the detail
                    // page is launched.
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    logListClick();
                    // The whole list and the position are passed so the detail page starts at this
                    // item.
                    WpDetailActivity.start(mActivity, categoryData.videoList, position);
                    VideoData videoData = (VideoData) data;
                    // Clears the new mark only after opening, and redraws just this item with a
                    // payload update instead of rebinding the section.
                    if (videoData.isnew == 1) {
                        videoData.isnew = 0;
                        videoAdapter.payloadUpdateNewMessage(position);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Long press is always reported as handled, even out of range; confirmDeleteItem
                // then does its own null and admin checks.
                if (categoryData == null ||
                        categoryData.videoList == null ||
                        position >= categoryData.videoList.getListSize()){
                    return true;
                }
                BaseData data = categoryData.videoList.getListData(position);
                if (data != null) {
                    confirmDeleteItem(data);
                }
                return true;
            }
        });
        adapterList.add(videoAdapter);
        addMiddleLoadMore(viewType.typeVideo);
    }

    /**
     * Image section, built like the video one: title, three-column grid, then an optional middle
     * footer.
     */
    private void addImageItems() {
        if (categoryData == null || categoryData.imageList == null || categoryData.imageList.getListSize() == 0){
            return;
        }

        initTitleView(viewType.typeImage);

        GridLayoutHelper itemHelper = new GridLayoutHelper(column.imageColumn);
        itemHelper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING,0,LAYOUT_HELP_LEFT_RIGHT_PADDING,0);
        itemHelper.setVGap(LAYOUT_HELP_GAP);
        itemHelper.setHGap(LAYOUT_HELP_GAP);
        itemHelper.setAutoExpand(false);
        itemHelper.setBgColor(Color.WHITE);

        imageAdapter = new CommonListMediaAdapter(mActivity,itemHelper,
                                                  getDisplayCount(viewType.typeImage),viewType.typeImage,
                                                  categoryData.imageList);
        imageAdapter.setAdapterNativeAd(nativeAd);
        imageAdapter.setBatchSetDataManager(batchSetDataManager);

        imageAdapter.setOnItemClickListener(delegateAdapter, new CommonVLAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (categoryData == null
                        || categoryData.imageList == null
                        || position >= categoryData.imageList.getListSize()){
                    return;
                }
                BaseData data = categoryData.imageList.getListData(position);

                // Only WallpaperData items react; their new mark is a boolean, while VideoData
                // uses 1 and 0.
                if (data instanceof WallpaperData){
                    if (imageAdapter.butchMediaClick(data, position)) {
                        return;
                    }
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    logListClick();
                    WpDetailActivity.start(mActivity, categoryData.imageList, position);
                    WallpaperData wallpaperData = (WallpaperData) data;
                    if (wallpaperData.isnew) {
                        wallpaperData.isnew = false;
                        imageAdapter.payloadUpdateNewMessage(position);
                    }
                }
            }

            // Same long-press rule as videos: always consumed, and deletion is offered only to
            // admins.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (categoryData == null ||
                        categoryData.imageList == null ||
                        position >= categoryData.imageList.getListSize()){
                    return true;
                }
                BaseData data = categoryData.imageList.getListData(position);
                if (data != null) {
                    confirmDeleteItem(data);
                }
                return true;
            }
        });
        adapterList.add(imageAdapter);
        addMiddleLoadMore(viewType.typeImage);
    }

    /**
     * Topic section: title, linear list, and a middle footer when the section is not first; a
     * non-first topic section starts with two items.
     */
    private void addTopicItems(){
        if (categoryData == null || categoryData.topicList == null ||categoryData.topicList.getListSize() == 0){
            return;
        }

        initTitleView(viewType.typeTopic);

        BaseLayoutHelper itemHelper = new LinearLayoutHelper(TOPIC_LIST_DIVIDER_HEIGHT);
        itemHelper.setBgColor(Color.WHITE);

        topicAdapter = new CommonListTopicAdapter(mActivity,itemHelper,
                                                  getDisplayCount(viewType.typeTopic),viewType.typeTopic,
                                                  categoryData.topicList);

        // 列表点击监听
        topicAdapter.setOnItemClickListener(delegateAdapter, new CommonVLAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Unlike the media sections, the fast-click check runs before the bounds check.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Negative positions are also rejected here.
                if (categoryData == null ||
                        categoryData.topicList == null ||
                        position < 0 ||
                        position >= categoryData.topicList.getListSize()){
                    return;
                }
                BaseData baseData = categoryData.topicList.getListData(position);

                if (baseData instanceof TopicCollData){
                    logListClick();

                    // Opens the topic detail page by id and name, with
                    // TopicConstant.PAGE_SRC_SEARCH as the source.
                    TopicDetailActivity.start(mActivity,baseData.getDataid(),
                            baseData.getName(),TopicConstant.PAGE_SRC_SEARCH);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves long presses on topics unhandled.
                return false;
            }
        });

        adapterList.add(topicAdapter);
        addMiddleLoadMore(viewType.typeTopic);
    }

    /**
     * Adds one footer at the bottom that pages the first non-empty section. Its first state comes
     * from list.hasMoreData(). When that section has no list or adapter, for example when every
     * list is empty, no tail footer is added.
     */
    private void addLoadMoreItem(){
        // 增加列表尾部的loadMore
        int typeNotEmptyType = getFirstNonEmptyType();
        MelnodexList list = getListForType(typeNotEmptyType);
        CommonVLAdapter adapter = getAdapterForType(typeNotEmptyType);

        if (list == null || adapter == null){
            return;
        }

        loadMoreAdapter = new VLayoutLoadMoreAdapter();
        loadMoreAdapter.loadMoreComplete(list.hasMoreData());
        loadMoreAdapter.setOnLoadMoreListener(
                new VLayoutLoadMoreDDListListener(adapter,list) {
                    @Override
                    protected VLayoutLoadMoreAdapter getLoadMoreAdapter() {
                        // Reads the field at call time, so the listener gets whichever footer the
                        // fragment currently holds.
                        return CategoryDetailListFragment.this.loadMoreAdapter;
                    }

                    @Override
                    protected boolean isForceRetrieving() {
                        // presenter is null after onDestroyView, and then this reports false.
                        return presenter != null && presenter.isForceRetrieving();
                    }
                });
        adapterList.add(loadMoreAdapter);
    }

    /**
     * Returns null after onDestroyView and for types that got no middle footer.
     */
    public VLayoutMiddleLoadMoreAdapter getMiddleLoadMoreAdapter(int viewType){
        if (middleLoadMoreAdapters != null){
            return middleLoadMoreAdapters.get(viewType);
        }
        return null;
    }

    /**
     * Hooks the shared middle load-more listener to this fragment: its first count comes from
     * getDisplayCount, its footer from middleLoadMoreAdapters, and its scrolling from
     * scrollToTypePosition.
     */
    private class MiddleLoadMoreListener extends VLayoutMiddleLoadMoreDDListListener{
        public MiddleLoadMoreListener(CommonVLAdapter baseAdapter, MelnodexList<BaseData> dataList,
                                      int viewType) {
            super(baseAdapter, dataList, viewType);
        }

        @Override
        protected int getInitCount(int type) {
            return getDisplayCount(type);
        }

        @Override
        protected VLayoutMiddleLoadMoreAdapter getLoadMoreAdapter(int viewType) {
            return CategoryDetailListFragment.this.getMiddleLoadMoreAdapter(viewType);
        }

        @Override
        protected boolean isForceRetrieving() {
            return presenter != null && presenter.isForceRetrieving();
        }

        @Override
        protected void scrollToTargetPos(int position) {
            scrollToTypePosition(position);
        }
    }

    /**
     * Adds the expand footer right after a capped section's items. It is skipped for the first
     * non-empty section, which uses the tail footer, so it must be called after that section's
     * adapter is set and added.
     */
    private void addMiddleLoadMore(int viewType){
        if (getFirstNonEmptyType() == viewType){
            return;
        }

        MelnodexList list = getListForType(viewType);
        CommonVLAdapter adapter = getAdapterForType(viewType);

        if (list == null || adapter == null){
            return;
        }

        // 默认设置的状态是不显示，需要判断一下最多显示的item是否已经达到，
        // 如果没达到，则设置状态为有更多数据，点击后再load
        VLayoutMiddleLoadMoreAdapter loadMoreAdapter =
                new VLayoutMiddleLoadMoreAdapter(mActivity,viewType + 6 );
        loadMoreAdapter.setOnLoadMoreListener(new MiddleLoadMoreListener(adapter,list,viewType));

        // Shows the footer only when the list holds more items than are shown: 10 images capped at
        // 6 gives 6 < 10, so status 2; 4 images gives min(6, 4) = 4, and 4 < 4 is false, so status
        // 1.
        boolean showFooter = getDisplayCount(viewType) < list.getListSize();

        // 2：有更多数据，1：不显示
        loadMoreAdapter.setLoadMoreStatus(showFooter ? 2 : 1);

        adapterList.add(loadMoreAdapter);

        // Keyed by the plain section type, not viewType + 6, which is what
        // getMiddleLoadMoreAdapter looks up.
        middleLoadMoreAdapters.put(viewType,loadMoreAdapter);
    }

    /**
     * Pull-to-refresh handler; it passes true where the first load passes false, and results come
     * back through the callback set in loadData.
     */
    private void refreshData(){
        if (presenter != null) {
            presenter.getServiceData(true);
        }
    }

    /**
     * Logs only when both names are non-empty; the event key joins the class and label names.
     */
    private void logListClick() {
        if (!StringUtils.isEmpty(className) && !StringUtils.isEmpty(labelName)) {
            BaseUmengEvent.logClickListItem("分类" + "_" + className + "_" + labelName);
        }
    }

    /**
     * Admin-only delete confirmation; for non-admins a long press does nothing.
     */
    private void confirmDeleteItem(BaseData data) {
        if (data == null) {
            return;
        }

        if (!WallpaperLoginUtils.getInstance().isAdmin()){
            return;
        }

        deleteWithCategory = true;

        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确定要删除该资源吗？")
                .setCheckBox("同时删除该分类中的", true,
                             new CompoundButton.OnCheckedChangeListener() {
                                 @Override
                                 public void onCheckedChanged(CompoundButton buttonView,
                                                              boolean isChecked) {
                                     deleteWithCategory = isChecked;
                                 }
                             })
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(),
                                                                R.color.wallpaperdd_theme_color))
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // With the checkbox unticked the request sends class id 0 instead of this
                        // fragment's classId.
                        int classId = deleteWithCategory ? CategoryDetailListFragment.this.classId : 0;
                        // Any item that is not VideoData, including wallpapers, is sent as "pic".
                        String type = data instanceof VideoData ? "video" : "pic";

                        // The request runs asynchronously and only shows a toast; the dialog
                        // closes right away, and the list on screen is not changed on success.
                        AppDepend.Ins.provideDataManager()
                                     .removeCategoryData(classId, labelName, data.getDataid(),
                                                         type)
                                     .enqueue(new HttpCallback<Void>() {
                                         @Override
                                         public void onSuccess(ApiResponse<Void> response) {
                                             ToastUtils.showShort("删除成功");
                                         }

                                         @Override
                                         public void onFail(String reason, int errCode) {
                                             if (!StringUtils.isEmpty(reason)) {
                                                 ToastUtils.showShort(reason);
                                             } else {
                                                 ToastUtils.showShort("删除失败");
                                             }
                                         }
                                     });

                        dialog.dismiss();
                    }
                })
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only video and image are handled, and any other type does nothing. Both offsets first count
     * the topic section's title, items and footer when present. The image offset then adds
     * the video items shown, one video title row and one video footer row. For example, with no
     * topic section, 6 shown videos put the image section at position 8.
     */
    private void scrollToTypePosition(int type){
        if (recyclerView == null){
            return;
        }

        // Topic rows come first on screen, so both targets start after them.
        int topicPosition = 0;
        if (topicAdapter != null) {
            topicPosition += topicAdapter.getItemCount(); // 专题条目
            topicPosition += 1; // 专题标题
            if (getMiddleLoadMoreAdapter(viewType.typeTopic) != null) {
                topicPosition += 1; // 专题加载更多
            }
        }

        if (type == viewType.typeVideo && videoAdapter != null){
            recyclerView.scrollToPosition(topicPosition);
            return;
        }

        // 滚到图片区域
        int videoPosition = topicPosition;
        if (videoAdapter != null) {
            videoPosition += videoAdapter.getShowCount(); // 视频条目
            videoPosition += 1; // 视频标题
            videoPosition += 1; // 视频加载更多
        }

        if (type == viewType.typeImage && imageAdapter != null){
            recyclerView.scrollToPosition(videoPosition);
            return;
        }
    }

    // 数据加载成功后，重建所有类型的item
    private void initAllTypeView(){
        // Page state is set before any rebuild; empty or missing data returns before the adapters
        // are touched.
        if (categoryData == null || categoryData.isEmpty()){
            setPageState(1005);
            return;
        }else{
            setPageState(1003);
        }

        // The list is cleared rather than replaced, because the same instance is passed to
        // setAdapters after this returns.
        if (adapterList != null ){
            adapterList.clear();
        }

        loadMoreAdapter = null;
        topicAdapter = null;

        // Only the media adapters have release() called; the others are simply dropped.
        if (videoAdapter != null){
            videoAdapter.release();
            videoAdapter = null;
        }

        if (imageAdapter != null) {
            imageAdapter.release();
            imageAdapter = null;
        }

        albumAdapter = null;

        // Clearing footers here stops a section that is now empty or first from keeping a stale
        // footer.
        middleLoadMoreAdapters.clear();

        // Call order fixes the screen order and adapterList positions; the tail footer must come
        // last, after the section it pages has been built.
        addTopicItems();
        addVideoItems();
        addImageItems();
        addAlbumItems();
        addLoadMoreItem();
    }

    /**
     * Adds a section's title row before its items. Only video and image titles are kept, so
     * onBatchBottomViewVisible can redraw them, and only they get batch-set button listeners.
     */
    private void initTitleView(int type){
        CategoryListTitleAdapter titleAdapter =
                new CategoryListTitleAdapter(mActivity,
                                             1, type);
        if (type == viewType.typeVideo){
            videoTitleAdapter = titleAdapter;
            videoTitleAdapter.setOnBatchSetWallpaperListener(
                    new BatchSetWallpaperBtnListener(batchSetDataManager));
        }else if (type == viewType.typeImage){
            imageTitleAdapter = titleAdapter;
            imageTitleAdapter.setOnBatchSetWallpaperListener(
                    new BatchSetWallpaperBtnListener(batchSetDataManager));
        }
        adapterList.add(titleAdapter);
    }

    /**
     * @param classId   分类id
     * @param className 分类名字
     * @param labelId   标签id
     * @param labelName 标签名字
     * @param newList   是否是最新列表
     * @return 分类列表fragment
     */
    public static CategoryDetailListFragment newInstance(int classId, String className,
                                                         int labelId, String labelName,
                                                         boolean newList) {
        // The ids and names travel in the arguments Bundle and are read in parseBundleData before
        // initView builds the presenter.
        CategoryDetailListFragment fragment = new CategoryDetailListFragment();
        Bundle args = new Bundle();
        args.putInt(classIdKey, classId);
        args.putInt(labelIdKey, labelId);
        args.putString(classNameKey, className);
        args.putString(labelNameKey, labelName);
        args.putBoolean(newListKey, newList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates adapterList, middleLoadMoreAdapters and the presenter, which the add methods and
     * loadData depend on, so this must run before any data arrives.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        SwipeRefreshLayout srlRefresh = (SwipeRefreshLayout) findViewById(R.id.list_srl);
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);

        refreshWrapper = new RefreshWrapper(srlRefresh);
        refreshWrapper.setOnRefreshListener(this::refreshData);

        virtualLayoutManager = new VirtualLayoutManager(mActivity);

        delegateAdapter = new DelegateAdapter(virtualLayoutManager,true);

        // 设置回收池，复用view
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        // Raises the recycled view cap to 20 only for view type 0.
        pool.setMaxRecycledViews(0, 20);

        recyclerView.setRecycledViewPool(pool);
        recyclerView.setLayoutManager(virtualLayoutManager);
        recyclerView.setAdapter(delegateAdapter);

        adapterList = new LinkedList<>();
        middleLoadMoreAdapters = new SparseArray<>();

        // Uses classId, labelId and newList, so parseBundleData must already have run.
        presenter = new CategoryListPresenter(classId,labelId,newList);
        nativeAd = new ListNativeAd("分类");

        batchSetDataManager = getBatchSetDataManager2();
        if (batchSetDataManager != null){
            batchSetDataManager.addBatchSetListener(this);
        }

        // Registers for album praise changes; onDestroyView removes the registration.
        EventManager.getInstance().registerEvent("event_album_addpraisenum", this);
    }

    /**
     * Shows the loading state, sets the result callback, then starts the first fetch.
     */
    @Override
    protected void loadData() {
        if (presenter == null){
            return;
        }

        setPageState(1002);

        presenter.setServiceDataCallback(new CategoryListPresenter.OnServiceDataCallback() {
            @Override
            public void success(CategoryListData data) {
                // Results that arrive after the fragment is detached or removed are dropped, since
                // the views may be gone.
                if (isDetached() || !isAdded()){
                    return;
                }

                categoryData = data;

                // The rebuild must finish before setAdapters so that the DelegateAdapter receives
                // the new section list.
                initAllTypeView();

                if (delegateAdapter != null){
                    delegateAdapter.setAdapters(adapterList);
                }

                if (topicAdapter != null){
                    topicAdapter.notifyDataSetChanged();
                }

                if (albumAdapter != null){
                    albumAdapter.notifyDataSetChanged();
                }

                if (imageAdapter != null){
                    imageAdapter.notifyDataSetChanged();
                }

                if (videoAdapter != null){
                    videoAdapter.notifyDataSetChanged();
                }

                // Ends the pull-to-refresh spinner if this result came from a refresh.
                if (refreshWrapper != null && refreshWrapper.isRefreshing()){
                    refreshWrapper.setRefreshing(false);
                }
            }

            @Override
            public void error() {
                if (isDetached() || !isAdded()){
                    return;
                }
                // On error only the page state and spinner change; the current list stays on
                // screen.
                setPageState(1004);
                if (refreshWrapper != null && refreshWrapper.isRefreshing()){
                    refreshWrapper.setRefreshing(false);
                }
            }
        });

        presenter.getServiceData(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_topic_list;
    }


    /**
     * Data loading is deferred by the base class until it decides the page should load.
     */
    @Override
    protected boolean isLazyLoadData() {
        return true;
    }

    /**
     * Missing ints default to 0 and a missing newList to false.
     */
    @Override
    protected void parseBundleData(Bundle arguments) {
        super.parseBundleData(arguments);

        classId = arguments.getInt(classIdKey);
        labelId = arguments.getInt(labelIdKey);
        className = arguments.getString(classNameKey);
        labelName = arguments.getString(labelNameKey);
        newList = arguments.getBoolean(newListKey, false);
    }

    /**
     * Title rows are redrawn whenever the batch bar is shown or hidden.
     */
    @Override
    public void onBatchBottomViewVisible(boolean batchSetVisible) {
        if (this.videoTitleAdapter != null) {
            videoTitleAdapter.notifyDataSetChanged();
        }

        if (this.imageTitleAdapter != null) {
            imageTitleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each selection count change triggers payload updates of the check marks in both media grids.
     */
    @Override
    public void onBatchSelectCountChange(int count) {
        if (videoAdapter != null) {
            videoAdapter.setPayloadUpdateCheckState();
        }
        if (imageAdapter != null) {
            imageAdapter.setPayloadUpdateCheckState();
        }
    }

    /**
     * Lets go of views, adapters and listeners. The presenter callback is cleared so late results
     * cannot reach this fragment, and the batch listener is removed before the manager reference
     * is dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        recyclerView = null;
        virtualLayoutManager = null;
        delegateAdapter = null;
        topicAdapter = null;

        if (videoAdapter != null) {
            videoAdapter.release();
            videoAdapter = null;
        }

        if (imageAdapter != null) {
            imageAdapter.release();
            imageAdapter = null;
        }

        albumAdapter = null;
        loadMoreAdapter = null;
        videoTitleAdapter = null;
        imageTitleAdapter = null;
        categoryData = null;

        if (batchSetDataManager != null) {
            batchSetDataManager.removeBatchSetListener(this);
            batchSetDataManager = null;
        }

        if (adapterList != null){
            adapterList.clear();
            adapterList = null;
        }

        if (refreshWrapper != null) {
            refreshWrapper.release();
            refreshWrapper = null;
        }

        // presenter, adapterList and middleLoadMoreAdapters are set to null here and created again
        // only by the next initView.
        if (presenter != null) {
            presenter.onDestroy();
            presenter.setServiceDataCallback(null);
            presenter = null;
        }

        if (middleLoadMoreAdapters != null){
            middleLoadMoreAdapters.clear();
            middleLoadMoreAdapters = null;
        }

        if (nativeAd != null){
            nativeAd.onDestroy();
            nativeAd = null;
        }

        EventManager.getInstance().unregisterEvent("event_album_addpraisenum", this);
    }

    /**
     * Forwards resume to the list native ad while it exists.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (nativeAd != null){
            nativeAd.onResume();
        }
    }

    /**
     * Handles only the album praise event. A missing Bundle or id, where -1 marks a missing key,
     * is ignored; otherwise the first album with a matching data id gets a payload update of its
     * praise count, and the search stops there.
     */
    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg.getEventName().equalsIgnoreCase("event_album_addpraisenum") &&
                categoryData != null &&
                categoryData.albumList != null){

            if (arg.getBundle() == null){
                return;
            }

            int dataId = arg.getBundle().getInt("key_praiseanddiss_id", -1);

            if (dataId < 0){
                return;
            }

            for (int i = 0; i < categoryData.albumList.getListSize(); i++){
                if (categoryData.albumList.getListData(i) != null &&
                        categoryData.albumList.getListData(i).getDataid() == dataId){
                    albumAdapter.payloadsAddPraiseNum(i);
                    return;
                }
            }
        }
    }
}
