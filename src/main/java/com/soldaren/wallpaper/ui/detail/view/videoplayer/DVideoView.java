/*
 * Shows a video wallpaper preview made of a thumbnail ImageView, a loading indicator with animated
 * text, and the view of an injected IVideoPlayer placed beneath both. setVideoPlayer must come
 * before loadVideo, which picks the source (a remote url, a local file, or an original url looked
 * up asynchronously) and logs a view. playListener relays player events back, hiding the thumbnail
 * and loader once frames render. currentDataId makes late original-url answers for an earlier item
 * be ignored. stop detaches and drops the player, and onDestroy additionally releases it.
 */
package com.soldaren.wallpaper.ui.detail.view.videoplayer;

import com.soldaren.wallpaper.view.videoplayer.IVideoPlayer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.jumpingbeans.JumpingBeans;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageCacheUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class DVideoView extends RelativeLayout {
  private static final String TAG = DVideoView.class.getSimpleName();
  private Context context;
  private ImageView imageView;
  private View loadingView;
  private TextView loadingText;
  private IVideoPlayer videoPlayer;
  private OnVideoPlayListener listener;
  /**
   * Sent along with play-failure reports.
   */
  private int listId;
  private JumpingBeans jumpingBeans;
  /**
   * Static, so all instances share one options object, built lazily on first use.
   */
  private static RequestOptions requestOptions;
  private VideoData videoData;
  /**
   * Id of the most recent loadVideo call; compared against asynchronous callbacks in
   * loadVideoIfCurrent.
   */
  private int currentDataId = 0;

  private final IVideoPlayer.OnVideoPlayListener playListener = new IVideoPlayer.OnVideoPlayListener() {
    @Override
    public boolean canPlay() {
      // With no outer listener, playback is always allowed.
      return listener == null || listener.canPlay();
    }

    @Override
    public void onError(String error) {
      // Failures are reported only for server items with a positive id.
      if (videoData != null && videoData.getDataid() > 0) {
        UmengEvent.logVideoPlay("error");
        UmengEvent.logVideoPlayFailed(videoData.getDataid(), error);
        AppDepend.Ins.provideDataManager().logVideoPlayFailed(videoData.getDataid(), listId, error).enqueue(null);
      }
    }

    @Override
    public void onLoadingBegin() {
      setLoadingVisible(true);
    }

    @Override
    public void onLoadingEnd() {
      setLoadingVisible(false);
    }

    @Override
    public void onPrepared() {
      if (listener != null) {
        listener.onPrepared();
      }
    }

    @Override
    public void onVideoPlay() {
      // The first rendered frame hides both the thumbnail and the loader.
      hideLoading();
      if (listener != null) {
        listener.onVideoPlay();
      }
    }
  };

  public DVideoView(Context context) {
    this(context, null);
  }

  public DVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initViews();
  }

  /**
   * The image is added first and the loader on top of it; setVideoPlayer later inserts the player
   * view at index 0 so it sits beneath both.
   */
  private void initViews() {
    imageView = new ImageView(context);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    imageView.setBackgroundColor(Color.TRANSPARENT);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(imageView, layoutParams);

    loadingView = View.inflate(context, R.layout.wallpaperdd_video_wnd_loading, null);
    loadingText = loadingView.findViewById(R.id.loading_tv);
    LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    addView(loadingView, loadingLayoutParams);
  }

  public void loadVideo(final VideoData listVideoData) {
    // Returns without effect until setVideoPlayer has supplied a player.
    if (listVideoData == null || videoPlayer == null) {
      return;
    }
    showLoading();
    videoData = listVideoData;
    currentDataId = videoData.getDataid();
    // Derives a local path from the url when none is set, so the file-exists check below has
    // something to test.
    if (StringUtils.isEmpty(videoData.path)) {
      videoData.path = CommonUtils.getVideoStoragePath(videoData.url);
    }
    // Negative ids always stream from url without checking for a local file, and skip the view
    // logging below.
    if (videoData.getDataid() < 0) {
      videoPlayer.loadVideo(videoData.url, videoData);
    } else if (FileUtils.fileExists(videoData.path)) {
      videoPlayer.loadVideo(videoData.path, videoData);
    } else {
      // locked original videos of other users play the plain url; unlocked or own ones fetch the original url
      if (!listVideoData.original ||
          !OriginManager.getInstance().isUnLocked(listVideoData.getDataid()) &&
          !(listVideoData.suid > 0 && listVideoData.suid == WallpaperLoginUtils.getInstance().getUserId())) {
        // Because && binds tighter than ||, this runs when the item is not original, or when it is
        // original but neither unlocked nor uploaded by the logged-in user.
        videoPlayer.loadVideo(videoData.url, videoData);
      } else {
        // The lookup answers asynchronously. If B (id 7) was loaded after A (id 5), A's answer
        // carries 5, does not match currentDataId 7 and is dropped.
        OriginManager.getInstance().checkOriginalUrl(listVideoData, true, (dataId, url) -> {
          loadVideoIfCurrent(dataId, url);
        });
      }
    }
    // A view and a start event are logged only for server items with a positive id.
    if (videoData != null && videoData.getDataid() > 0) {
      AppDepend.Ins.provideDataManager().logVideoWPView(videoData.getDataid(), 1001, videoData.suid)
          .enqueue(null);
      UmengEvent.logVideoPlay("start");
    }
  }

  private void loadVideoIfCurrent(int dataId, String url) {
    if (videoPlayer != null && currentDataId == dataId) {
      videoPlayer.loadVideo(url, videoData);
    }
  }

  /**
   * One loading drawable serves as placeholder, error and fallback image.
   */
  private RequestOptions getImageRequestOptions() {
    if (requestOptions == null) {
      Drawable d = App.getLoadingDetailDrawable();
      requestOptions = new RequestOptions().error(d).fallback(d).placeholder(d);
    }
    return requestOptions;
  }

  private void showLoading() {
    if (imageView != null) {
      imageView.setVisibility(View.VISIBLE);
    }
    setLoadingVisible(true);
  }

  private void hideLoading() {
    if (imageView != null) {
      imageView.setVisibility(View.GONE);
    }
    setLoadingVisible(false);
  }

  /**
   * Always stops a running animation first, so repeated calls never stack two animations on the
   * same text. A new wave then covers the whole text with a 1000 ms loop.
   */
  private void setLoadingVisible(boolean visible) {
    if (loadingView != null && loadingText != null) {
      if (jumpingBeans != null) {
        jumpingBeans.stopJumping();
        jumpingBeans = null;
      }
      if (visible) {
        loadingView.setVisibility(View.VISIBLE);
        jumpingBeans = JumpingBeans.with(loadingText)
            .makeTextJump(0, loadingText.getText().length())
            .setIsWave(true)
            .setLoopDuration(1000)
            .build();
      } else {
        loadingView.setVisibility(View.GONE);
      }
    }
  }

  public void onPause() {
    if (videoPlayer != null) {
      videoPlayer.onPause();
    }
  }

  public void onResume() {
    if (videoPlayer != null) {
      videoPlayer.onResume();
    }
  }

  /**
   * 页面销毁时调用：停止、移除并释放播放器
   */
  public void onDestroy() {
    // The player is captured before stop() nulls the field; without the local copy release() could
    // never run.
    IVideoPlayer player = videoPlayer;
    stop();
    if (player != null) {
      player.release();
    }
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // When the view is hidden, the thumbnail and loader come back, so a re-shown view stays in the
    // loading state until the player reports play again.
    if (visibility != VISIBLE) {
      showLoading();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    // Restarts the jumping animation on every focus change, whether or not the loader is visible.
    super.onWindowFocusChanged(hasWindowFocus);
    if (loadingText != null) {
      if (jumpingBeans != null) {
        jumpingBeans.stopJumping();
      }
      jumpingBeans = JumpingBeans.with(loadingText)
              .makeTextJump(0, loadingText.getText().length())
              .setIsWave(true)
              .setLoopDuration(1000)
              .build();
    }
  }

  /**
   * Shows the thumbnail and hides the loader, the idle state used before loadVideo.
   */
  public void onlyImageView() {
    if (imageView != null) {
      imageView.setVisibility(View.VISIBLE);
    }
    setLoadingVisible(false);
  }

  public void play() {
    if (videoPlayer != null) {
      videoPlayer.start();
    }
  }

  /**
   * Prefers a drawable already in the image cache and clears any pending Glide request so it
   * cannot overwrite that drawable; otherwise Glide loads thumb_url.
   */
  public void preloadVideo(VideoData listVideoData) {
    if (listVideoData == null || imageView == null) {
      return;
    }
    Drawable drawable = ImageCacheUtils.loadCacheDrawable(listVideoData.thumb_url);
    if (drawable != null) {
      GlideImageLoader.clear(context, imageView);
      imageView.setImageDrawable(drawable);
    } else {
      GlideImageLoader.bindImage(context, listVideoData.thumb_url, imageView, getImageRequestOptions());
    }
    onlyImageView();
  }

  public void setListId(int listId) {
    this.listId = listId;
  }

  public void setOnVideoPlayListener(OnVideoPlayListener listener) {
    this.listener = listener;
  }

  /**
   * The relay listener is attached before the player view is inserted at index 0 under the
   * thumbnail and loader.
   */
  public void setVideoPlayer(IVideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
    if (this.videoPlayer != null) {
      this.videoPlayer.setOnVideoPlayListener(playListener);
      LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      addView(this.videoPlayer.getVideoView(), 0, videoLayoutParams);
    }
  }

  /**
   * Clears the outer listener and detaches the player view. After this, loadVideo and play do
   * nothing until setVideoPlayer is called again; the player is released only by onDestroy.
   */
  public void stop() {
    listener = null;
    if (videoPlayer != null) {
      videoPlayer.stop();
      videoPlayer.setOnVideoPlayListener(null);

      View view = videoPlayer.getVideoView();
      if (view != null) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
          parent.removeView(view);
        }
      }
      videoPlayer = null;
    }
    if (jumpingBeans != null) {
      jumpingBeans.stopJumping();
      jumpingBeans = null;
    }
  }

  /**
   * canPlay is checked before each automatic start and each resume, and can hold playback back.
   */
  public interface OnVideoPlayListener {
    boolean canPlay();

    void onPrepared();

    void onVideoPlay();
  }
}
