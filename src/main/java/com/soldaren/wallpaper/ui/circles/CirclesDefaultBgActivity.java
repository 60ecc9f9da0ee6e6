/*
 * Lets the user pick one of five bundled drawables as a group's background, shown in a
 * three-column grid with a check mark on the chosen cell. onCreate reads the group id from the
 * launching intent and asks CirclesBgHelper for the group's current background. It derives the
 * starting selection from that background, then builds the top bar and the grid. Tapping a cell
 * moves selectedIndex and redraws the grid. Tapping the top bar's right text opens a confirmation
 * dialog, and confirming passes groupId and the index to CirclesBgHelper.setCirclesBg.
 */
package com.soldaren.wallpaper.ui.circles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.circles.CirclesBgData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CirclesDefaultBgActivity extends BaseActivity {

    /**
     * Written by start and read back in onCreate; the two must use the same key.
     */
    private static final String EXTRA_GROUP_ID = "KEY_GROUP_ID";
    private static final int SPAN_COUNT = 3;

    private String groupId;
    /**
     * Position in bgResIds of the chosen background. -1 means the current background is not one of
     * these defaults, so no cell is checked. Stays 0 when the helper returns no data.
     */
    private int selectedIndex = 0;
    private final List<Integer> bgResIds = new ArrayList<>();
    private BgAdapter adapter;

    /**
     * List order defines the stored index: 0 is the default background and 1 to 4 are the group
     * images.
     */
    public CirclesDefaultBgActivity() {
        bgResIds.add(R.drawable.common_icon_defalut_bg);
        bgResIds.add(R.drawable.common_icon_group_bg_1);
        bgResIds.add(R.drawable.common_icon_group_bg_2);
        bgResIds.add(R.drawable.common_icon_group_bg_3);
        bgResIds.add(R.drawable.common_icon_group_bg_4);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onConfirmClick(View view) {
        // Only the -1 set in onCreate can reach this branch; tapping any cell replaces it with a
        // grid position.
        if (selectedIndex < 0) {
            ToastUtils.showShort("请先选择背景图");
            return;
        }
        new DDAlertDialog.Builder(mActivity)
                .setTitle("背景设置")
                .setMessage(selectedIndex == 0 ? "是否恢复默认背景？" : "是否将该图片设置为圈子背景？")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("再想想", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // Saves the choice only when the right button is pressed; the left button
                        // has no listener and just closes the dialog.
                        CirclesBgHelper.setCirclesBg(groupId, selectedIndex);
                    }
                })
                .show();
    }

    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        selectedIndex = position;
        // A full refresh is used because two cells change at once: the old one loses its check and
        // the new one gains it, since convert compares each position with selectedIndex.
        this.adapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initView() {
        final DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("默认背景");
        topBar.setRightText("完成");
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightTvClickListener(this::onConfirmClick);

        // The same 6dp spacing is passed for both directions of the grid decoration.
        int gap = (int) DensityUtils.dp2px(6);
        final RecyclerView rv = findViewById(R.id.default_rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new FixGridLayoutManager(mActivity, SPAN_COUNT));
        rv.addItemDecoration(new GridItemDecoration(gap, gap));
        adapter = new BgAdapter(bgResIds);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemSelected);
    }

    public static void start(Context host, String groupId) {
        final Intent intent = new Intent(host, CirclesDefaultBgActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        host.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_circles_default_bg);
        // Null when the activity was launched without start, since then the extra is missing.
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        final CirclesBgData current = CirclesBgHelper.getCirclesBgData(groupId);
        if (current != null) {
            // 类型0为默认背景
            if (current.getType() == 0) {
                // A type-0 background stores its index directly as a grid position. Any other type
                // unchecks every cell through -1.
                selectedIndex = current.getDefaultIndex();
            } else {
                selectedIndex = -1;
            }
        }
        // Runs after selectedIndex is settled, so the first bind already shows the right check
        // mark.
        initView();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return false;
    }

    private class BgAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public BgAdapter(@Nullable List<Integer> data) {
            super(R.layout.wallpaperdd_item_circles_bg, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Integer resId) {
            GlideImageLoader.bindImage(mContext, resId,
                    (ImageView) holder.getView(R.id.pic_iv),
                    CommonUtils.getListRadius());
            // Only the cell whose position equals selectedIndex shows the check. For example, with
            // selectedIndex 2 only the third cell is checked.
            holder.setVisible(R.id.check_iv, selectedIndex == holder.getAdapterPosition());
        }
    }
}
