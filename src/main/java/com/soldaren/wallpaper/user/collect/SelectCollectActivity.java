/*
 * Screen for choosing one collected image as a circle's background, opened through start with the
 * circle's group id. It hosts a single image tab backed by SelectCollectFragment. The fragment
 * reports each tapped item's path into selectedPath. The Done action then asks for confirmation
 * and passes the group id and path to CirclesBgHelper. The tab indicator is bound to the pager but
 * hidden, since only one page exists.
 */
package com.soldaren.wallpaper.user.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.circles.CirclesBgHelper;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class SelectCollectActivity extends BaseActivity {

    private static final String KEY_GROUP_ID = "key_group_id";
    private MagicIndicator magicIndicator;
    private FixViewPager fragmentPager;
    private List<TabFragmentData> tabDataList;
    /**
     * groupId comes from the launching intent; selectedPath stays null until the fragment reports
     * a tap.
     */
    private String groupId, selectedPath;

    private void onBackClick(View view) {
        finish();
    }

    private void onConfirmClick(View view) {
        // With nothing picked, or after a tap on an item with no path, which reports an empty
        // string, Done does nothing.
        if (!StringUtils.isEmpty(selectedPath)) {
            new DDAlertDialog.Builder(mActivity)
                    .setTitle("背景设置")
                    .setMessage("是否将该图片设置为圈子背景？")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("再想想", null)
                    .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                    .setRightButton("确认", this::applyCirclesBg)
                    .show();
        }
    }

    private void setSelectedPath(String path) {
        selectedPath = path;
    }

    private void applyCirclesBg(DDAlertDialog alertDialog) {
        alertDialog.dismiss();
        // Uses whatever path was last reported at the moment of confirming.
        CirclesBgHelper.setCirclesBg(groupId, selectedPath);
    }

    private void initView() {
        DDTopBar topBar = (DDTopBar) findViewById(R.id.top_bar);
        topBar.setTitle("选择背景");
        topBar.setRightText("完成");
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightTvClickListener(this::onConfirmClick);

        magicIndicator = (MagicIndicator) findViewById(R.id.tab_view);
        fragmentPager = (FixViewPager) findViewById(R.id.pager_vp);

        // Builds the tab list only once, so repeated calls keep the same fragment and listener.
        if (tabDataList == null) {
            tabDataList = new ArrayList<>();
            SelectCollectFragment collectFragment = SelectCollectFragment.newInstance(SelectCollectFragment.LIST_TYPE_IMAGE, groupId);
            // Wires the fragment's taps to this activity, keeping the selection in one field that
            // onConfirmClick reads.
            collectFragment.setOnItemClickListener(this::setSelectedPath);
            tabDataList.add(new TabFragmentData(1, "图片", collectFragment));
        }

        // Offscreen limit 1 keeps the neighbouring page alive; with one tab this has no visible
        // effect.
        fragmentPager.setOffscreenPageLimit(1);
        fragmentPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new NavigatorTabAdapter(fragmentPager, tabDataList));
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, fragmentPager);

        // Hidden after binding, so the pager and indicator stay in sync if more tabs are added.
        magicIndicator.setVisibility(View.GONE);
    }

    /**
     * The only way the group id reaches onCreate; an empty or absent id makes the activity close
     * at once.
     */
    public static void start(Context context, String groupId){
        Intent starter = new Intent(context, SelectCollectActivity.class);
        starter.putExtra(KEY_GROUP_ID, groupId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_user_collect);

        groupId = getIntent().getStringExtra(KEY_GROUP_ID);
        // Finishes before initView, so no fragment or listeners are created for a missing group.
        if (StringUtils.isEmpty(groupId)) {
            finish();
            return;
        }

        initView();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops view and fragment references when the activity is destroyed.
        fragmentPager = null;
        magicIndicator = null;

        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }
}
