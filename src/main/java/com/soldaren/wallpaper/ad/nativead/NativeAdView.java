/*
 * Renders native and draw ads into caller-owned containers, using static methods and a small
 * amount of static state. bindAdView inflates a layout once and stores a ViewHolder in the root
 * view's tag, reusing it on later binds into the same container. It switches video and image views
 * by ad type and source, fills in the text, logo and close button, and registers impression and
 * click tracking. Closes go through handleCloseClick, which either removes the ad at once or asks
 * in a dialog first. bindDrawAdView defers adding a draw video by one post, and uses
 * pendingDrawVideos so only the latest bind per container is applied.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qq.e.ads.nativ.MediaView;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.TimeUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.OnAdCloseListener;
import com.soldaren.wallpaper.ad.utils.Utils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.NativeAdContainer;
import com.soldaren.wallpaper.view.dialog.AdCloseDialog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NativeAdView {
    private static final String TAG = "NativeAdView";
    /**
     * Shared by the checkbox and button lambdas of the open close dialog, and reset each time
     * handleCloseClick opens one.
     */
    private static boolean dontShowToday; // 关闭弹框是否在今天不再显示，全局使用
    /**
     * The video view each draw container is still waiting to add. A posted add runs only if its
     * view is still the one recorded for that container.
     */
    private static final Map<ViewGroup, View> pendingDrawVideos = new WeakHashMap<>();

    /**
     * Holds the child views of one inflated ad layout, looked up once. Both ad layouts are bound
     * through it, and bindAdView dereferences these views without null checks, so each layout
     * needs every one of these IDs.
     */
    private static class ViewHolder {
        ImageView adImageView;
        TextView titleView;
        TextView descriptionView;
        MediaView mediaView; // 腾讯广告视频/图片
        ImageView adLogoView;
        FrameLayout videoContainer;
        ImageView closeView;
        RelativeLayout bottomLayout;
        LinearLayout clickTipLayout;
        RelativeLayout containerLayout;
        NativeAdContainer nativeAdContainer;

        public ViewHolder(View rootView) {
            mediaView = rootView.findViewById(R.id.gdt_media_view);
            adLogoView = rootView.findViewById(R.id.ad_logo_iv);
            adImageView = rootView.findViewById(R.id.ad_image_iv);
            titleView = rootView.findViewById(R.id.ad_title_tv);
            descriptionView = rootView.findViewById(R.id.ad_description_tv);
            videoContainer = rootView.findViewById(R.id.ad_video_fl);
            closeView = rootView.findViewById(R.id.ad_close_iv);
            bottomLayout = rootView.findViewById(R.id.ad_bottom_rl);
            clickTipLayout = rootView.findViewById(R.id.ad_click_tip_ll);
            containerLayout = rootView.findViewById(R.id.ad_container_rl);
            nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        }
    }

    /**
     * The list slot's position is passed through so a close can be reported for that slot;
     * description repetition is off.
     */
    static void showListAd(Activity context, @NonNull ViewGroup adContainer, NativeAdData nativeAdView,
                           AdSize adSize, String page, boolean isShowLeftEndPadding, int position, OnAdCloseListener adCloseListener) {
        bindAdView(context, adContainer, nativeAdView, adSize, R.layout.wallpaperdd_native_ad_fillline_empty,
                R.layout.wallpaperdd_native_ad_fillline_v3, false, page, isShowLeftEndPadding, position, adCloseListener);
    }

    static void showPostDetailAd(Activity context, @NonNull ViewGroup adContainer, NativeAdData nativeAdView,
                                 AdSize adSize, String page, OnAdCloseListener adCloseListener) {
        // Reports closes with position 0, because the post detail page has a single slot.
        bindAdView(context, adContainer, nativeAdView, adSize, R.layout.wallpaperdd_native_ad_fillline_empty,
                R.layout.wallpaperdd_native_ad_post_detail, false, page, true, 0, adCloseListener);
    }

    private static void bindAdView(Activity context, @NonNull ViewGroup adContainer, NativeAdData adData,
                                   AdSize adSize, int emptyAdViewId, int adViewId, boolean repeatDescription,
                                   String page, boolean isShowLeftEndPadding, int position, OnAdCloseListener adCloseListener) {
        // Null data replaces the container's content with the empty layout. That layout carries no
        // ViewHolder tag, so the next real bind inflates a fresh ad layout.
        if (adData == null) {
            DDLog.d(TAG, "addView emptyLayoutId");
            View emptyAdView = LayoutInflater.from(context).inflate(emptyAdViewId, adContainer, false);

            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }

            adContainer.addView(emptyAdView);
            return;
        }

        // 复用容器中已有的广告视图
        View convertView = null;
        if (adContainer.getChildCount() > 0) {
            convertView = adContainer.getChildAt(0);
        }

        ViewHolder vh;
        // Reuse only needs the first child to carry a ViewHolder tag. The holder keeps whichever
        // layout created it, so binding a different adViewId into a reused container keeps the old
        // layout.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            DDLog.d(TAG, "has viewHolder");
            vh = (ViewHolder) convertView.getTag();
        } else {
            DDLog.d(TAG, "create viewHolder");
            // 1. 加载布局，构造 ViewHolder，并设置一些基本参数
            View rootView = LayoutInflater.from(context).inflate(adViewId, adContainer, false);
            vh = new ViewHolder(rootView);
            // The size is applied only on first inflation; a reused holder keeps the size it was
            // created with.
            if (adSize != null) {
                ViewGroup.LayoutParams lp = vh.mediaView.getLayoutParams();
                lp.width = adSize.getWidth();
                lp.height = adSize.getHeight();
                vh.mediaView.setLayoutParams(lp);
            }

            // 不显示左右边距时，只保留上下边距
            if (!isShowLeftEndPadding) {
                // Sets 10dp top and bottom padding with none at the sides. When side padding is
                // wanted, the layout's own padding is left untouched.
                int marginPadding = (int) DensityUtils.dp2px(10);
                vh.containerLayout.setPadding(0, marginPadding, 0, marginPadding);
            }

            rootView.setTag(vh);
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }

            adContainer.addView(rootView);
        }

        // 2. 绑定数据
        // 2.1 视频 or 图片
        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            // 视频广告
            vh.adImageView.setVisibility(View.GONE);

            // Tencent video plays in mediaView, bound at the end through bindMediaView. TOUTIAO
            // and KS supply their own view, which goes in videoContainer. Any other video source
            // leaves both areas as the previous bind left them.
            EAdSource adSource = adData.getAdSource();
            if (adSource == EAdSource.TENCENT) {
                // 广点通视频使用 MediaView
                vh.videoContainer.setVisibility(View.GONE);
                if (vh.videoContainer.getChildCount() > 0) {
                    vh.videoContainer.removeAllViews();
                }

                vh.mediaView.setVisibility(View.VISIBLE);
            } else if (adSource == EAdSource.TOUTIAO || adSource == EAdSource.KS) {
                vh.mediaView.setVisibility(View.GONE);

                vh.videoContainer.setVisibility(View.VISIBLE);
                if (vh.videoContainer.getChildCount() > 0) {
                    vh.videoContainer.removeAllViews();
                }

                View videoView = adData.getAdVideoView();
                // A video view still attached elsewhere is skipped, which leaves the container
                // empty.
                if (videoView != null && videoView.getParent() == null) { // 防止多次 add
                    vh.videoContainer.addView(videoView);
                }
            }
        } else { // 图片广告
            // Both video areas are cleared so that a holder reused after a video ad shows only the
            // image.
            vh.videoContainer.setVisibility(View.GONE);
            vh.mediaView.setVisibility(View.GONE);

            if (vh.videoContainer.getChildCount() > 0) {
                vh.videoContainer.removeAllViews();
            }

            vh.adImageView.setVisibility(View.VISIBLE);
            List<String> imgList = adData.getImageUrlList();
            // Only the first URL is loaded. With no usable URL, the image view keeps whatever a
            // previous bind put there.
            if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
                GlideImageLoader.bindImage(context, imgList.get(0), vh.adImageView);
            }
        }

        // 2.2 标题
        vh.titleView.setText(adData.getTitle());

        // 2.3 描述
        StringBuilder desc = new StringBuilder(adData.getDesc());

        // 描述不足 40 个字符时重复拼接
        if (repeatDescription && !StringUtils.isEmpty(desc.toString())) {
            // Example: a 15-character description becomes 15+9+15 = 39 characters, still under 40,
            // so one more round makes 63.
            while (desc.length() < 40) {
                desc.append("         ");
                desc.append(adData.getDesc());
            }
        }

        vh.descriptionView.setText(desc.toString());
        vh.descriptionView.setSelected(true); // 用于跑马灯

        // 设置ad logo
        setAdLogo(vh.adLogoView, adData.getAdSource());

        vh.closeView.setVisibility(View.VISIBLE);

        // The listener is replaced on every bind, so it captures this call's container, position
        // and close listener.
        vh.closeView.setOnClickListener(v -> {
            handleCloseClick(context, adContainer, position, adCloseListener);
        });

        // 3. 将广告视图注册到 ViewHolder 的相应视图中，同时注册交互监听器。
        if (AdStrategy.isLimitAd()) {
            vh.clickTipLayout.setVisibility(View.VISIBLE);
            vh.nativeAdContainer.addDispatcherView(vh.closeView);
            vh.nativeAdContainer.addDispatcherView(vh.clickTipLayout);
        } else {
            vh.clickTipLayout.setVisibility(View.GONE);
            vh.nativeAdContainer.clearDispatcherView();
        }

        ViewHolder holder = vh;
        // Impressions and both kinds of click are logged with the "stream" label, this page, the
        // ad source and the ad position id.
        adData.registerViewForInteraction(context, vh.nativeAdContainer, vh.containerLayout, new NativeAdData.AdInteractionListener() {
            @Override
            public void onAdShow() {
                Utils.logAdStat(adData.getAdSource(), "show", holder.containerLayout,
                        adData.getAdPosId(), page, "stream");
            }

            @Override
            public void onAdClicked(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", holder.containerLayout,
                        adData.getAdPosId(), page, "stream");
            }

            @Override
            public void onAdCreativeClick(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", holder.containerLayout, adData.getAdPosId(),
                        page, "stream");
            }
        });

        // 4. 绑定 MediaView，实际加载视频或图片的 View
        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            // Only video ads bind mediaView; image ads leave it hidden and unbound.
            adData.bindMediaView(vh.mediaView);
        }
    }


    /**
     * Unlike bindAdView, nothing is reused here: the container is emptied on every call, and the
     * video view is detached from any old parent before the deferred add.
     */
    public static void bindDrawAdView(Activity context, @NonNull ViewGroup container,
                                      DrawAdData adData, String page) {
        if (adData == null) {
            View emptyAdView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_draw_ad_empty, container, false);

            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // Removing the pending entry stops an earlier posted add from placing a video on top
            // of the empty layout.
            pendingDrawVideos.remove(container);
            container.addView(emptyAdView);
            return;
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        final View videoView = adData.getAdVideoView();
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        // Recording the view before posting lets a later bind for the same container overwrite it.
        // For example, binds A then B before the queue runs leave only B added, because A's
        // runnable finds B recorded and returns.
        pendingDrawVideos.put(container, videoView);
        container.post(() -> {
            // Also skips the add when something else attached the view during the wait.
            if (pendingDrawVideos.get(container) != videoView || videoView.getParent() != null) {
                return;
            }
            pendingDrawVideos.remove(container);
            container.addView(videoView);
        });
    }

    private static void handleCloseClick(Activity activity, ViewGroup container, int position,
                                         OnAdCloseListener adCloseListener) {
        // A null activity or container makes the click do nothing.
        if (activity == null || container == null) {
            return;
        }

        // VIP users, or users who chose not to be reminded today, close at once with no dialog.
        // Closing removes every view from the container and reports the position.
        if (WallpaperLoginUtils.getInstance().isVip() || TimeUtils.isToday(AppDepend.Ins.provideDataManager().getCloseNativeAdShowVipTime())) {
            container.removeAllViews();

            if (adCloseListener != null) {
                adCloseListener.onClose(position);
            }

            return;
        }

        dontShowToday = false;
        new AdCloseDialog.Builder(activity)
                .setMessage("会员可以免广告哦")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setCheckBox("今日不再提示", false, (checkBox, isChecked) -> {
                    dontShowToday = isChecked;
                })
                .setLeftButton("关闭", dialog -> {
                    if (dontShowToday) {
                        // Storing the time here makes the isToday check above skip the dialog on
                        // later closes the same day.
                        AppDepend.Ins.provideDataManager().setCloseNativeAdShowVipTime();
                    }
                    dialog.dismiss();
                    container.removeAllViews();

                    if (adCloseListener != null) {
                        adCloseListener.onClose(position);
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("去看看", dialog -> {
                    if (dontShowToday) {
                        AppDepend.Ins.provideDataManager().setCloseNativeAdShowVipTime();
                    }
                    // The ad stays in place when the user goes to the VIP page; only the left
                    // button removes it.
                    dialog.dismiss();

                    VipActivity.start(activity, "信息流广告关闭弹框");
                })
                .show();
    }

    /**
     * A null view is ignored. An unknown or null source hides the logo, so a reused view never
     * keeps a stale one.
     */
    public static void setAdLogo(ImageView logoView, EAdSource adSource) {
        if (logoView != null) {
            if (adSource == EAdSource.TENCENT) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_icon_ad_logo_gdt);
            } else if (adSource == EAdSource.BAIDU) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_icon_ad_logo_bd);
            } else if (adSource == EAdSource.TOUTIAO) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_icon_ad_logo_tt);
            } else if (adSource == EAdSource.KS) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_icon_ad_logo_ks);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
    }
}
