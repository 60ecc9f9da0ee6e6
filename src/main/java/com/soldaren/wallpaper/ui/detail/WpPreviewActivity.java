/*
 * Full-screen horizontal pager that previews the wallpapers of one in-memory media list, launched
 * through start with the list key and position packed as intent extras. onCreate reads those
 * extras in loadIntentData, resolves the list and, only if the requested item exists, builds the
 * pager in initView; otherwise it shows a toast and closes. The PagerLayoutManager listener
 * forwards page selection and release to the adapter, which is also registered as a lifecycle
 * observer. onDestroy clears the adapter and list references, so every pager callback checks the
 * adapter for null first.
 */
package com.soldaren.wallpaper.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.ui.view.recycler.PagerLayoutManager;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.local.TempMediaList;

public class WpPreviewActivity extends BaseActivity {
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_POSITION = "key_list_position";
    private static final String KEY_INTRO = "key_intro";
    private static final String KEY_FIT_SCALE = "key_fit_scale";

    private int listId;
    /**
     * Starts as the launch position and is overwritten in onPageSelected, so it names the page
     * currently shown.
     */
    private int listPosition;
    private String intro;
    private boolean fitScale;

    // 墙纸列表
    private TempMediaList tempMediaList;
    // 详情页适配器
    private WpDetailPagerAdapter detailAdapter;

    /**
     * Packs the four arguments under the KEY_ constants that loadIntentData reads back; listIntro
     * is the key used later to find the list in WallpaperListManager.
     */
    public static void start(Context context, int mListId, int position, String listIntro, boolean scaleFit) {
        Intent intent = new Intent(context, WpPreviewActivity.class);
        intent.putExtra(KEY_LIST_ID, mListId);
        intent.putExtra(KEY_LIST_POSITION, position);
        intent.putExtra(KEY_INTRO, listIntro);
        intent.putExtra(KEY_FIT_SCALE, scaleFit);
        context.startActivity(intent);
    }

    // 1. 加载数据
    private boolean loadIntentData() {
        // When there is no intent the fields keep their Java defaults, so fitScale stays false
        // rather than taking the true default used for a missing extra.
        Intent intent = getIntent();
        if (intent != null) {
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            listPosition = intent.getIntExtra(KEY_LIST_POSITION, 0);
            intro = intent.getStringExtra(KEY_INTRO);
            fitScale = intent.getBooleanExtra(KEY_FIT_SCALE, true);
        }
        // The list is looked up by the intro string, not by listId; a null result means nothing is
        // registered under that key.
        tempMediaList = WallpaperListManager.getInstance().getTempMediaList(intro);
        if (tempMediaList == null) {
            return false;
        }
        // Success also needs an item at listPosition; for example, position 5 in a three-item list
        // returns null here and onCreate closes the screen.
        return tempMediaList.getListData(listPosition) != null;
    }

    private void onBackClick(View view) {
        finish();
    }

    // 2. 初始化视图
    private void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this::onBackClick);

        RecyclerView listRv = findViewById(R.id.list_rv);

        // Paging layout whose callbacks drive pageSelect and pageRelease on the adapter through
        // pageListener.
        PagerLayoutManager layoutManager = new PagerLayoutManager(this, RecyclerView.HORIZONTAL);
        layoutManager.setOnViewPagerListener(pageListener);
        listRv.setLayoutManager(layoutManager);

        detailAdapter = new WpDetailPagerAdapter(this, tempMediaList, false);
        detailAdapter.setFitScale(fitScale);
        listRv.setAdapter(detailAdapter);
        // Opens on the item the caller tapped instead of the first item.
        listRv.scrollToPosition(listPosition);
        // Registering as an observer lets the adapter follow the activity's lifecycle events.
        getLifecycle().addObserver(detailAdapter);

        // 1: 水平方向回弹
        OverScrollDecoratorHelper.setUpOverScroll(listRv, 1);

        // A single tap on a page closes the preview, the same as the back button.
        detailAdapter.setOnSingleClickListener(this::finish);
    }

    /**
     * The initial page and every later selected page both go through pageSelect, and released
     * pages go through pageRelease; the null checks matter because onDestroy clears detailAdapter.
     */
    private final PagerLayoutManager.OnViewPagerListener pageListener = new PagerLayoutManager.OnViewPagerListener() {
        @Override
        public void onInitComplete(View itemView, int position) {
            if (detailAdapter != null) {
                detailAdapter.pageSelect(itemView, position);
            }
        }

        @Override
        public void onPageRelease(View itemView, int position, boolean isNext) {
            if (detailAdapter != null) {
                detailAdapter.pageRelease(itemView, position);
            }
        }

        // Besides selecting the page, this records the new position in listPosition.
        @Override
        public void onPageSelected(View itemView, int position, boolean isNext) {
            if (detailAdapter != null) {
                detailAdapter.pageSelect(itemView, position);
            }
            listPosition = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the preview is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wallpaperdd_activity_preview_detail);
        // The layout is set before the data is loaded; initView runs only when loadIntentData
        // found both the list and the item.
        boolean success = loadIntentData();
        if (success) {
            initView();
        } else {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tempMediaList = null;
        detailAdapter = null;
    }
}
