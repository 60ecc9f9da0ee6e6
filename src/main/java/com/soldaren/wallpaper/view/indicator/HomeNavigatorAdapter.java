/*
 * Supplies the title views and a line indicator for the home tab strip, with colours taken from
 * the current skin through the theme base class. Every title is a scaling text view that switches
 * the ViewPager on tap. Entries that are MainTabFragmentData are also wrapped in a badge view,
 * which may carry a red dot and an image logo. The logo is fetched on the network executor,
 * resized, and posted back to the main thread to sit beside the title text, so it appears after
 * the title view has already been returned.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.main.MainTabFragmentData;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

public class HomeNavigatorAdapter extends ThemeNavigatorAdapter {
    private static final String TAG = "HomeNavigatorAdapter";
    /**
     * A decoded logo whose bitmap holds more than 2 × 1024 × 1024 = 2,097,152 bytes is dropped. At
     * four bytes per pixel that is about 524,288 pixels, for example 1024 × 512.
     */
    private static final int MAX_LOGO_BYTES = 2 * 1024 * 1024;
    private ViewPager viewPager;
    private List<TabFragmentData> tabList;

    public HomeNavigatorAdapter(ViewPager viewPager, List<TabFragmentData> tabList) {
        this.viewPager = viewPager;
        this.tabList = tabList;
        // Called here so the skin colours replace the resource defaults before any title or
        // indicator is built.
        initColor();
    }

    @Override
    public int getCount() {
        return (tabList == null ? 0 : tabList.size());
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Uses the indicator colour that initColor read from the skin.
        return NavigatorFactory.createCommonIndicator(context, mIndicatorColor);
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        // Every list entry must be a SimpleTabData, or this cast throws ClassCastException.
        SimpleTabData fragmentData = (SimpleTabData) tabList.get(index);
        titleView.setText(fragmentData.getName());
        titleView.setTextSize(20);
        titleView.setMinScale(0.8f);
        titleView.setNormalColor(mNormalColor);
        titleView.setSelectedColor(mSelectedColor);
        NavigatorTitleClickListener clickListener = new NavigatorTitleClickListener(viewPager, index, mTabClickListener);
        titleView.setOnClickListener(clickListener);

        // A plain tab returns the bare title. Only main-tab data gets the badge wrapper and the
        // logo.
        if (!(fragmentData instanceof MainTabFragmentData)) {
            return titleView;
        }
        MainTabFragmentData mainTabFragmentData = (MainTabFragmentData) fragmentData;
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        badgePagerTitleView.setInnerPagerTitleView(titleView);
        // Keeps the badge showing when its tab becomes selected, instead of clearing it.
        badgePagerTitleView.setAutoCancelBadge(false);

        if (mainTabFragmentData.isShowDot()) {
            final View dotView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_simple_red_dot_badge_layout, null);
            badgePagerTitleView.setBadgeView(dotView);
            // The dot is anchored at the right edge of the title content and pulled 6dp back to
            // the left. It sits level with the content top.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 6)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
        }

        // The logo goes on the inner title view, not on the badge wrapper, so it becomes a
        // compound drawable of the text.
        applyLogo(mainTabFragmentData, titleView);

        return badgePagerTitleView;
    }

    private void applyLogo(MainTabFragmentData data, ScaleTransitionPagerTitleView tabView) {
        if (data == null || tabView == null) {
            return;
        }
        final String logoUrl = data.getLogoUrl();
        if (StringUtils.isEmpty(logoUrl) || StringUtils.isEmpty(data.getName())) {
            // With no logo, or with a logo but no name, the title gets 5dp padding. With both a
            // logo and a name, the padding is 0.
            tabView.setPadding((int) DensityUtils.dp2px(5));
        } else {
            tabView.setPadding(0);
        }

        if (StringUtils.isEmpty(logoUrl)) {
            return;
        }

        // Read before the hop to the executor, so the background task captures only the two
        // strings and the view.
        final String logoPos = data.getLogoPos();
        AppExecutors.getInstance().networkIO().execute(() -> {
            // This load blocks the network worker thread, not the main thread.
            Bitmap bitmap = ImageLoaderUtils.loadImageSync(logoUrl);
            if (bitmap == null) {
                return;
            }
            int imgHeight = bitmap.getHeight();
            int imgWidth = bitmap.getWidth();
            // A bitmap with zero width or height would make the aspect-ratio division below
            // meaningless, so it is skipped.
            if (imgHeight <= 0 || imgWidth <= 0) {
                return;
            }
            final BitmapDrawable drawable;
            // Logos are capped at 42dp tall. At density 3 that is 126px, so a 400 × 200 image
            // becomes 252 × 126 and keeps its 2:1 ratio, while an image 100px tall is used as it
            // is.
            final int maxHeight = (int) DensityUtils.dp2px(42);
            if (imgHeight > maxHeight) {
                int scaleWidth = (int) (imgWidth * 1.0f / imgHeight * maxHeight);
                Bitmap scaleBmp = Bitmap.createScaledBitmap(bitmap, scaleWidth, maxHeight, true);
                drawable = new BitmapDrawable(BaseApplication.getContext().getResources(), scaleBmp);
                // The bounds must be set here because setCompoundDrawables draws the drawable with
                // whatever bounds it already has.
                drawable.setBounds(0, 0, scaleWidth, maxHeight);
            } else {
                drawable = new BitmapDrawable(BaseApplication.getContext().getResources(), bitmap);
                // An unscaled logo uses the bitmap's own size as its bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            Bitmap drawableBitmap = drawable.getBitmap();
            // Checks the bitmap that will actually be shown, which is the scaled one when scaling
            // happened.
            if (drawableBitmap != null && drawableBitmap.getByteCount() > MAX_LOGO_BYTES) {
                return;
            }
            // View changes must run on the main thread, so the result is posted back there.
            AppExecutors.getInstance().mainThread().execute(() -> {
                tabView.setCompoundDrawablePadding((int) DensityUtils.dp2px(2));
                // "END" puts the logo after the text. Any other value, including null, puts it
                // before the text.
                if ("END".equals(logoPos)) {
                    tabView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    tabView.setCompoundDrawables(drawable, null, null, null);
                }
            });
        });
    }
}
