/*
 * Previews local images and videos from a TempMediaList looked up by the intro string, and lets
 * the user mark items up to a maximum. Pages come from WpDetailPagerAdapter without ads, and the
 * pager listener keeps curData and the check mark in step with the visible page. On every finish
 * the selection is wrapped in a new TempMediaList stored under "select_data". The result code
 * tells the caller whether the user confirmed, changed the selection, or did neither.
 */
package com.soldaren.wallpaper.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.ui.view.recycler.PagerLayoutManager;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.local.TempMediaList;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 本地图片/视频的详情预览与选择界面
 */

public class WpLocalDetailActivity extends BaseActivity {
    private static final String TAG = WpLocalDetailActivity.class.getSimpleName();
    /**
     * Returned when the confirm button ends the screen, and it takes priority over RESULT_OK,
     * which only means the selection was edited.
     */
    public static final int RESULT_FINISH = 100;
    public static final int LOCALWALLPAPER_REQUEST_CODE = 1003;

    private TempMediaList mediaList;
    /**
     * Taken from the list's own selection, edited in place by onSelectClick and passed on in
     * finish.
     */
    private ArrayList<BaseData> selectedDatas;
    private boolean selectChanged;
    /**
     * Zero or less means no limit, because both the add check and the counter text test for a
     * value above 0.
     */
    private int maxSelect;
    private WpDetailPagerAdapter pagerAdapter;
    private boolean barsHidden;
    private boolean confirmed;
    private int listId;
    private int position;
    private String intro;
    private BaseData curData;
    private TextView confirmView;

    // Views
    private View titleBar, bottomBar;
    private TextView selectTextView;
    private ImageView selectImageView;
    private static final String EXTRA_LIST_ID = "key_list_id";
    private static final String EXTRA_LIST_POSITION = "key_list_position";
    private static final String EXTRA_INTRO = "key_intro";

    /**
     * The intro string is the key used to find the media list, so a caller passing an unknown
     * intro gets the load-failure toast.
     */
    public static void startForResult(Activity activity, int listId, int position, @Nullable String intro) {
        Intent intent = new Intent(activity, WpLocalDetailActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_LIST_POSITION, position);
        intent.putExtra(EXTRA_INTRO, intro);
        activity.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
    }

    public static void startForResult(Fragment fragment, int listId, int position, @Nullable String intro) {
        Intent intent = new Intent(fragment.getActivity(), WpLocalDetailActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_LIST_POSITION, position);
        intent.putExtra(EXTRA_INTRO, intro);
        fragment.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
    }

    /**
     * Missing extras default to 0. Loading fails when no list is registered under intro or the
     * position has no item, and onCreate then finishes at once.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            listId = intent.getIntExtra(EXTRA_LIST_ID, 0);
            position = intent.getIntExtra(EXTRA_LIST_POSITION, 0);
            intro = intent.getStringExtra(EXTRA_INTRO);
        }

        mediaList = WallpaperListManager.getInstance().getTempMediaList(intro);
        if (mediaList == null) {
            return false;
        }

        selectedDatas = mediaList.getSelectDatas();
        maxSelect = mediaList.getSelectMaxSize();
        selectChanged = false;

        curData = mediaList.getListData(position);
        if (curData == null) {
            return false;
        }

        return true;
    }

    private void initView() {
        selectTextView = findViewById(R.id.select_tv);
        selectImageView = findViewById(R.id.select_iv);
        titleBar = findViewById(R.id.title_rl);
        bottomBar = findViewById(R.id.bottom_rl);
        confirmView = findViewById(R.id.confirm_tv);

        selectImageView.setVisibility(View.VISIBLE);
        selectTextView.setVisibility(View.VISIBLE);

        // With nothing selected, the mark keeps its default unselected state.
        if (!ListUtils.isEmpty(selectedDatas)) {
            selectImageView.setSelected(selectedDatas.contains(curData));
        }

        confirmView.setOnClickListener(this::onConfirmClick);
        updateConfirmText();

        RecyclerView recyclerView = findViewById(R.id.list_rv);
        PagerLayoutManager layoutManager = new PagerLayoutManager(this, RecyclerView.HORIZONTAL);
        layoutManager.setOnViewPagerListener(pagerListener);
        recyclerView.setLayoutManager(layoutManager);
        // false disables the draw ads, so adapter positions equal list indexes here.
        pagerAdapter = new WpDetailPagerAdapter(this, mediaList, false);
        recyclerView.setAdapter(pagerAdapter);
        recyclerView.scrollToPosition(position);
        // This ties video pause, resume and release to this Activity's lifecycle.
        getLifecycle().addObserver(pagerAdapter);

        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);
    }

    private void bindListeners() {
        findViewById(R.id.back_ib).setOnClickListener(this::onBackClick);
        selectImageView.setOnClickListener(this::onSelectClick);
        selectTextView.setOnClickListener(this::onSelectTextClick);
        pagerAdapter.setOnSingleClickListener(() -> {
            toggleBars();
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * selectChanged is set before the limit test. With maxSelect 9 and 9 already chosen, a tap
     * shows the toast and adds nothing, yet finish still reports RESULT_OK.
     */
    private void onSelectClick(View v) {
        if (selectImageView == null || mediaList == null || selectedDatas == null
                || curData == null || mActivity == null) {
            return;
        }
        selectChanged = true;
        if (selectImageView.isSelected()) {
            selectImageView.setSelected(false);
            selectedDatas.remove(curData);
            updateConfirmText();
        } else {
            if (maxSelect > 0 && selectedDatas.size() >= maxSelect) {
                ToastUtils.showShort("最多选择" + maxSelect + "个图片或视频");
            } else {
                selectImageView.setSelected(true);
                selectedDatas.add(curData);
                updateConfirmText();
            }
        }
    }

    private void onSelectTextClick(View v) {
        if (selectImageView != null) {
            // The label routes through the image's click so both share one path.
            selectImageView.performClick();
        }
    }

    private void toggleBars() {
        barsHidden = !barsHidden;
        // INVISIBLE keeps the bars' space, so the page layout does not shift when they toggle.
        titleBar.setVisibility(barsHidden ? View.INVISIBLE : View.VISIBLE);
        bottomBar.setVisibility(barsHidden ? View.INVISIBLE : View.VISIBLE);
    }

    private void onConfirmClick(View view) {
        confirmed = true;
        finish();
    }

    /**
     * The button is disabled while nothing is selected. With 2 of 9 chosen it reads "完成(2/9)", and
     * with no limit the count is omitted.
     */
    private void updateConfirmText() {
        if (selectedDatas.size() == 0) {
            confirmView.setEnabled(false);
            confirmView.setText("完成");
        } else {
            confirmView.setEnabled(true);
            if (maxSelect > 0) {
                confirmView.setText(String.format(Locale.getDefault(), "完成(%d/%d)", selectedDatas.size(),
                        maxSelect));
            } else {
                confirmView.setText("完成");
            }
        }
    }

    @Override
    public void finish() {
        // If loading failed before selectedDatas was set, nothing is stored and no result code is
        // set. Otherwise confirmed wins over selectChanged, which wins over cancel.
        if (selectedDatas != null) {
            TempMediaList tempMediaList = new TempMediaList(selectedDatas);
            tempMediaList.setCurSelectDatas(selectedDatas, maxSelect);
            WallpaperListManager.getInstance().setTempMediaList("select_data", tempMediaList);
            if (confirmed) {
                setResult(RESULT_FINISH);
            } else if (selectChanged) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.finish();
    }

    private final PagerLayoutManager.OnViewPagerListener pagerListener = new PagerLayoutManager
            .OnViewPagerListener() {
        @Override
        public void onInitComplete(View view, int position) {
            if (pagerAdapter != null) {
                pagerAdapter.pageSelect(view, position);
            }
        }

        @Override
        public void onPageRelease(View view, int position, boolean isNext) {
            if (pagerAdapter != null) {
                pagerAdapter.pageRelease(view, position);
            }
        }

        @Override
        public void onPageSelected(View view, int position, boolean isNext) {
            if (pagerAdapter != null) {
                pagerAdapter.pageSelect(view, position);
            }

            WpLocalDetailActivity.this.position = position;
            // No ads are inserted, so the pager position is a list index and only the upper bound
            // needs checking.
            if (!(WpLocalDetailActivity.this.position < mediaList.getListSize())) {
                return;
            }
            curData = mediaList.getListData(position);
            if (selectImageView == null || selectedDatas == null || curData == null) {
                return;
            }
            // The check mark shows whether this page's item is in the current selection.
            selectImageView.setSelected(selectedDatas.contains(curData));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wallpaperdd_activity_local_detail);

        // Finishing before initView means no adapter or observer is ever created for a failed
        // load.
        if (!loadIntentData()) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }
        initView();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // The adapter's own teardown runs through its ON_DESTROY observer; these fields are just
        // dropped.
        super.onDestroy();
        mediaList = null;
        curData = null;
        pagerAdapter = null;

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes straight to finish so the selection is saved and a result set; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
