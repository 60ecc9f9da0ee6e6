/*
 * Lets the user pick a background for one circle, identified by the group id passed to start.
 * onCreate finishes at once when that id is empty. Otherwise it builds two four-column previews,
 * one of bundled drawables and one of up to four items from a wallpaper list, and wires three
 * entry rows. Taps on either preview or on the default and collection rows open full selection
 * screens with the same group id. The local row opens a single-item picker whose result is saved
 * here through CirclesBgHelper.
 */
package com.soldaren.wallpaper.ui.circles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.user.collect.SelectCollectActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 圈子背景设置页面
 */
public class CirclesBgActivity extends BaseActivity {
    /**
     * Extra key written by start and read in onCreate.
     */
    private static final String KEY_GROUP_ID_NAME = "KEY_GROUP_ID";

    /**
     * Request code sent to LocalDataActivity and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCAL_DATA = 0x65;

    /**
     * Column count for both grids; it also caps the collection preview at four items.
     */
    private static final int SPAN_COUNT = 4;

    private String groupId;
    private List<Integer> bgResIds = new ArrayList<>();

    public CirclesBgActivity() {
        // The list is filled in the constructor, so it exists before onCreate builds the adapter;
        // insertion order is display order.
        bgResIds.add(R.drawable.common_icon_defalut_bg);
        bgResIds.add(R.drawable.common_icon_group_bg_1);
        bgResIds.add(R.drawable.common_icon_group_bg_2);
        bgResIds.add(R.drawable.common_icon_group_bg_3);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return false;
    }

    /**
     * 打开收藏页面
     */
    private void openCollectSelect() {
        SelectCollectActivity.start(mActivity, groupId);
    }

    /**
     * 打开默认背景列表页面
     */
    private void openDefaultBg() {
        CirclesDefaultBgActivity.start(mActivity, groupId);
    }

    private void initListeners() {
        findViewById(R.id.default_rl).setOnClickListener(this::onDefaultClick);
        findViewById(R.id.collect_rl).setOnClickListener(this::onCollectClick);
        findViewById(R.id.local_rl).setOnClickListener(this::onLocalClick);
    }

    private void onDefaultClick(View view) {
        openDefaultBg();
    }

    private void onCollectClick(View view) {
        openCollectSelect();
    }

    private void onLocalClick(View view) {
        // Opens the picker page with at most one selection; 253 is passed on as given.
        LocalDataOption option = new LocalDataOption()
                .setPageType(LocalDataOption.EPageType.SELECT)
                .setSelectMaxSize(1)
                .setDataType(253);
        LocalDataActivity.startForResult(mActivity, REQUEST_CODE_LOCAL_DATA, option);
    }

    private void initView() {
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("背景设置");
        topBar.setLeftBackClickListener(this::onBackClick);

        int margin = (int) DensityUtils.dp2px(6);

        RecyclerView defaultRv = findViewById(R.id.default_rv);
        defaultRv.setHasFixedSize(true);
        // With nested scrolling off, each grid does not scroll on its own inside the page.
        defaultRv.setNestedScrollingEnabled(false);
        defaultRv.setLayoutManager(new FixGridLayoutManager(mActivity, SPAN_COUNT));
        defaultRv.addItemDecoration(new GridItemDecoration(margin, margin));
        // Tapping any default preview opens the full default-background screen; it does not apply
        // that drawable.
        BaseQuickAdapter adapter = new DefaultBgAdapter(bgResIds);
        adapter.setOnItemClickListener(this::onDefaultBgItemClick);
        defaultRv.setAdapter(adapter);

        RecyclerView collectRv = findViewById(R.id.collect_rv);
        collectRv.setHasFixedSize(true);
        collectRv.setNestedScrollingEnabled(false);
        collectRv.setLayoutManager(new FixGridLayoutManager(mActivity, SPAN_COUNT));
        collectRv.addItemDecoration(new GridItemDecoration(margin, margin));
        MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(999999999);
        // len is the smaller of the list size and four: 10 items show 4, 2 items show 2. A null
        // data list gives the adapter null.
        int len = Math.min(list.getListSize(), SPAN_COUNT);
        List<BaseData> listData = list.getData() != null ? list.getData().subList(0, len) : null;
        BaseQuickAdapter collectAdapter = new WallpaperBgAdapter(listData);
        collectAdapter.setOnItemClickListener(this::onCollectItemClick);
        collectRv.setAdapter(collectAdapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onDefaultBgItemClick(BaseQuickAdapter adapter, View view, int pos) {
        openDefaultBg();
    }

    private void onCollectItemClick(BaseQuickAdapter adapter, View view, int pos) {
        openCollectSelect();
    }

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, CirclesBgActivity.class);
        intent.putExtra(KEY_GROUP_ID_NAME, groupId);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCAL_DATA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                // 获取返回结果失败
                return;
            }

            // Each WallpaperData in the result is saved by its url, and each save sends the change
            // event and a toast; with several, the last one saved stays. Other parcelables are
            // ignored.
            ArrayList<Parcelable> list = data.getParcelableArrayListExtra("key_select_datas");
            if (list != null) {
                for (Parcelable res : list) {
                    if (res instanceof WallpaperData) {
                        CirclesBgHelper.setCirclesBg(groupId, ((WallpaperData) res).url);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_circles_bg);
        groupId = getIntent().getStringExtra(KEY_GROUP_ID_NAME);
        // Every save needs the group id, so without one the page closes before any views are
        // wired.
        if (StringUtils.isEmpty(groupId)) {
            finish();
            return;
        }

        initView();
        initListeners();
    }

    /**
     * 默认背景列表 Adapter
     */
    private static class DefaultBgAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public DefaultBgAdapter(@Nullable List<Integer> data) {
            super(R.layout.wallpaperdd_item_circles_bg, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            // Here item is a drawable resource id, which is passed straight to the image loader.
            GlideImageLoader.bindImage(mContext, item, helper.getView(R.id.pic_iv), CommonUtils.getListRadius());
        }
    }

    /**
     * 收藏列表 Adapter
     */
    private static class WallpaperBgAdapter extends BaseQuickAdapter<BaseData, BaseViewHolder> {
        public WallpaperBgAdapter(@Nullable List<BaseData> data) {
            super(R.layout.wallpaperdd_item_circles_bg, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaseData item) {
            // Items that are not WallpaperData get nothing bound. The preview shows thumblink, not
            // the url that gets saved.
            if (item instanceof WallpaperData) {
                GlideImageLoader.bindImage(mContext, ((WallpaperData) item).thumblink, helper.getView(R.id.pic_iv),
                        CommonUtils.getListRadius());
            }
        }
    }
}
