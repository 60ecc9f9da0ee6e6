/*
 * Shows the original-content area. It has a title bar with an apply button, an author strip filled
 * from a network request, and a tab fragment hosted in the content container. onCreate inflates
 * the layout and caches the author view, then sets up the bar and starts the author request before
 * adding the fragment. The request object and the author view are the shared state. onDestroy
 * clears both, so a response that arrives late finds no view to write into.
 */
package com.soldaren.wallpaper.ui.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.OriginalList;
import com.soldaren.wallpaper.model.OriginData;
import com.soldaren.wallpaper.ui.base.CommonTabFragmentFactory;
import com.soldaren.wallpaper.ui.original.author.OriginAuthorView;

/**
 * 功能描述：原创界面
 */
@StatisticsPage("原创页面")
public class OriginActivity extends BaseActivity {
    private OriginAuthorView authorView = null;
    private OriginalList originalList;

    /**
     * Starts the screen from any activity with a plain intent that carries no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OriginActivity.class));
    }

    private void initTopBar() {
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("原创专区");
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightText("我要入驻");
        topBar.getRightTv().setTextColor(ContextCompat.getColor(this, R.color.common_text_white_color));
        topBar.getRightTv().setBackgroundResource(R.drawable.wallpaperdd_origin_apply_btn_bg_shape);
        // The 12dp right margin is only applied when the right text sits in a RelativeLayout; any
        // other parent leaves its margin as it is.
        ViewGroup.LayoutParams lp = topBar.getRightTv().getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) lp;
            relativeLayoutParams.rightMargin = (int) DensityUtils.dp2px(12);
        }
        topBar.setRightTvClickListener(this::onApplyClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onApplyClick(View view) {
        // Logs the apply tap with its page source before opening the application page.
        UmengEvent.logOriginAuthorApplyClick("origin_page");
        OriginApplyActivity.start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_original);
        authorView = findViewById(R.id.originTopAuthorView);
        initTopBar();
        loadAuthorData();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_fl, CommonTabFragmentFactory.getOriginFragment(false),"OriginTabFragment");
        // Allowing state loss lets the commit go ahead, instead of throwing, if the activity state
        // has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    //加载原创作者数据
    private void loadAuthorData() {
        // 90001 is passed as given; OriginListFragment builds its wallpaper list with the same
        // value.
        originalList = new OriginalList(90001);
        originalList.setServiceDataCallback(new OriginalList.OnServiceDataCallback() {
            @Override
            public void success(OriginData data) {
                // authorView is null after onDestroy, and a null payload is skipped rather than
                // clearing the strip.
                if (authorView != null && data != null) {
                    authorView.setAuthorData(data.getAuthors());
                }
            }

            // Failures are ignored, so the author strip keeps whatever it showed before.
            @Override
            public void error() {
            }
        });
        originalList.getServiceData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authorView = null;
        if (originalList != null){
            // Removing the callback drops the list's hold on the anonymous listener, which
            // references this activity.
            originalList.setServiceDataCallback(null);
            originalList = null;
        }
    }
}
