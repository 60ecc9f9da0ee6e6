/*
 * Exposes the IShare operations (SDK setup, OAuth, user info and sharing of text, images, emoji,
 * files, music, video, web pages and mini-program cards) by passing them to the Umeng social SDK
 * through UMShareAPI, ShareAction and PlatformConfig. Each share method rejects a null activity or
 * platform, runs checkSharePermission, builds the Umeng media object, then starts a ShareAction
 * whose callback is an adapter that maps SHARE_MEDIA back to ShareMedia. Exceptions from building
 * or starting a share reach the caller's ShareListener as ShareException code -1; other codes come
 * from checkSharePermission and shareImageToQQ. fileProviderAuthority is the one piece of shared
 * state: init sets it, and setQQZone and setWeixin read it, so init must come first. Emoji shared
 * to QQ skip the SDK and go out as a plain system send intent aimed at the QQ app.
 */
package com.soldaren.common.share;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.io.File;
import java.util.Map;

/**
 * 实现用友盟分享的实现，当然不需要外部直接引用
 *
 */
class UmengShareImpl implements IShare{
    /**
     * Null until init runs with a non-null context; for package "com.example.app" init stores
     * "com.example.app.ShareFileProvider", which setQQZone and setWeixin then register with the
     * SDK.
     */
    private String fileProviderAuthority = null;

    /**
     * 检查当前是否具有分享权限
     */
    private boolean checkSharePermission(Context context, ShareMedia shareMedia, ShareListener listener) {
        // Only QQ and QZONE are checked; every other platform falls through to true without
        // touching storage state or permissions.
        if (shareMedia == ShareMedia.QQ || shareMedia == ShareMedia.QZONE) {
            //QQ 和 QQ空间分享需要检查sd卡状态和读写存储权限
            if (!isExternalStorageMounted()) {
                if (listener != null) {
                    listener.onError(shareMedia, ShareException.create(-2, "sd卡不可用"));
                }
                return false;
            }
            // Both read and write must be granted; missing either one reports code -3. No
            // permission request is made here, so the caller has to obtain them beforehand.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.onError(shareMedia, ShareException.create(-3, "无存取权限"));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only or removed storage counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state != null && state.equals(Environment.MEDIA_MOUNTED);
    }

    private boolean hasIntentHandler(Context context, Intent intent) {
        if (intent == null)
            return false;
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT. With an
        // explicit component set on the intent, the query only answers whether that one activity
        // exists, i.e. whether the target app is installed.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    public void deleteOauth(final Activity activity, final ShareMedia shareMedia, final AuthListener authListener) {
        // A null activity or platform returns silently, so authListener gets no callback at all.
        if (activity == null || shareMedia == null) {
            return;
        }
        try {
            // toSocialMedia maps the platform by enum name. SDK exceptions are only printed, and
            // authListener is never notified of them.
            UMShareAPI.get(activity).deleteOauth(activity, toSocialMedia(shareMedia), wrapAuthListener(authListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doOauthVerify(final Activity activity, final ShareMedia shareMedia, final AuthListener authListener) {
        if (activity == null || shareMedia == null) {
            return;
        }
        try {
            UMShareAPI.get(activity).doOauthVerify(activity, toSocialMedia(shareMedia), wrapAuthListener(authListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPlatformInfo(Activity activity, final ShareMedia shareMedia, final AuthListener authListener, boolean needCheckAuthorize) {
        if (activity == null || shareMedia == null) {
            return;
        }
        try {
            // The config is replaced on every call, so each call's needCheckAuthorize applies to
            // the shared UMShareAPI instance.
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(needCheckAuthorize);
            UMShareAPI.get(activity).setShareConfig(config);
            // The callback's platform is mapped back through toShareMedia, so a SHARE_MEDIA with
            // no ShareMedia constant of the same name would throw inside the adapter.
            UMShareAPI.get(activity).getPlatformInfo(activity, toSocialMedia(shareMedia), wrapAuthListener(authListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        // Same as the four-argument form with null appKey, channel and pushSecret.
        init(context, null, null, null);
    }

    @Override
    public void init(Context context, String pushSecret) {
        // Keeps the pushSecret but passes null appKey and channel.
        init(context, null, null, pushSecret);
    }

    @Override
    public void init(Context context, String appKey, String channel, String pushSecret) {
        // UMConfigure is configured once per process; later calls skip it even with different
        // keys, but still refresh the share API and the provider authority.
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.init(context.getApplicationContext(), appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        }
        // Obtains the UMShareAPI instance now, so it already exists before any share or auth call.
        UMShareAPI.get(context);
        if (context != null) {
            // Derived from the host package name. A FileProvider with this exact authority has to
            // be declared for QQ and WeChat file sharing to resolve it.
            fileProviderAuthority = context.getPackageName() + ".ShareFileProvider";
        }
    }

    @Override
    public boolean isAuthorize(Activity activity, ShareMedia platform) {
        if (activity == null || platform == null) {
            return false;
        }
        try {
            // Any SDK failure is printed and reported as not authorized (false), just like null
            // arguments.
            return UMShareAPI.get(activity).isAuthorize(activity, toSocialMedia(platform));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        try {
            // Results from the platform apps' screens reach the SDK only through this forwarding,
            // so the host activity has to call it from its own onActivityResult for auth and share
            // callbacks to arrive.
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Unlike the other entry points, there is no null check or try block here; the call goes
        // straight to the SDK instance for this activity.
        UMShareAPI.get(activity).release();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Only toggles SDK logging; it has no effect on share or auth behaviour.
        UMConfigure.setLogEnabled(debugMode);
    }

    @Override
    public void setQQZone(String appId, String appKey) {
        // Only appKey is checked; a null appId is passed on unchanged.
        if (appKey == null) {
            return;
        }
        try {
            PlatformConfig.setQQZone(appId, appKey);
            // The file provider is registered only when init ran earlier; calling setQQZone before
            // init leaves it unset.
            if (fileProviderAuthority != null) {
                PlatformConfig.setQQFileProvider(fileProviderAuthority);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWeixin(String appId, String appKey) {
        // As with QQ, a null appKey skips the whole WeChat configuration, including the file
        // provider.
        if (appKey == null) {
            return;
        }
        try {
            PlatformConfig.setWeixin(appId, appKey);
            // Depends on init having set the authority first, just as in setQQZone.
            if (fileProviderAuthority != null) {
                PlatformConfig.setWXFileProvider(fileProviderAuthority);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareEmoji(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String emojiUrl, String filePath, int thumbResId) {
        if (activity == null || shareMedia == null) {
            return;
        }
        // On failure checkSharePermission has already sent onError, so returning here is the whole
        // failure path.
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }

        // QQ emoji are sent as an image file through a system intent; emojiUrl and thumbResId are
        // not used on this path, and no Umeng callback is involved.
        if (shareMedia == ShareMedia.QQ) {
            shareImageToQQ(activity, filePath, shareListener);
            return;
        }

        UMEmoji emoji;
        // A local file wins over the URL; the URL is used only when filePath does not point to an
        // existing file.
        if (Util.fileExists(filePath)) {
            emoji = new UMEmoji(activity, new File(filePath));
        } else {
            emoji = new UMEmoji(activity, emojiUrl);
        }
        // Resource ids are positive, so 0 or less means no thumbnail.
        if (thumbResId > 0) {
            emoji.setThumb(new UMImage(activity, thumbResId));
        }
        try {
            new ShareAction(activity).withMedia(emoji)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareEmoji(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String emojiUrl, String filePath, String thumbUrl) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }

        // Same QQ bypass as the resource-thumbnail overload; thumbUrl is ignored for QQ.
        if (shareMedia == ShareMedia.QQ) {
            shareImageToQQ(activity, filePath, shareListener);
            return;
        }

        UMEmoji emoji;
        if (Util.fileExists(filePath)) {
            emoji = new UMEmoji(activity, new File(filePath));
        } else {
            emoji = new UMEmoji(activity, emojiUrl);
        }
        // Unlike the resource overload, the thumbnail is always attached here, even when thumbUrl
        // is null.
        emoji.setThumb(new UMImage(activity, thumbUrl));
        try {
            new ShareAction(activity).withMedia(emoji)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareFile(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, File file, String userComment, String subject) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // A failure here is reported to shareListener through onError, as in the other share
        // methods.
        try {
            // Text and subject travel with the file; which of them a platform shows is decided by
            // the SDK and the target app.
            new ShareAction(activity).withFile(file).withText(userComment).withSubject(subject)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareImageBitmap(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, Bitmap bitmap) {
        // A null bitmap returns silently without calling the listener.
        if (activity == null || shareMedia == null || bitmap == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // The image is built outside the try block, so only failures while building or starting
        // the ShareAction are turned into onError.
        UMImage image = new UMImage(activity, bitmap);
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareImageFile(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String imagePath) {
        // A null path returns silently; a non-null path is wrapped as a File without checking that
        // it exists.
        if (activity == null || shareMedia == null || imagePath == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // Built outside the try, as in shareImageBitmap, so an exception from the constructor is
        // not reported to the listener.
        UMImage image = new UMImage(activity, new File(imagePath));
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareImageLocal(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, int imageResId, int thumbResId) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // imageResId is used as given with no range check, unlike thumbResId, which must be
        // positive to be used.
        UMImage image = new UMImage(activity, imageResId);
        if (thumbResId > 0) {
            UMImage thumb = new UMImage(activity, thumbResId);
            image.setThumb(thumb);
        }
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareImageUrl(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String url, int thumbResId) {
        if (activity == null || shareMedia == null || url == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // The URL is handed to the SDK as is, and the SDK is left to fetch it.
        UMImage image = new UMImage(activity, url);
        if (thumbResId > 0) {
            UMImage thumb = new UMImage(activity, thumbResId);
            image.setThumb(thumb);
        }
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareMusic(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String url, String title, int thumbResId, String description, String targetUrl) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            // Everything is built inside the try block, so a failure while constructing the music
            // object also reaches the listener as code -1.
            UMusic music = new UMusic(url);
            music.setTitle(title);
            if (thumbResId > 0) {
                music.setThumb(new UMImage(activity, thumbResId));
            }
            music.setDescription(description);
            // targetUrl is the page the shared card links to, kept apart from url, which is the
            // audio source.
            music.setmTargetUrl(targetUrl);

            new ShareAction(activity).withMedia(music)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareMusic(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String url, String title, String thumbUrl, String description, String targetUrl) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            UMusic music = new UMusic(url);
            music.setTitle(title);
            // The thumbnail is always set here, even when thumbUrl is null, unlike the resource
            // overload, which checks thumbResId.
            music.setThumb(new UMImage(activity, thumbUrl));
            music.setDescription(description);
            music.setmTargetUrl(targetUrl);
            new ShareAction(activity).withMedia(music)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareText(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String text) {
        // A null text returns silently with no callback.
        if (activity == null || shareMedia == null || text == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            // Sends text only, with no media attached.
            new ShareAction(activity).withText(text)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareTextAndImage(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String text, int imageResId, int thumbResId) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // Unlike shareImageLocal, the text goes out with the image in the same ShareAction.
        UMImage image = new UMImage(activity, imageResId);
        if (thumbResId > 0) {
            UMImage thumb = new UMImage(activity, thumbResId);
            image.setThumb(thumb);
        }
        try {
            new ShareAction(activity).withText(text)
                    .withMedia(image)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareVideo(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String url, int thumbResId, String title, String description) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            // The video is built inside the try block, so a bad url is reported through onError
            // rather than escaping.
            UMVideo video = new UMVideo(url);
            if (thumbResId > 0) {
                video.setThumb(new UMImage(activity, thumbResId));
            }
            video.setTitle(title);
            video.setDescription(description);
            new ShareAction(activity).withMedia(video)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareWeb(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String text, String webUrl, String title, int thumbResId, String description) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            // The web card carries title, description and optional thumbnail; text is added to the
            // ShareAction on its own.
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);
            if (thumbResId > 0) {
                web.setThumb(new UMImage(activity, thumbResId));
            }
            web.setDescription(description);
            new ShareAction(activity).withText(text)
                    .withMedia(web)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareWeb(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String text, String url, String title, String thumbUrl, String description) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        try {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            // Here a null thumbUrl leaves the card without a thumbnail, instead of building an
            // image from null.
            if (thumbUrl != null) {
                web.setThumb(new UMImage(activity, thumbUrl));
            }
            web.setDescription(description);
            new ShareAction(activity).withText(text)
                    .withMedia(web)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    @Override
    public void shareMinApp(Activity activity, final ShareMedia shareMedia, final ShareListener shareListener, String webpageUrl, String thumbImageUrl, int thumbResId, String title, String description, String path, String userName) {
        if (activity == null || shareMedia == null) {
            return;
        }
        if (!checkSharePermission(activity, shareMedia, shareListener)) {
            return;
        }
        // thumbImageUrl becomes the card thumbnail; when thumbResId is positive, that resource
        // becomes the thumbnail of the thumbnail image rather than replacing it.
        UMImage thumb = new UMImage(activity, thumbImageUrl);
        if (thumbResId > 0) {
            thumb.setThumb(new UMImage(activity, thumbResId));
        }
        // webpageUrl serves as the fallback page, while path and userName pick the mini-program
        // and its page.
        UMMin umMin = new UMMin(webpageUrl);
        umMin.setThumb(thumb);
        umMin.setTitle(title);
        umMin.setDescription(description);
        umMin.setPath(path);
        umMin.setUserName(userName);
        // As in shareFile, an exception here is reported to the listener through onError.
        try {
            new ShareAction(activity).withMedia(umMin)
                    .setPlatform(toSocialMedia(shareMedia))
                    .setCallback(wrapShareListener(shareListener))
                    .share();
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(shareMedia, ShareException.create(-1, e));
            }
        }
    }

    /**
     * Mapping works only because the two enums share constant names; for example ShareMedia.QQ
     * goes through the name "QQ".
     */
    private SHARE_MEDIA toSocialMedia(ShareMedia shareMedia) {
        return SHARE_MEDIA.convertToEmun(shareMedia.name());
    }

    private ShareMedia toShareMedia(SHARE_MEDIA socialMedia) {
        // Enum.valueOf throws IllegalArgumentException when no ShareMedia constant has the SDK
        // name, so callbacks for unmapped platforms would fail inside the adapter.
        return ShareMedia.valueOf(socialMedia.name());
    }

    /**
     * A fresh adapter per share; it keeps the caller's listener and allows it to be null by
     * checking before each callback.
     */
    private UMShareListener wrapShareListener(final ShareListener shareListener) {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onStart(toShareMedia(share_media));
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onResult(toShareMedia(share_media));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // SDK share errors always carry code -1, so callers cannot tell them apart from
                // local exceptions by code.
                if (shareListener != null) {
                    shareListener.onError(toShareMedia(share_media), ShareException.create(-1, throwable));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onCancel(toShareMedia(share_media));
                }
            }
        };
    }

    /**
     * Same adapter pattern for auth; unlike share errors, the SDK's integer action code is passed
     * through unchanged.
     */
    private UMAuthListener wrapAuthListener(final AuthListener authListener) {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (authListener != null) {
                    authListener.onStart(toShareMedia(share_media));
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (authListener != null) {
                    // The map holds whatever fields the SDK returns for the platform and action,
                    // and it is forwarded without copying or filtering.
                    authListener.onComplete(toShareMedia(share_media), i, map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (authListener != null) {
                    authListener.onError(toShareMedia(share_media), i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if (authListener != null) {
                    authListener.onCancel(toShareMedia(share_media), i);
                }
            }
        };
    }

    /**
     * Reports onStart itself, since no Umeng ShareAction runs on this path to call it.
     */
    private void shareImageToQQ(final Activity activity, String path, final ShareListener shareListener) {
        if (activity == null) {
            return;
        }
        if (shareListener != null) {
            shareListener.onStart(ShareMedia.QQ);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = null;
        try {
            // The string is parsed as given, so a plain file path becomes a Uri without a file
            // scheme.
            uri = Uri.parse(path);
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(ShareMedia.QQ, ShareException.create(-1, e));
            }
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The explicit component sends the intent straight to the QQ app's entry activity, with no
        // chooser.
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shareIntent.setComponent(comp);

        // If the QQ activity cannot be resolved, the caller gets code -4 instead of an
        // ActivityNotFoundException.
        if (hasIntentHandler(activity, shareIntent)) {
            try {
                activity.startActivity(shareIntent);
                if (shareListener != null) {
                    // onResult fires as soon as the QQ activity starts, not when the user finishes
                    // or cancels in QQ, so onCancel never comes from this path.
                    shareListener.onResult(ShareMedia.QQ);
                }
            } catch (Exception e) {
                if (shareListener != null) {
                    shareListener.onError(ShareMedia.QQ, ShareException.create(-1, e));
                }
            }
        } else {
            // Reached when the query finds no matching activity, typically because QQ is not
            // installed.
            if (shareListener != null) {
                shareListener.onError(ShareMedia.QQ, ShareException.create(-4, "没有安装手机QQ"));
            }
        }
    }
}
