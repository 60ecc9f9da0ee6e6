package com.melnodex.componentbase.slidevideo.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;

import java.io.File;

/**
 * What the photo-to-video (slide) module needs from the host app: folders, image loading, the
 * video SDK, reward ads, music picking and what to do with a finished video.
 */
public interface ISlideVideoConfig {
    /** Folder for videos being recorded. */
    String getSlideRecordDir();

    /** Folder for the user's finished slide videos. */
    String getUserSlideDir();

    /** Prepares the video SDK; false if it can't be used. */
    boolean initLanSongSDK();

    void displayImage(String url, ImageView imageView);

    /** The cached file of an image URL, or null. */
    File findImageInCache(String url);

    /** Loads an image on the calling thread (not the main thread); null on failure. */
    Bitmap loadImageSync(String url);

    boolean isShowSlideVideoAd();

    /** Shows a reward ad if one is due; true when an ad is being shown. */
    boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener);

    /** Opens the music picker, whose result comes back with requestCode. */
    void startSlideSelectMusicActivity(Activity activity, int requestCode);

    /** File name for a new video made from the named source, its id and the music. */
    String generateSlideVideoName(String fromName, int fromId, String music);

    /** A video was recorded to path, with its cover image and duration. */
    void onVideoRecordComplete(Activity activity, String path, String coverPath, int duration);
}
