/*
 * Shows one category's wallpapers under two sort tabs, hot and new, each backed by its own
 * fragment kept in CategoryListViewModel so that the fragments and the chosen tab outlive activity
 * recreation. start() puts the category id and name into the intent. onCreate reads them back,
 * sets the title, hides the sort buttons for some ids, wires both buttons to selectSortType and
 * then reselects the ViewModel's last sort type. selectSortType hides the other tab's fragment,
 * creates the chosen one on first use, adds it to content_fl under its tag and shows it, all in
 * one transaction. After recreation, copies restored by the fragment manager are removed first, so
 * only the ViewModel's instances are displayed.
 */
package com.soldaren.wallpaper.ui.category.old;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.ui.VideoListFragment;

/**
 * 分类详情列表，分两个tab，最新和最热
 */
@StatisticsPage("分类详情_${mListName}")
public class CategoryListActivity extends BaseActivity {
    /**
     * Extra keys written by start() and read back in onCreate; both sides must use the same
     * strings.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_NAME = "key_list_name";
    /**
     * Tags given to the fragments when selectSortType adds them; onCreate looks the fragments up
     * by these tags to remove restored copies.
     */
    private static final String TAG_HOT = "tag_hot";
    private static final String TAG_NEW = "tag_new";

    /**
     * Holds the current sortType and the hot and new fragments, so each fragment is created at
     * most once per ViewModel and is reused after a rotation.
     */
    private CategoryListViewModel viewModel;
    private Button newSortBtn;
    private Button hotSortBtn;
    //进入主页专题 id
    private int listId;
    //专题名字
    private String mListName;

    public static void start(Context context, int id, String name) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra(KEY_LIST_ID, id);
        intent.putExtra(KEY_LIST_NAME, name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained first so that the selectSortType call at the end of onCreate can reuse
        // fragments kept from before a rotation.
        viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
        if (savedInstanceState != null) {
            // Copies restored by the fragment manager would sit beside the ViewModel's instances,
            // so they are removed and only the ViewModel's fragments are used.
            FragmentTransaction restoreFt = getSupportFragmentManager().beginTransaction();
            for (String tag : new String[]{TAG_HOT, TAG_NEW}) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
                if (restored != null) {
                    restoreFt.remove(restored);
                }
            }
            // Committed while allowing state loss, so the commit does not throw if the activity
            // state has already been saved.
            restoreFt.commitAllowingStateLoss();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, listId falls back to 0.
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            mListName = intent.getStringExtra(KEY_LIST_NAME);
        }

        setContentView(R.layout.wallpaperdd_category_list);
        hotSortBtn = findViewById(R.id.sort_by_hot_btn);
        newSortBtn = findViewById(R.id.sort_by_new_btn);

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(mListName);

        //这些专题不显示排序切换按钮
        if (listId >= 800000000 && listId <= 899999999 || listId == 7
                || listId == 999999998) {
            // Because && binds tighter than ||, the buttons are hidden for ids 800000000 through
            // 899999999 inclusive, for 7 and for 999999998; for example, 850000000 hides them and
            // 8 keeps them.
            hotSortBtn.setVisibility(View.GONE);
            newSortBtn.setVisibility(View.GONE);
        }

        hotSortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortType(WallpaperList.ESortType.SORT_BY_HOT);
            }
        });
        newSortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortType(WallpaperList.ESortType.SORT_BY_NEW);
            }
        });

        findViewById(R.id.back_iv).setOnClickListener((v) -> {
            mActivity.finish();
        });

        // Restores whichever tab was chosen last, since viewModel.sortType survives recreation.
        selectSortType(viewModel.sortType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With these null, selectSortType returns early if anything calls it after destroy.
        hotSortBtn = null;
        newSortBtn = null;
    }

    //选择排序类型
    private void selectSortType(WallpaperList.ESortType selectSortType) {
        if (viewModel == null || hotSortBtn == null || newSortBtn == null) {
            return;
        }

        // Saved before the transaction is built, so a later recreation reopens this tab.
        viewModel.sortType = selectSortType;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (selectSortType) {
            case SORT_BY_HOT:
                hotSortBtn.setSelected(true);
                newSortBtn.setSelected(false);
                // Only a fragment that is added and visible is hidden; a fragment that was never
                // added is left out of the transaction.
                if (viewModel.newFragment != null && viewModel.newFragment.isAdded() && !viewModel.newFragment.isHidden()) {
                    ft.hide(viewModel.newFragment);
                }
                if (viewModel.hotFragment == null) {
                    // Wallpaper builds use the image grid; other builds get a VideoListFragment of
                    // video resources, given the string 分类- plus the category name.
                    if (BaseApplicatoin.isWallpaperApp()) {
                        viewModel.hotFragment = CategoryListFragment.newInstance(listId, WallpaperList.ESortType.SORT_BY_HOT);
                    } else {
                        viewModel.hotFragment = VideoListFragment.newInstance(listId, "分类-" + mListName, WallpaperList.ESortType.SORT_BY_HOT,
                                WallpaperList.EResType.RES_VIDEO);
                    }
                }
                // Each fragment is added once; its tag is what onCreate uses to find a restored
                // copy.
                if (!viewModel.hotFragment.isAdded()) {
                    ft.add(R.id.content_fl, viewModel.hotFragment, TAG_HOT);
                }
                if (viewModel.hotFragment.isHidden()) {
                    ft.show(viewModel.hotFragment);
                }
                break;
            case SORT_BY_NEW:
                hotSortBtn.setSelected(false);
                newSortBtn.setSelected(true);
                if (viewModel.hotFragment != null && viewModel.hotFragment.isAdded() && !viewModel.hotFragment.isHidden()) {
                    ft.hide(viewModel.hotFragment);
                }
                if (viewModel.newFragment == null) {
                    if (BaseApplicatoin.isWallpaperApp()) {
                        viewModel.newFragment = CategoryListFragment.newInstance(listId, WallpaperList.ESortType.SORT_BY_NEW);
                    } else {
                        viewModel.newFragment = VideoListFragment.newInstance(listId, "分类-" + mListName, WallpaperList.ESortType.SORT_BY_NEW,
                                WallpaperList.EResType.RES_VIDEO);
                    }
                }
                if (!viewModel.newFragment.isAdded()) {
                    ft.add(R.id.content_fl, viewModel.newFragment, TAG_NEW);
                }
                if (viewModel.newFragment.isHidden()) {
                    ft.show(viewModel.newFragment);
                }
                break;
            default:
                break;
        }

        // The hide, add and show steps take effect together in this single commit.
        ft.commitAllowingStateLoss();
    }
}
