package com.soldaren.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Sharing and third-party sign-in, as used through ShareHelper. Results come back through the
 * given listener (which may be null).
 */
public interface IShare {
    void init(Context context);

    void init(Context context, String pushSecret);

    void init(Context context, String appKey, String channel, String pushSecret);

    void setDebugMode(boolean debugMode);

    void setWeixin(String appId, String appKey);

    void setQQZone(String appId, String appKey);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    boolean isAuthorize(Activity activity, ShareMedia platform);

    void deleteOauth(Activity activity, ShareMedia shareMedia, AuthListener authListener);

    void doOauthVerify(Activity activity, ShareMedia shareMedia, AuthListener authListener);

    void getPlatformInfo(Activity activity, ShareMedia shareMedia, AuthListener authListener, boolean needCheckAuthorize);

    void shareText(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text);

    void shareImageLocal(Activity activity, ShareMedia shareMedia, ShareListener shareListener, int imageResId, int thumbResId);

    void shareImageFile(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String imagePath);

    void shareImageBitmap(Activity activity, ShareMedia shareMedia, ShareListener shareListener, Bitmap bitmap);

    void shareImageUrl(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String url, int thumbResId);

    void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String emojiUrl, String filePath, String thumbUrl);

    void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String emojiUrl, String filePath, int thumbResId);

    void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text, String url, String title, String thumbUrl, String description);

    void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text, String webUrl, String title, int thumbResId, String description);

    void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String url, String title, String thumbUrl, String description, String targetUrl);

    void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String url, String title, int thumbResId, String description, String targetUrl);

    void shareVideo(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String url, int thumbResId, String title, String description);

    void shareFile(Activity activity, ShareMedia shareMedia, ShareListener shareListener, File file, String userComment, String subject);

    void shareMinApp(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String webpageUrl, String thumbImageUrl, int thumbResId, String title, String description, String path, String userName);

    void shareTextAndImage(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text, int imageResId, int thumbResId);
}
