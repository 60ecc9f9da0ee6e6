/*
 * Exposes sharing and authorization operations as static methods that each forward their arguments
 * unchanged to one shared IShare instance. getImpl creates that instance on first use and keeps it
 * in a static field. Every caller therefore goes through the same object and any state it holds,
 * such as settings passed to init, setDebugMode, setWeixin or setQQZone. Nothing here validates
 * arguments or catches errors, so behavior on null or bad input is whatever the implementation
 * does.
 */
package com.soldaren.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

public class ShareHelper {
    /**
     * Set by getImpl and never reset or replaced in this class.
     */
    private static IShare impl;

    private static IShare getImpl(){
        // The first call of any forwarding method creates UmengShareImpl, and later calls reuse
        // the same object.
        if (impl == null){
            impl = new UmengShareImpl();
        }

        return impl;
    }

    //--------转发到IShare的实现--------------------------------
    public static void init(Context context){
        getImpl().init(context);
    }

    public static void init(Context context, String wxAppKey){
        // Same as the single-argument init, but also passes the wxAppKey string through unchanged.
        getImpl().init(context, wxAppKey);
    }

    public static void setDebugMode(boolean isDebug){
        getImpl().setDebugMode(isDebug);
    }

    public static void setWeixin(String appId, String appSecret){
        getImpl().setWeixin(appId, appSecret);
    }

    public static void setQQZone(String appId, String appSecret){
        getImpl().setQQZone(appId, appSecret);
    }

    public static void onDestroy(Activity activity){
        getImpl().onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Forwards the activity result unchanged; this class neither filters by requestCode nor
        // checks resultCode.
        getImpl().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void getPlatformInfo(Activity activity, ShareMedia platform, AuthListener authListener, boolean isDeleteOauth){
        // isDeleteOauth is passed through without being interpreted here.
        getImpl().getPlatformInfo(activity, platform, authListener, isDeleteOauth);
    }

    public static boolean isAuthorize(Activity activity, ShareMedia platform){
        // The only forwarding method that returns a value; the boolean comes straight from the
        // implementation.
        return getImpl().isAuthorize(activity, platform);
    }

    public static void deleteOauth(Activity activity, ShareMedia share_media, AuthListener authListener){
        getImpl().deleteOauth(activity, share_media, authListener);
    }

    public static void doOauthVerify(Activity activity, ShareMedia platform, AuthListener authListener){
        getImpl().doOauthVerify(activity, platform, authListener);
    }

    public static void shareText(Activity activity, ShareMedia platfrom, ShareListener listener, String text){
        getImpl().shareText(activity, platfrom, listener, text);
    }

    public static void shareImageLocal(Activity activity, ShareMedia platfrom, ShareListener listener, int resId, int compressSize){
        // resId and compressSize are both ints passed positionally; this class sets no unit or
        // range for compressSize.
        getImpl().shareImageLocal(activity, platfrom, listener, resId, compressSize);
    }

    public static void shareImageFile(Activity activity,  ShareMedia platform, ShareListener listener, String file){
        getImpl().shareImageFile(activity, platform,listener, file);
    }

    public static void shareImageBitmap(Activity activity, ShareMedia platform, ShareListener listener, Bitmap bitmap){
        getImpl().shareImageBitmap(activity, platform, listener, bitmap);
    }

    public static void shareImageUrl(Activity activity, ShareMedia platform, ShareListener listener, String url,
                               int compressSize){
        getImpl().shareImageUrl(activity, platform, listener, url, compressSize);
    }

    public static void shareEmoji(Activity activity, ShareMedia platform, ShareListener listener,
                                  String text,  String emojiUrl, String emojiLocalPath){
        // The two shareEmoji overloads are told apart by their last arguments: this one takes a
        // remote URL then a local path, the other takes a local path then an int compressSize.
        getImpl().shareEmoji(activity, platform, listener, text, emojiUrl, emojiLocalPath);
    }

    public static void shareEmoji(Activity activity, ShareMedia platform, ShareListener listener,
                                  String text,  String emojiLocalPath, int compressSize){
        getImpl().shareEmoji(activity, platform, listener, text,  emojiLocalPath, compressSize);
    }

    public static void shareWeb(Activity activity, ShareMedia platform, ShareListener listener,
                                String url, String title, String imgUrl, String des, String localImg){
        // The shareWeb overloads differ in both type and order: this one takes imgUrl, des,
        // localImg, while the other takes localImg, compressSize, des. Moving a caller between
        // them means reordering its arguments.
        getImpl().shareWeb(activity, platform, listener, url, title, imgUrl, des, localImg);
    }

    public static void shareWeb(Activity activity, ShareMedia platform, ShareListener listener,
                                String url, String title, String localImg, int compressSize, String des){
        getImpl().shareWeb(activity, platform, listener, url, title, localImg, compressSize, des);
    }

    public static void shareMusic(Activity activity, ShareMedia platform, ShareListener listener,
                                  String url, String title, String imgUrl, String des, String musicUlr){
        // The shareMusic overloads differ only in the image argument: a URL string here, an int
        // resource in the next one.
        getImpl().shareMusic(activity, platform, listener, url, title, imgUrl, des, musicUlr);
    }

    public static void shareMusic(Activity activity, ShareMedia platform, ShareListener listener,
                                  String url, String title, int imgRes, String des, String musicUlr){
        getImpl().shareMusic(activity, platform, listener, url, title, imgRes, des, musicUlr);
    }

    public static void shareVideo(Activity activity, ShareMedia platform, ShareListener listener,
                                  String videoUrl, int thumbImg, String title, String des){
        // thumbImg is an int here, unlike the String thumbFile taken by shareFile.
        getImpl().shareVideo(activity, platform, listener, videoUrl, thumbImg, title, des);
    }

    public static void shareFile(Activity activity, ShareMedia platform, ShareListener listener,
                                 File file, String fileName, String thumbFile){
        getImpl().shareFile(activity, platform, listener, file, fileName, thumbFile);
    }

    public static void shareMinApp(Activity activity, ShareMedia platform, ShareListener listener,
                                   String des, String title, int minWidth, String url, String userName,
                                   String path , String webUrl){
        // Ten arguments are forwarded positionally, and des comes before title here, the reverse
        // of shareWeb, so argument order matters at call sites.
        getImpl().shareMinApp(activity, platform, listener, des, title, minWidth, url, userName, path, webUrl);
    }

    public static void shareTextAndImage(Activity activity, ShareMedia platform, ShareListener listener,
                                         String content, int imgRes, int compressSize){
        // The image is an int resource, compressed according to compressSize by the
        // implementation, with no checks in this class.
        getImpl().shareTextAndImage(activity, platform, listener, content, imgRes, compressSize);
    }
}
