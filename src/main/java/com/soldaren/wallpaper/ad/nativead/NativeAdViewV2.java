/*
 * Binds native feed ads and draw (full-screen video) ads into Android views. The draw path swaps
 * the ad's own video view into a parent through a posted add, and a tag on the parent acts as a
 * token so that only the most recent bind takes effect. The feed path inflates a layout, or reuses
 * one whose first child carries a cached holder of sub-views. It then chooses image or video
 * widgets by data type and ad source, fills the title, description and source logo, attaches the
 * view and registers it so clicks and shows are logged. Last, for video data, it binds the media
 * view. bindHolderAd does the same work on views found through a list ViewHolder, and collapses
 * the container when there is no ad.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.utils.Utils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.List;

public class NativeAdViewV2 {

    private static final String TAG = "NativeAdViewV2";

    /**
     * Feed entry point: uses the fill-line empty layout and the v3 ad layout, with the description
     * marquee padding turned off.
     */
    static void bindFillLineAd(Activity activity, @NonNull ViewGroup parent,
                               NativeAdData adData, AdSize adSize, String videoClientId, boolean transparent) {
        bindFillLineAdView(activity, parent, adData, adSize, R.layout.wallpaperdd_native_ad_fillline_empty,
                R.layout.wallpaperdd_native_ad_fillline_v3, false, videoClientId, transparent);
    }

    /**
     * Draw-ad binding: a null ad shows the empty layout, while any other ad shows that ad's own
     * video view, which may still be attached elsewhere when this is called.
     */
    public static void bindDrawAdView(Activity activity, @NonNull ViewGroup parent, DrawAdData adData,
                                      String videoClientId) {
        if (null == adData) {
            View view = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_draw_ad_empty, parent, false);
            // Clearing the token here means an add posted by an earlier bind sees a different tag
            // when it runs, returns early, and leaves the empty layout in place.
            parent.setTag(R.id.ad_video_fl, null);
            parent.removeAllViews();
            parent.addView(view);
        } else {
            parent.removeAllViews();
            final View view = adData.getAdVideoView();
            // The child view already had a parent, it must be removed first.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            // The add is posted to the parent's message queue instead of done in this call, so the
            // parent stays empty until the next UI-thread pass. Only the latest bound view is added,
            // and it is detached again right before the add, because addView throws for a view
            // that still has a parent.
            parent.setTag(R.id.ad_video_fl, view);
            parent.post(() -> {
                if (parent.getTag(R.id.ad_video_fl) != view) {
                    return;
                }
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                // Anything added to the parent between the post and this run is cleared, so the ad
                // view ends up as the only child.
                parent.removeAllViews();
                parent.addView(view);
            });
        }
    }

    /**
     * 填充相应的信息流广告到 parent
     * @param activity activity
     * @param parent 如果第一个子 view 带有 AdViewHolder 标记，则复用该广告 view，否则新建一个广告 view。
     */
    private static void bindFillLineAdView(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, AdSize winSize,
                                    int adNoShowLayoutId, int layoutId, boolean isMarquee, String videoClientId, boolean transparent) {
        // With no ad data, the no-show layout replaces whatever was in the parent, which also
        // drops any holder-tagged view; the next real bind will inflate a new one.
        if (adData == null) {
            View view = LayoutInflater.from(activity).inflate(adNoShowLayoutId, parent, false);
            parent.removeAllViews();
            parent.addView(view);
            return ;
        }

        View view = null;
        AdViewHolder viewHolder;
        if (parent.getChildCount() > 0) {
            view = parent.getChildAt(0);
        }

        // The first child is reused only when its tag is an AdViewHolder; any other child, or an
        // empty parent, leads to a fresh inflate.
        if (view == null || !(view.getTag() instanceof AdViewHolder)) {
            view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            viewHolder = new AdViewHolder();
            viewHolder.container = view.findViewById(R.id.mContainer);
            viewHolder.root = view.findViewById(R.id.root);
            viewHolder.mediaView = view.findViewById(R.id.gdt_media_view);
            viewHolder.logoView = view.findViewById(R.id.ad_logo_iv);
            viewHolder.imageView = view.findViewById(R.id.ad_image_iv);
            viewHolder.titleView = view.findViewById(R.id.ad_title_tv);
            viewHolder.descView = view.findViewById(R.id.ad_description_tv);
            viewHolder.videoContainer = view.findViewById(R.id.ad_video_fl);
            // The AQuery is bound to the inflated root, so later id() calls look up children of
            // this ad view.
            viewHolder.query = new AQuery(view);

            // 设置广告 View 的参数
            ViewGroup.LayoutParams params = viewHolder.mediaView.getLayoutParams();
            // The media view is sized to the given window size only when the view is inflated; a
            // reused view keeps the size it was given then.
            params.width = winSize.getWidth();
            params.height = winSize.getHeight();
            viewHolder.mediaView.setLayoutParams(params);

            view.setTag(viewHolder);
        } else {
            viewHolder = (AdViewHolder)view.getTag();
        }

        // 如果上下要保留部分空隙
        if (!transparent) {
            int pxPadding = (int)(DensityUtils.dp2px(10));
            viewHolder.root.setPadding(0, pxPadding, 0, pxPadding);
        }

        // Video data sets visibility for only two sources: TENCENT plays in the media view, and
        // TOUTIAO plays its own video view inside videoContainer. For any other source, the media
        // and video widgets keep their previous visibility.
        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            // 视屏广告
            if (viewHolder.imageView != null) {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            if (adData.getAdSource() == EAdSource.TENCENT) {
                if (viewHolder.videoContainer != null) {
                    viewHolder.videoContainer.setVisibility(View.GONE);
                    // Clearing the container releases any TOUTIAO video view left from a previous
                    // bind of this reused view.
                    viewHolder.videoContainer.removeAllViews();
                }
                if (viewHolder.mediaView != null) {
                    viewHolder.mediaView.setVisibility(View.VISIBLE);
                }
            } else if (adData.getAdSource() == EAdSource.TOUTIAO) {
                if (viewHolder.mediaView != null) {
                    viewHolder.mediaView.setVisibility(View.GONE);
                }
                if (viewHolder.videoContainer != null) {
                    viewHolder.videoContainer.setVisibility(View.VISIBLE);
                    viewHolder.videoContainer.removeAllViews();

                    final View videoView = adData.getAdVideoView();
                    // 在加广告前，必须先检测是否已经有了 parent，否则会 crash。
                    if (videoView != null && videoView.getParent() == null) {
                        // If the video view is still attached elsewhere it is skipped rather than
                        // moved, so the container stays empty for this bind.
                        viewHolder.videoContainer.addView(videoView);
                    }
                }
            }
        } else {
            // 图片广告
            if (viewHolder.mediaView != null) {
                viewHolder.mediaView.setVisibility(View.GONE);
            }
            if (viewHolder.videoContainer != null) {
                viewHolder.videoContainer.setVisibility(View.GONE);
                viewHolder.videoContainer.removeAllViews();
            }

            if (viewHolder.imageView != null) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }
            final List<String> urlList = adData.getImageUrlList();
            // Only the first image URL is shown; a null or empty list leaves the image view with
            // whatever it last displayed.
            if (urlList != null && urlList.size() > 0 && urlList.get(0) != null) {
                if (adData.getAdSource() == EAdSource.TENCENT) {
                    // AQuery arguments: memory cache off, file cache on, no target width, and the
                    // stub drawable as the fallback.
                    viewHolder.query.id(R.id.ad_image_iv).image(urlList.get(0), false, true,
                            0, R.drawable.wallpaperdd_ic_stub, new BitmapAjaxCallback() {
                                @Override
                                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                    // The bitmap is applied only if the image view is still
                                    // visible. A reused view that was switched to a video ad while
                                    // the download ran keeps its image hidden and untouched.
                                    if (iv.getVisibility() == View.VISIBLE) {
                                        iv.setImageBitmap(bm);
                                    }
                                }
                            });
                } else {
                    ImageLoaderUtils.displayListImage(urlList.get(0), viewHolder.imageView);
                }
            }
        }
        // 广告标题
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(adData.getTitle());
        }
        // 广告描述
        if (viewHolder.descView != null) {
            // Marquee padding repeats the description with nine spaces between copies until it
            // reaches 40 characters. For example, a 4-character description grows 4 → 17 → 30 →
            // 43, and stops at 43.
            StringBuilder text = new StringBuilder(adData.getDesc());
            if (isMarquee && !StringUtils.isEmpty(text.toString())) {
                while (text.length() < 40) {
                    text.append("         ");
                    text.append(adData.getDesc());
                }
            }
            viewHolder.descView.setText(text.toString());
            viewHolder.descView.setSelected(true); // 必须要加上这句话，字幕才可以滚动起来
        }
        // 广告来源
        setAdSourceLogo(viewHolder.logoView, adData.getAdSource());

        // 先将广告 view 填充到 parent 里面
        parent.removeAllViews();
        // The ad view is attached to the parent before registration, so the SDK registers views
        // that are already in the hierarchy.
        parent.addView(view);

        // A final copy is needed because view is reassigned above and so cannot be captured; the
        // listener callbacks also shadow the name view with their own parameter.
        final View adView = view;
        adData.registerViewForInteraction(activity, viewHolder.container, viewHolder.root, new NativeAdData.AdInteractionListener() {
            @Override
            public void onAdClicked(View view) {
                // Both click callbacks log the same "click" event with the outer ad view, so
                // creative clicks and plain clicks are not told apart in the stats.
                Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), videoClientId, "stream"); // 记录广告点击事件
            }

            @Override
            public void onAdCreativeClick(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), videoClientId, "stream"); // 记录广告点击事件
            }

            @Override
            public void onAdShow() {
                Utils.logAdStat(adData.getAdSource(), "show", adView, adData.getAdPosId(), videoClientId, "stream");
            }
        });// 注册广告

        // 如果 container 中多出了子 view，删除第二个子 view
        if (viewHolder.container != null && viewHolder.container.getChildCount() > 1) {
            viewHolder.container.removeViewAt(1);
        }
        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            // The media view is bound last, after the view is attached and registered; image ads
            // skip this step.
            adData.bindMediaView(viewHolder.mediaView);
        }
    }

    /**
     * 将信息流广告绑定到 ViewHolder，并设定 container 的显示与大小
     */
    static void bindHolderAd(Activity activity, ViewHolder viewHolder, NativeAdData adData,
                                     AdSize unusedWinSize, String videoClientId, boolean transparent) {
        if (adData == null) {
            // Collapsing the container instead of removing it keeps the list item's layout in
            // place while taking up no space.
            setAdViewVisible(viewHolder.getView(R.id.mContainer), false);
            return;
        } else {
            setAdViewVisible(viewHolder.getView(R.id.mContainer), true);
        }

        final NativeAdContainer container = viewHolder.getView(R.id.mContainer);
        // The container doubles as the view reported to the stats log, which matches the role of
        // the outer ad view in the fill-line path.
        final View adView = container;
        final RelativeLayout root = viewHolder.getView(R.id.root);
        final MediaView mediaView = viewHolder.getView(R.id.gdt_media_view);
        final ImageView logoView = viewHolder.getView(R.id.ad_logo_iv);
        final ImageView imageView = viewHolder.getView(R.id.ad_image_iv);
        final TextView titleView = viewHolder.getView(R.id.ad_title_tv);
        final TextView descView = viewHolder.getView(R.id.ad_description_tv);
        final FrameLayout videoContainer = viewHolder.getView(R.id.ad_video_fl);
        final AQuery query = new AQuery(container);

        // 如果上下要保留部分空隙
        if (!transparent) {
            int pxPadding = (int)(DensityUtils.dp2px(10));
            root.setPadding(0, pxPadding, 0, pxPadding);
        }

        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            // 视屏广告
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            if (adData.getAdSource() == EAdSource.TENCENT) {
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.GONE);
                    videoContainer.removeAllViews();
                }
                // Unlike the fill-line path, the media view is not null-checked, so this layout
                // must contain gdt_media_view.
                mediaView.setVisibility(View.VISIBLE);
            } else if (adData.getAdSource() == EAdSource.TOUTIAO) {
                mediaView.setVisibility(View.GONE);
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.removeAllViews();

                    final View videoView = adData.getAdVideoView();
                    // 在加广告前，必须先检测是否已经有了 parent，否则会 crash。
                    if (videoView != null && videoView.getParent() == null) {
                        videoContainer.addView(videoView);
                    }
                }
            }
        } else {
            // 图片广告
            mediaView.setVisibility(View.GONE);
            if (videoContainer != null) {
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
            }

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            final List<String> urlList = adData.getImageUrlList();
            if (urlList != null && urlList.size() > 0 && urlList.get(0) != null) {
                if (adData.getAdSource() == EAdSource.TENCENT) {
                    query.id(R.id.ad_image_iv).image(urlList.get(0), false, true,
                            0, R.drawable.wallpaperdd_ic_stub, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            if (iv.getVisibility() == View.VISIBLE) {
                                iv.setImageBitmap(bm);
                            }
                        }
                    });
                } else {
                    ImageLoaderUtils.displayListImage(urlList.get(0), imageView);
                }
            }
        }
        // 广告标题
        if (titleView != null) {
            titleView.setText(adData.getTitle());
        }
        // 广告描述
        if (descView != null) {
            // Plain text only: without setSelected(true) the description does not scroll as a
            // marquee here.
            descView.setText(adData.getDesc());
        }
        // 广告来源
        setAdSourceLogo(logoView, adData.getAdSource());

        adData.registerViewForInteraction(activity, container, root, new NativeAdData.AdInteractionListener() {
            @Override
            public void onAdClicked(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), videoClientId, "stream"); // 记录广告点击事件
            }

            @Override
            public void onAdCreativeClick(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), videoClientId, "stream"); // 记录广告点击事件
            }

            @Override
            public void onAdShow() {
                Utils.logAdStat(adData.getAdSource(), "show", adView, adData.getAdPosId(), videoClientId, "stream");
            }
        });// 注册广告

        // 如果 container 中多出了子 view，删除第二个子 view
        if (container != null && container.getChildCount() > 1) {
            container.removeViewAt(1);
        }
        if (adData.getAdDataType() == EAdDataType.VIDEO) {
            adData.bindMediaView(mediaView);
        }
    }

    /**
     * Visible restores full width and wrapped height, while hidden sets GONE with a zero size, so
     * a recycled container that held no ad takes no space.
     */
    private static void setAdViewVisible(View view, boolean flag) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (flag) {
                view.setVisibility(View.VISIBLE);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Picks the logo drawable for TENCENT, BAIDU and TOUTIAO; any other source, including null,
     * hides the logo. A null logoView is ignored.
     */
    static void setAdSourceLogo(ImageView logoView, EAdSource adSource) {
        if (logoView != null) {
            if (adSource == EAdSource.TENCENT) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_gdt_logo);
            } else if (adSource == EAdSource.BAIDU) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_baidu_logo);
            } else if (adSource == EAdSource.TOUTIAO) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_tt_logo);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sub-view cache stored as the tag of an inflated fill-line view; its presence is what lets
     * bindFillLineAdView reuse that view instead of inflating again.
     */
    private static class AdViewHolder {
        NativeAdContainer container;
        RelativeLayout root;
        MediaView mediaView;
        ImageView logoView;
        ImageView imageView;
        TextView titleView;
        TextView descView;
        FrameLayout videoContainer;
        AQuery query;
    }
}
