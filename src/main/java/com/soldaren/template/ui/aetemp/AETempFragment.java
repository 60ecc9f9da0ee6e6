/*
 * A refreshable, pageable two-column grid of AE templates for one label. newInstance stores the
 * label, image ratio and spacing in the arguments. getList reads them back into fields and builds
 * the AETempList, and getAdapter passes the ratio and spacing on to AETempAdapter. getAdapter
 * therefore depends on getList having run first, since until then both floats are 0. Tapping an
 * item logs statistics and opens the preview screen.
 */
package com.soldaren.template.ui.aetemp;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.template.config.AETempFragmentConfig;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;

@StatisticsPage(value = "DIY小视频_${mLabel}")
public class AETempFragment extends BaseListFragment<AETempList, AETempAdapter> implements BottomFragmentSwitchInter {
    private static final String LOG_TAG = "AETempFragment_new";
    private static final String KEY_LABEL = "key_label";
    private static final String KEY_IMAGE_RATIO = "key_image_ratio";
    private static final String KEY_IMAGE_SPACING = "key_image_spacing";
    /**
     * List id used for the AETempList, the view log and the preview activity.
     */
    public static final int LID_AE_TEMP_LIST = 111;
    private String mLabel;
    private float imageRatio;
    private float imageSpacing;

    public static AETempFragment newInstance(String label) {
        // Uses the config builder's defaults for image ratio and spacing.
        return newInstance(label, new AETempFragmentConfig.Builder().build());
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // mLabel is set only in getList, so it is null if this is called earlier.
        return App.getConfig().config().getTempAdapterNativeAd(mLabel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.template_fragment_ae_temp;
    }

    public static AETempFragment newInstance(String label, AETempFragmentConfig config) {
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        args.putFloat(KEY_IMAGE_RATIO, config.imageRatio());
        args.putFloat(KEY_IMAGE_SPACING, config.imageSpacing());
        AETempFragment aeTempFragment = new AETempFragment();
        aeTempFragment.setArguments(args);
        return aeTempFragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Two columns, matching the adapter's half-screen-width cells.
        setLayoutManager(new FixGridLayoutManager(mActivity, 2));
        addItemDecoration(new CommonAdapterGridItemDecoration(3.0F, 3.0F));
    }

    @Override
    protected AETempAdapter getAdapter() {
        return new AETempAdapter(this, mActivity, mList, imageRatio, imageSpacing);
    }

    @Override
    protected AETempList getList() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments no list is built, and the label, ratio and spacing keep their
            // defaults.
            return null;
        }
        mLabel = arguments.getString(KEY_LABEL);
        imageRatio = arguments.getFloat(KEY_IMAGE_RATIO);
        imageSpacing = arguments.getFloat(KEY_IMAGE_SPACING);
        return new AETempList(LID_AE_TEMP_LIST, mLabel);
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // Repeated fast taps are ignored after the base handling runs.
        if (ClickUtils.isFastClick()) return;

        AETempData aeTempData = mList.getListData(position);
        // A position with no data does nothing, so no events are logged.
        if (mList == null || aeTempData == null) {
            return;
        }

        BaseUmengEvent.logClickListItem("定制模板");
        // Both requests are enqueued with null passed as the callback.
        App.getConfig().config().logClickListItem("定制模板").enqueue(null);
        App.getConfig().config().logAETempView(aeTempData.getId(), LID_AE_TEMP_LIST, mLabel).enqueue(null);
        AETempPreviewActivity.start(mActivity, LID_AE_TEMP_LIST, aeTempData);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void reClick() {
        scrollToTopRefresh();
    }
}
