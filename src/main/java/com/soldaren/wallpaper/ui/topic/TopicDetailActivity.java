/*
 * Shows one topic's detail screen: a collapsing header with picture, name and expandable
 * description, a hot/new sort switch, a TopicListFragment holding the list, and a batch-set bottom
 * bar. onCreate reads the label, list id and page source from the launch Intent, then initView
 * wires the views and adds the fragment, and only then bindClickListeners runs, because it needs
 * that fragment. While the app bar scrolls, the top bar and title fade in and the status bar
 * switches between light and dark mode. The header picture and description come from the
 * fragment's data listener, and the sort order is saved through the data manager so the next
 * launch restores it.
 */
package com.soldaren.wallpaper.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.topic.TopicInfoData;
import com.soldaren.wallpaper.model.topic.TopicListData;
import com.soldaren.wallpaper.video.batch.BatchSetBottomView;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;

public class TopicDetailActivity extends BaseActivity {
    private static final String TAG = TopicDetailActivity.class.getSimpleName();
    private static final String KEY_LABEL = "key_label";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_PAGE_SRC = "key_page_src";

    /**
     * Launch extras: when the Intent lacks them, listId falls back to 76000 and pageSrc to
     * TopicConstant.PAGE_SRC_COLL.
     */
    private String mLabel;
    private int listId;
    private int pageSrc = TopicConstant.PAGE_SRC_COLL;

    private DDTopBar topBar;
    private ImageView backIv;
    private TextView titleNameTv;
    private ImageView topicHeadIv;
    private TextView topicNameTv;
    private TextView topicDescTv;
    private RelativeLayout sortLayout;
    private TextView sortHotTv;
    private TextView sortNewTv;
    private BatchSetBottomView batchSetBottomView;

    private TopicListFragment listFragment;
    private AppBarLayout appBarLayout;
    /**
     * Filled in by measureTopBar after the first layout pass and 0 before that, so early offsets
     * fade over the whole scroll range.
     */
    private int topBarHeight;

    private boolean descExpanded = false;
    private boolean topicListSort = true; // 排序方式，true表示最新
    private BatchSetDataManager batchSetDataManager;
    /**
     * Only updated from the return value of the status bar calls, so a call that fails is tried
     * again on the next offset change.
     */
    private boolean statusBarLight = false; // 状态栏是否是亮色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_topic_detail);

        Intent intent = getIntent();
        if (intent != null) {
            mLabel = intent.getStringExtra(KEY_LABEL);
            listId = intent.getIntExtra(KEY_LIST_ID, 76000);
            pageSrc = intent.getIntExtra(KEY_PAGE_SRC, TopicConstant.PAGE_SRC_COLL);
        }

        // initView must run before bindClickListeners, since listFragment is created there and the
        // data listener is set on it.
        initView();

        bindClickListeners();
    }

    private void bindAppBarListener() {
        // The cast picks the OnOffsetChangedListener overload so the lambda is not ambiguous.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onAppBarOffsetChanged(appBarLayout, verticalOffset);
        });
    }


    private void bindClickListeners() {
        topicDescTv.setOnClickListener(this::onDescToggleClick);
        backIv.setOnClickListener(this::onBackClick);
        sortLayout.setOnClickListener(this::onSortClick);
        listFragment.setDataListener(listData -> {
            onTopicDataLoaded(listData);
        });
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset callbacks can still arrive while views are missing, so the whole update is
        // skipped in that case.
        if (mActivity == null || titleNameTv == null || backIv == null || topBar == null) {
            return;
        }
        // Scroll distance left once the top bar is taken out, e.g. a total scroll range of 600
        // with a 150 px bar gives 450.
        int collapsedHeight = appBarLayout.getTotalScrollRange() - topBarHeight;
        float alpha = 0;
        // If collapsedHeight is zero or negative, this branch always matches, so the division
        // below never sees zero.
        if (Math.abs(verticalOffset) >= collapsedHeight) {
            // 完全折叠时，背景不透明
            alpha = 1;
            if (!statusBarLight) {
                statusBarLight = StatusBarUtils.setStatusBarLightMode(mActivity);
            }
        } else if (Math.abs(verticalOffset) == 0) {
            alpha = 0;
            if (statusBarLight) {
                statusBarLight = !StatusBarUtils.setStatusBarDarkMode(mActivity);
            }
        } else {
            // Linear fade between the ends, e.g. offset -225 over 450 gives alpha 0.5.
            alpha = Math.abs(verticalOffset) * 1.0f / collapsedHeight;
        }

        titleNameTv.setAlpha(alpha);
        topBar.setBgAlpha(alpha);

        Drawable drawable = backIv.getDrawable();
        if (drawable != null) {
            // The back arrow tint comes from white, grey (153, 157, 167) and the same alpha, so it
            // changes in step with the bar background.
            DrawableCompat.setTint(drawable, ColorUtils.computeColor(Color.rgb(255, 255, 255),
                    Color.rgb(153, 157, 167), alpha));
        }
    }

    private void onDescToggleClick(View view) {
        if (topicDescTv != null) {
            descExpanded = !descExpanded;
            // 1000 lines acts as "show everything"; the collapsed state keeps a single line.
            topicDescTv.setMaxLines(descExpanded ? 1000 : 1);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSortClick(View view) {
        if (listFragment != null) {
            // Changing the sort during a forced reload is refused with a toast, so two requests
            // never run at once.
            if (listFragment.isForceRetrieving()) {
                ToastUtils.showShort("当前正在请求中，请稍后再试哦~");
                return;
            }

            topicListSort = !topicListSort;
            updateSortTabs();
            listFragment.changeListSort(topicListSort);
            // Persisted here and read back in initView, so the next topic opened starts with this
            // order.
            AppDepend.Ins.provideDataManager().setTopicListSort(topicListSort);
            // 重置批量设置状态
            if (batchSetDataManager != null) {
                // The list content changes with the sort, so any batch selection already made is
                // dropped.
                batchSetDataManager.reset();
            }
        }
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        backIv = topBar.getLeftBackIv();
        titleNameTv = topBar.getTitleNameTv();
        topicHeadIv = findViewById(R.id.topic_head_iv);
        topicNameTv = findViewById(R.id.topic_name_tv);
        topicDescTv = findViewById(R.id.topic_desc_tv);
        sortLayout = findViewById(R.id.topic_sort_ll);
        sortHotTv = findViewById(R.id.topic_sort_hot_tv);
        sortNewTv = findViewById(R.id.topic_sort_new_tv);
        appBarLayout = findViewById(R.id.appbar_view);
        batchSetBottomView = findViewById(R.id.batchSetBottomView);

        // The height is only known after layout, so it is measured in a posted runnable, not now.
        topBar.post(this::measureTopBar);
        bindAppBarListener();

        String title = mLabel;
        // Without a label, both the bar title and the header name show the fallback "专题".
        if (StringUtils.isEmpty(title)) {
            title = "专题";
        }
        titleNameTv.setText(title);
        topicNameTv.setText(title);

        topicListSort = AppDepend.Ins.provideDataManager().getTopicListSort();
        updateSortTabs();

        batchSetDataManager = batchSetBottomView.getBatchSetDataManager();

        // The fragment gets the restored sort order at creation time and later changes through
        // changeListSort.
        listFragment = TopicListFragment.newInstance(listId, mLabel, topicListSort, false, pageSrc);

        // commitAllowingStateLoss keeps the transaction from throwing if the activity state was
        // already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_fl, listFragment)
                .commitAllowingStateLoss();
    }

    private void onTopicDataLoaded(TopicListData listData) {
        if (listData == null || topicHeadIv == null || topicDescTv == null) {
            return;
        }

        TopicInfoData infoData = listData.getInfo();
        if (infoData != null) {
            // Topic info supplies both the header picture and the description.
            GlideImageLoader.bindImage(mActivity, infoData.getPage_header_pic(), topicHeadIv);
            topicDescTv.setText(infoData.getDesc());
        } else {
            // Without topic info, the header uses the first picture's thumbnail or else the first
            // video's; the description keeps its text.
            MelnodexList pics = listData.getPics();
            MelnodexList videos = listData.getVideos();
            BaseData baseData;

            if (pics != null && pics.getListData(0) != null) {
                baseData = (BaseData) pics.getListData(0);
                if (baseData instanceof WallpaperData) {
                    GlideImageLoader.bindImage(mActivity, ((WallpaperData) baseData).thumblink, topicHeadIv);
                }
            } else if (videos != null && videos.getListData(0) != null) {
                baseData = (BaseData) videos.getListData(0);
                if (baseData instanceof VideoData) {
                    GlideImageLoader.bindImage(mActivity, ((VideoData) baseData).thumb_url, topicHeadIv);
                }
            }
        }
    }

    private void measureTopBar() {
        topBarHeight = topBar.getHeight();
    }

    private void updateSortTabs() {
        if (sortHotTv == null || sortNewTv == null) {
            return;
        }

        // true means newest: "new" is selected at 12 sp and "hot" drops to 11 sp, and false swaps
        // them.
        if (topicListSort) {
            sortNewTv.setSelected(true);
            sortNewTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sortHotTv.setSelected(false);
            sortHotTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            sortHotTv.setSelected(true);
            sortHotTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sortNewTv.setSelected(false);
            sortNewTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
    }

    /**
     * Static launcher; it writes the same extra keys that onCreate reads.
     */
    public static void start(Context context, int listId, String mLabel, int pageSrc) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(KEY_LABEL, mLabel);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_PAGE_SRC, pageSrc);
        context.startActivity(intent);
    }

    /**
     * The manager comes from the bottom view and becomes null after onDestroy.
     */
    public BatchSetDataManager getBatchSetDataManager() {
        return batchSetDataManager;
    }

    @Override
    protected void initStatusBar() {
        setTranslucentStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // It is cleared after destroy, so a later back key skips the batch check.
        if (batchSetDataManager != null) {
            batchSetDataManager.destroy();
            batchSetDataManager = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent. KEYCODE_BACK) {
            // Back first returns a batch state other than 100 to 100 and consumes the key; only a
            // second back reaches the default handling.
            if (batchSetDataManager != null && batchSetDataManager.getBatchSetType() != 100) {
                batchSetDataManager.setBatchSetType(100);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
