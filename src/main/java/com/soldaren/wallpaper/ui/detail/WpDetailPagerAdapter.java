/*
 * Drives a paged wallpaper detail view: it maps adapter positions onto a data list and inserts
 * draw-ad pages between them when a WallpaperDrawAd exists, which happens only if the
 * constructor's flag is true. Binding only preloads a page. The pager's callbacks then call
 * pageSelect and pageRelease, which attach click listeners, start a video on one shared player, or
 * fill an ad container. pageSelect records currentHolder and currentPosition, which
 * reloadCurrentPage reuses, and videoView marks the page that holds playback. Registered as a
 * lifecycle observer, the adapter pauses, resumes and tears down with its host.
 */
package com.soldaren.wallpaper.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.ad.AbsFeedAd;
import com.soldaren.wallpaper.ad.AbsListAd;
import com.soldaren.wallpaper.ad.drawad.WallpaperDrawAd;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.holder.AdViewHolder;
import com.soldaren.wallpaper.ui.detail.holder.ImageViewHolder;
import com.soldaren.wallpaper.ui.detail.holder.VideoViewHolder;
import com.soldaren.wallpaper.ui.detail.view.imageview.DImageView;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.AliVideoView;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.DVideoView;
import com.soldaren.wallpaper.view.videoplayer.IVideoPlayer;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.SystemVideoView;

public class WpDetailPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LifecycleObserver {
  private static final String TAG = WpDetailPagerAdapter.class.getSimpleName();
  private static final int VIEW_TYPE_IMAGE = 1;
  private static final int VIEW_TYPE_VIDEO = 2;
  private static final int VIEW_TYPE_AD = 3;
  private Context context;
  private MelnodexList<BaseData> dataList;
  /**
   * One player instance is created lazily by pageSelect and reused by every video page until
   * destroy releases it.
   */
  private IVideoPlayer videoPlayer;
  /**
   * The video page selected most recently. stopVideo clears it before each new selection, so at
   * most one page plays.
   */
  private DVideoView videoView;

  private int currentPosition = 0;
  private RecyclerView.ViewHolder currentHolder;

  private DImageView.OnImageLoadListener imageLoadListener;
  private DVideoView.OnVideoPlayListener videoPlayListener;
  private OnSingleClickListener singleClickListener;

  /**
   * Stays null when ads are off, and then every position maps one-to-one onto the data list.
   */
  private WallpaperDrawAd drawAd;

  /**
   * Passed to each new ImageViewHolder. The constructor argument of the same name only decides ad
   * setup; this field changes only through setFitScale.
   */
  private boolean fitScale = true;

  public WpDetailPagerAdapter(Activity act, MelnodexList<BaseData> list, boolean fitScale) {
    context = act;
    dataList = list;
    this.initDrawAd(fitScale);
  }

  /**
   * Returns null for ad slots or a missing list. Otherwise it subtracts the ads placed before the
   * position: if one ad comes before adapter position 5, the data index is 4. The trailing 1
   * matches every other ad call in this class.
   */
  private BaseData getDataAt(int position) {
    if (dataList == null) return null;
    int actualPos = position;
    if (drawAd != null) {
      if (isAdPos(position)) {
        return null;
      } else {
        actualPos = position - drawAd.frontAdNum(position, 1);
      }
    }

    return dataList.getListData(actualPos);
  }

  /**
   * The server setting "video_player" defaults to the Ali player name, and a case-insensitive
   * match picks AliVideoView; any other value gets SystemVideoView. Both are built on the
   * application context rather than the Activity.
   */
  private IVideoPlayer createVideoPlayer() {
    String serverVideoPlayer = ServerConfig.getString("video_player",
        GlobalData.VideoPlayer.Ali.getPlayer());
    DDLog.d(TAG, "video_player == " + serverVideoPlayer);
    if (StringUtils.equalsIgnoreCase(GlobalData.VideoPlayer.Ali.getPlayer(),
        serverVideoPlayer)) {
      return new AliVideoView(context.getApplicationContext());
    } else {
      return new SystemVideoView(context.getApplicationContext());
    }
  }

  /**
   * Ads are created and their first load started only in full-screen mode, so pages shown with the
   * flag false never contain ads.
   */
  private void initDrawAd(boolean isFullScreen) {
    if (!isFullScreen) return;
    drawAd = new WallpaperDrawAd("壁纸详情页面");
    drawAd.preloadAd();
  }

  private void onImageClick(View v) {
    if (singleClickListener != null) {
      singleClickListener.onClick();
    }

  }

  private void onVideoClick(View v) {
    if (singleClickListener != null) {
      singleClickListener.onClick();
    }
  }

  /**
   * Loads content only and starts no playback. The false flag for images is the non-reload path;
   * reloadCurrentPage passes true. Ad holders preload without data.
   */
  private void preloadPage(RecyclerView.ViewHolder holder, int position) {
    DDLog.d(TAG, "pagePreload: position = " + position);
    if (holder instanceof ImageViewHolder) {
      ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
      imageViewHolder.preload(getDataAt(position), false, imageLoadListener);
    } else if (holder instanceof VideoViewHolder) {
      VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
      videoViewHolder.preload(getDataAt(position));
    } else if (holder instanceof AdViewHolder) {
      AdViewHolder adViewHolder = (AdViewHolder) holder;
      adViewHolder.preload();
    }
  }

  /**
   * Stops the page's view only; the shared player is kept for the next video page.
   */
  private void stopVideo() {
    if (videoView != null) {
      videoView.stop();
      videoView = null;
    }
  }

  /**
   * Runs on the host's ON_DESTROY. Once dataList is null, getItemCount returns 0 and getDataAt
   * returns null, so late callbacks find nothing to bind.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void destroy() {
    dataList = null;
    context = null;

    currentHolder = null;
    currentPosition = 0;
    imageLoadListener = null;
    videoPlayListener = null;
    singleClickListener = null;

    stopVideo();

    if (videoPlayer != null) {
      videoPlayer.release();
      videoPlayer = null;
    }

    if (drawAd != null) {
      drawAd.onDestroy();
      drawAd = null;
    }
  }

  /**
   * @param position 广告中的位置
   * @return 该位置之前有几个广告
   */
  public int frontAdNum(int position) {
    // Position here counts ad pages too; without ads there is nothing in front, so 0.
    if (drawAd != null) {
      return drawAd.frontAdNum(position, 1);
    } else {
      return 0;
    }

  }

  /**
   * @param position 列表中的位置
   * @return 该位置之前有几个广告
   */
  public int frontAdNumForListPos(int position) {
    // Same count as frontAdNum, but it takes a data-list index instead of an adapter position.
    if (drawAd != null) {
      return drawAd.frontAdNumForListPos(position, 1);
    } else {
      return 0;
    }
  }

  @Override
  public int getItemCount() {
    if (dataList == null) return 0;
    if (drawAd == null) {
      return dataList.getListSize();
    } else {
      // Ad pages are added to the item count. With 10 items and getAdCount returning 2, the pager
      // has 12 pages.
      return dataList.getListSize() + drawAd.getAdCount(dataList.getListSize(), 1);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Ads must be checked first because getDataAt returns null at ad slots. Unknown data types
    // yield 0, which onCreateViewHolder does not match.
    if (isAdPos(position)) {
      return VIEW_TYPE_AD;
    }
    BaseData data = getDataAt(position);
    if (data instanceof WallpaperData) {
      return VIEW_TYPE_IMAGE;
    } else if (data instanceof VideoData) {
      return VIEW_TYPE_VIDEO;
    } else {
      return 0;
    }
  }

  /**
   * @param position 广告中的位置
   * @return 是广告还是普通数据
   */
  public boolean isAdPos(int position) {
    return drawAd != null && drawAd.isAdPos(position, 1);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Playback and ad filling wait for pageSelect, so off-screen pages that are bound ahead only
    // preload.
    this.preloadPage(holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    DDLog.d(TAG, "onCreateViewHolder: viewType = " + viewType);
    if (viewType == VIEW_TYPE_IMAGE) {
      return ImageViewHolder.create(context, parent, fitScale);
    } else if (viewType == VIEW_TYPE_VIDEO) {
      return VideoViewHolder.create(context, parent);
    } else if (viewType == VIEW_TYPE_AD) {
      return AdViewHolder.create(context, parent);
    }

    return null;
  }

  public void pageRelease(View view, int position) {
    if (view == null) {
      return;
    }
    // Expects the page's root view tag to hold its ViewHolder; a missing view or tag makes this a
    // no-op.
    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
    if (holder == null) {
      return;
    }
    if (holder instanceof ImageViewHolder) {
      ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
      imageViewHolder.release();
    } else if (holder instanceof VideoViewHolder) {
      VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
      videoViewHolder.release();
    } else if (holder instanceof AdViewHolder) {
      AdViewHolder adViewHolder = (AdViewHolder) holder;
      adViewHolder.release();
    }
  }

  /**
   * 选择某一页
   */
  public void pageSelect(View view, int position) {
    DDLog.d(TAG, "pageSelect: position = " + position);
    if (view == null) {
      return;
    }
    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
    if (holder == null) {
      return;
    }

    // Stored before the type checks so that reloadCurrentPage can redo this page whatever its
    // type.
    currentHolder = holder;
    currentPosition = position;

    // The previous page's video stops before the new page is handled, even when the new page is an
    // image or ad.
    stopVideo();

    if (holder instanceof ImageViewHolder) {
      ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
      DImageView imageView = imageViewHolder.mImageView;
      if (imageView == null) return;
      imageView.setOnSingleClickListener(this::onImageClick);
    } else if (holder instanceof VideoViewHolder) {
      VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
      DVideoView playerView = videoViewHolder.mVideoView;
      if (playerView == null) return;

      // Set before the data check, so pause, resume and playVideo reach this view even when its
      // item is not a VideoData.
      videoView = playerView;
      videoView.setOnClickListener(this::onVideoClick);

      BaseData data = getDataAt(position);
      if (!(data instanceof VideoData)) {
        return;
      }

      if (videoPlayer == null) {
        videoPlayer = createVideoPlayer();
      }

      // The same player moves from page to page, and the listener given via setOnVideoPlayListener
      // is reattached each time.
      playerView.setVideoPlayer(videoPlayer);
      playerView.setOnVideoPlayListener(videoPlayListener);
      playerView.loadVideo((VideoData) data);
    } else if (holder instanceof AdViewHolder) {
      AdViewHolder adViewHolder = (AdViewHolder) holder;
      FrameLayout container = adViewHolder.mContainer;
      if (drawAd != null && container != null) {
        // The context is the Activity handed to the constructor; the ad is placed using the
        // adapter position.
        drawAd.convert((Activity) context, container, position);
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void pause() {
    if (videoView != null) {
      videoView.onPause();
    }
  }

  /**
   * Does nothing until a video page has been selected.
   */
  public void playVideo() {
    if (videoView != null) {
      videoView.play();
    }
  }

  /**
   * Image pages preload again with the reload flag true, and video pages rerun pageSelect, which
   * stops and reloads the video. Ad pages are left as they are.
   */
  public void reloadCurrentPage() {
    if (currentHolder instanceof ImageViewHolder) {
      ((ImageViewHolder) currentHolder).preload(getDataAt(currentPosition), true, imageLoadListener);
    } else if(currentHolder instanceof VideoViewHolder) {
      pageSelect(currentHolder.itemView, currentPosition);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void resume() {
    if (videoView != null) {
      videoView.onResume();
    }

    if (drawAd != null) {
      drawAd.onResume();
    }
  }

  public void setFitScale(boolean fitScale) {
    this.fitScale = fitScale;
  }

  public void setOnImageLoadListener(DImageView.OnImageLoadListener listener) {
    imageLoadListener = listener;
  }

  public void setOnSingleClickListener(OnSingleClickListener listener) {
    singleClickListener = listener;
  }

  public void setOnVideoPlayListener(DVideoView.OnVideoPlayListener listener) {
    videoPlayListener = listener;
  }

  public interface OnSingleClickListener {
    void onClick();
  }
}
