/*
 * Supplies the tab strip of a MagicIndicator common navigator bound to a ViewPager: one scaling
 * text title per TabFragmentData entry, plus a fixed-size rounded line under the selected tab.
 * Each title whose entry has a logo URL starts a background load on the network executor. That
 * load scales the bitmap and hands it back to the main thread as a compound drawable. Title taps
 * either switch the pager page or, when the tab is already current, report a re-click through the
 * optional OnTabClickListener.
 */
package com.soldaren.wallpaper.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.indicator.ScaleTransitionPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HomeNavigatorAdapter extends CommonNavigatorAdapter {
    private static final String TAG = "HomeNavigatorAdapter";
    // logo 位图超过 2MB 时不显示
    private static final int MAX_LOGO_BYTE_COUNT = 2097152;
    private ViewPager viewPager;
    private List<TabFragmentData> tabDataList;
    private OnTabClickListener tabClickListener;

    public HomeNavigatorAdapter(ViewPager viewPager, List<TabFragmentData> tabDataList) {
        this.viewPager = viewPager;
        this.tabDataList = tabDataList;
    }

    @Override
    public int getCount() {
        // A null list yields zero tabs rather than failing; getTitleView indexes the same list by
        // the positions this count allows.
        return tabDataList == null ? 0 : tabDataList.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY makes the line use the fixed width set below instead of following the title
        // width. Every tab therefore gets an 18dp × 3dp bar, and its 1.5dp radius is half the
        // height, so the ends are fully rounded.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DensityUtils.dp2px(3f));
        indicator.setLineWidth(DensityUtils.dp2px(18f));
        indicator.setRoundRadius(DensityUtils.dp2px(1.5f));
        indicator.setColors(ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        final ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        TabFragmentData tabData = tabDataList.get(index);

        titleView.setText(tabData.getName());
        titleView.setTextSize(22);
        // Unselected titles shrink to 72.7% of size 22, about 16, and grow back to 22 when
        // selected.
        titleView.setMinScale(0.727f);

        titleView.setNormalColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_3_color));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_1_color));

        // 实现icon view
        final String logoUrl = tabData.getLogoUrl();

        // Titles with both a logo and a name lose their padding so icon and text sit close
        // together; text-only or logo-only tabs keep 5dp.
        if(!StringUtils.isEmpty(logoUrl) && !StringUtils.isEmpty(tabData.getName())) {
            titleView.setPadding(0);
        } else {
            titleView.setPadding((int) DensityUtils.dp2px(5f));
        }

        if(!StringUtils.isEmpty(logoUrl)) {
            final String logoPos = tabData.getLogoPos();

            // Loading runs off the main thread because loadImageSync blocks. titleView and logoPos
            // are captured as finals so the later UI-thread callback can still reach them.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageLoaderUtils.loadImageSync(logoUrl);

                    if(null != bitmap){
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();

                        // Bitmaps with no width or height are dropped here, which also keeps the
                        // ratio below from dividing by zero.
                        if(h <= 0 || w <= 0) {
                            return;
                        }

                        BitmapDrawable drawable;

                        // logo 高度超过 42dp 时按比例缩放
                        int logoHeight = (int) DensityUtils.dp2px(42f);

                        // Only taller logos are scaled, and the aspect ratio is kept. For example,
                        // a 200×100 bitmap against a 42dp limit of 126px gives a ratio of 2.0, so
                        // it becomes 252×126. Shorter logos keep their natural size.
                        if (h > logoHeight) {
                            float ratio = 1f * w / h;
                            w = (int)(logoHeight * ratio);
                            h = logoHeight;

                            final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

                            drawable = new BitmapDrawable(BaseApplicatoin.getContext().getResources(), scaleBitmap);
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // both branches set them explicitly.
                            drawable.setBounds(0, 0, w, h);
                        } else {
                            drawable = new BitmapDrawable(BaseApplicatoin.getContext().getResources(), bitmap);
                            drawable.setBounds(0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        if(drawable.getBitmap() != null && drawable.getBitmap().getByteCount()> MAX_LOGO_BYTE_COUNT) {
                            return;
                        }

                        final BitmapDrawable finalDrawable = drawable;

                        // View changes must happen on the UI thread, so only the finished drawable
                        // crosses back from the network thread.
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A 2dp gap separates logo and text. Only a logoPos exactly equal
                                // to END places the logo on the right; null, empty or any other
                                // value puts it on the left.
                                titleView.setCompoundDrawablePadding((int) DensityUtils.dp2px(2f));

                                // 设置 logo 位置
                                if (!StringUtils.isEmpty(logoPos) && logoPos.equals("END")) {
                                    titleView.setCompoundDrawables(null, null, finalDrawable, null);
                                } else {
                                    titleView.setCompoundDrawables(finalDrawable, null, null, null);
                                }
                            }
                        });
                    }
                }
            });
        }

        titleView.setOnClickListener(view -> {
            // Tapping another tab moves the pager and reports onClick. Tapping the current tab
            // leaves the pager as it is and reports onReClick instead.
            if(viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
                if(null != tabClickListener) {
                    tabClickListener.onClick(index);
                }
            } else {
                if(null != tabClickListener) {
                    tabClickListener.onReClick(index);
                }
            }
        });
        return titleView;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Receives tab taps; positions match indexes in the list given to the constructor.
     */
    public interface OnTabClickListener {
        void onClick(int position);

        void onReClick(int position);
    }
}
