/*
 * Sets the app's video or image live wallpaper and forwards later setting changes to whatever is
 * playing it. setLiveWallpaper first stores every parameter in the shared
 * CurrentLiveWallpaperParamsData singleton. The plugin path and the built-in path then read from
 * that singleton rather than from arguments, so it must be filled before either runs. With the
 * plugin enabled and allowed, a Bundle of params is sent in an intent to the plugin's activity.
 * Otherwise the params are written to a file and the system live wallpaper preview is opened for
 * LiveWallpaperService. The change, sync and show methods update the singleton where needed and
 * send keyed Bundles through CommonUtils.sendMessageToPlugin, falling back to a broadcast or doing
 * nothing when the plugin is not enabled.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SetWallpaperUtils;
import com.soldaren.wallpaper.utils.provider.PreferencesProviderUtils;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能：设置动态壁纸的模块
 */
public class LiveWallpaperModule {
    private static final String logTag = LiveWallpaperModule.class.getSimpleName();

    /**
     * Media type values kept in the params singleton, written to the params file and sent to the
     * plugin; MEDIA_TYPE_VIDEO is also the fallback whenever a type cannot be read.
     */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Source-retained IntDef only lets lint check that callers use these two constants with
     * getCurrentMediaType; it has no effect at runtime.
     */
    @IntDef({MEDIA_TYPE_VIDEO, MEDIA_TYPE_IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaTypeDef {
    }

    /**
     * 发起设置时动态壁纸服务是否已在运行；设置页返回非成功结果时，据此判断是否已设置成功
     */
    public static boolean isLastServiceRunning = false;

    /**
     * True when the active system wallpaper service is either the built-in LiveWallpaperService or
     * the plugin's service.
     */
    public static boolean isLiveWallpaperRunning(Context context) {
        return LiveWallpaperUtils.isLiveWallpaperRunning(context);
    }

    /**
     * True only when the plugin's service is the active wallpaper; the built-in service does not
     * count here.
     */
    public static boolean isLiveWallpaperRunningFromPlugin(Context context) {
        return LiveWallpaperUtils.isLiveWallpaperRunningFromPlugin(context);
    }

    /**
     * 设置视频动态壁纸
     * @param context 上下文，如果为Activity，则无需设置FLAG_ACTIVITY_NEW_TASK
     * @param path 视频路径
     * @param videoId 视频ID
     * @param mediaType 媒体类型，同时用于统计
     * @param listener 设置壁纸结果监听器
     */
    public static void setLiveWallpaper(@NonNull Context context, @NonNull String path, @NonNull String videoId, int mediaType, LiveWallpaperUtils.OnSetLiveWallpaperListener listener) {
        // Reuses the voice, mode, ratio and lock-screen choices already held in the singleton, so
        // only path, id and media type change; the plugin is always allowed from this overload.
        CurrentLiveWallpaperParamsData liveWallpaperParams = CurrentLiveWallpaperParamsData.getInstance();
        setLiveWallpaper(context, path, liveWallpaperParams.isHasVoice(), videoId, liveWallpaperParams.getMode(), mediaType, liveWallpaperParams.isKeepVideoRatio(), liveWallpaperParams.isLockScreenEnable(), true, listener);
    }

    // 不需要结果回调时使用
    public static void setLiveWallpaper(@NonNull Context context, @NonNull String path, boolean isPlayVoice, @NonNull String videoId, int mode, int mediaType, boolean isKeepVideoRatio, boolean lockScreenEnable, boolean isUsePlugin) {
        setLiveWallpaper(context, path, isPlayVoice, videoId, mode, mediaType, isKeepVideoRatio, lockScreenEnable, isUsePlugin, null);
    }

    /**
     * 设置视频动态壁纸
     * @param context 上下文，如果为Activity，则无需设置FLAG_ACTIVITY_NEW_TASK
     * @param path 视频路径
     * @param isPlayVoice 视频是否播放音频
     * @param videoId 视频ID
     * @param mode 视频播放的方式
     * @param mediaType 媒体类型，同时用于统计
     * @param isKeepVideoRatio 是否保持视频播放比例，否则就填满屏幕
     * @param lockScreenEnable 是否在锁屏状态播放视频
     * @param isUsePlugin 插件可用时是否通过插件设置
     * @param listener 设置壁纸结果监听器
     */
    public static void setLiveWallpaper(@NonNull Context context, @NonNull String path, boolean isPlayVoice, @NonNull String videoId, int mode, int mediaType, boolean isKeepVideoRatio, boolean lockScreenEnable, boolean isUsePlugin, LiveWallpaperUtils.OnSetLiveWallpaperListener listener) {
        // Read before any state changes, so it tells whether a live wallpaper of either kind was
        // already active when this request began.
        isLastServiceRunning = LiveWallpaperUtils.isLiveWallpaperRunning(context);
        // The analytics event is logged for every request, whichever branch is taken below.
        UmengEvent.logLiveWallpaperServiceSetWallpaper(mediaType);
        // These setters fill the shared singleton that setPluginLiveWallpaper and
        // writeSimpleLiveWallpaperParams read back, so all of them must run before the branch at
        // the end.
        CurrentLiveWallpaperParamsData.getInstance().setPath(path);
        CurrentLiveWallpaperParamsData.getInstance().setHasVoice(isPlayVoice);
        CurrentLiveWallpaperParamsData.getInstance().setVideoId(videoId);
        CurrentLiveWallpaperParamsData.getInstance().setMode(mode);
        CurrentLiveWallpaperParamsData.getInstance().setMediaType(mediaType);
        CurrentLiveWallpaperParamsData.getInstance().setKeepVideoRatio(isKeepVideoRatio);

        // The log URL comes from the app's dependency provider and reaches only the plugin Bundle;
        // the simple params file does not store it.
        String logUrl = AppDepend.Ins.provideLiveWallpaperLogUrl();
        CurrentLiveWallpaperParamsData.getInstance().setLogUrl(logUrl);

        // The lock-screen flag is likewise forwarded only on the plugin path.
        CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(lockScreenEnable);

        DDLog.d(logTag, "path == " + path);

        // 插件可用且允许使用插件时，通过插件设置；否则使用内置的简单版动态壁纸
        if(PluginHelper.isPluginEnable() && isUsePlugin) {
            setPluginLiveWallpaper(context, listener);
        } else {
            setSimpleVideoLiveWallpaper(context, listener);
        }
    }

    /**
     * 通过插件设置动态壁纸，插件页面不存在时使用简单版动态壁纸
     */
    private static void setPluginLiveWallpaper(@NonNull Context context, LiveWallpaperUtils.OnSetLiveWallpaperListener listener) {
        // The key names and the action value here must match what the activity receiving this
        // intent looks up; they are not checked on this side.
        Bundle bundle = new Bundle();

        // key_action selects the operation on the receiving side; the other methods in this class
        // send their own ACTION_ constant under the same key.
        bundle.putInt("key_action", Constant.ACTION_CHANGE_VIDEO);

        // 根据宿主应用区分插件所属
        if (BaseApplication.isWallpaperApp()) {
            bundle.putString("key_params_plugin_owner", "plugin_owner_wallpaper");
        } else {
            bundle.putString("key_params_plugin_owner", "plugin_owner_videodesk");
        }

        bundle.putString("key_params_path", CurrentLiveWallpaperParamsData.getInstance().getPath());
        bundle.putInt("key_params_media_type", CurrentLiveWallpaperParamsData.getInstance().getMediaType());
        bundle.putBoolean("key_params_has_voice", CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
        bundle.putString("key_params_video_id", CurrentLiveWallpaperParamsData.getInstance().getVideoId());
        bundle.putInt("key_params_mode", CurrentLiveWallpaperParamsData.getInstance().getMode());
        // The ratio flag uses the key_params_change_video_ratio name, the same key
        // changeVideoRatio sends later.
        bundle.putBoolean("key_params_change_video_ratio", CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio());
        bundle.putBoolean("key_params_lock_screen_enable", CurrentLiveWallpaperParamsData.getInstance().isLockScreenEnable());

        bundle.putString("key_params_log_url", CurrentLiveWallpaperParamsData.getInstance().getLogUrl());

        // The intent names only an action and no package, so any installed activity that declares
        // this action can handle it.
        Intent intent = new Intent("com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING");
        intent.putExtras(bundle);

        // With MATCH_DEFAULT_ONLY, resolveActivity returns null when no activity accepts the
        // action with the default category; a null PackageManager leads to the same fallback.
        ResolveInfo info = null;
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            info = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        if (info != null) {
            // The listener gets its result only through the activity-result route in
            // startLiveWallpaperActivity.
            LiveWallpaperUtils.startLiveWallpaperActivity(context, intent, listener);
        } else {
            // The singleton already holds every param, so the built-in path needs nothing passed
            // to it.
            setSimpleVideoLiveWallpaper(context, listener);
        }
    }

    /**
     * 开启简单播放视频的动态壁纸，需要将参数写入文件，
     * 并调用系统的接口
     */
    public static void setSimpleVideoLiveWallpaper(@NonNull Context context, LiveWallpaperUtils.OnSetLiveWallpaperListener listener) {
        // 首先保存参数
        writeSimpleLiveWallpaperParams();

        // Target component for the system preview: this app's own package and the built-in service
        // class.
        String destPkgName = context.getPackageName();
        String destClsName = LiveWallpaperService.class.getName();

        // 已经是本应用的动态壁纸且媒体类型未变时，不预览，直接启动服务
        if (LiveWallpaperUtils.isLiveWallpaperRunningFromWallpaper(context)) {
            // getCurrentMediaType is the type the running wallpaper shows and getMediaType is the
            // one just requested; for example, video running (0) and image requested (1) differ,
            // so the wallpaper is cleared and the preview is opened again.
            if (CurrentLiveWallpaperParamsData.getInstance().getCurrentMediaType() !=
                    CurrentLiveWallpaperParamsData.getInstance().getMediaType()) {
                SetWallpaperUtils.clearWallpaper(BaseApplication.getContext());
                boolean result = LiveWallpaperUtils.startLiveWallpaperPreview(context, destPkgName, destClsName, listener);
                if (result == false) {
                    // 预览启动失败，仅在Activity中提示
                    if (context instanceof Activity) {
                        ToastUtils.showShort("设置失败，该手机不支持视频桌面");
                    }
                }
            } else {
                // Same type already running: the params file was just rewritten, so the service is
                // started directly with no preview, and success is reported as soon as
                // startService returns without throwing.
                try {
                    Intent intent = new Intent(context, LiveWallpaperService.class);
                    context.startService(intent);
                    if (listener != null) {
                        listener.onSetLiveWallpaperSuccess();
                    }
                } catch (Exception e) {
                    // When startService throws, the error is only printed and the listener
                    // receives neither callback.
                    e.printStackTrace();
                }
            }
        } else {
            // No built-in wallpaper is active, whether nothing, a static image or the plugin's
            // service, so the user must confirm through the system preview.
            boolean result = LiveWallpaperUtils.startLiveWallpaperPreview(context, destPkgName, destClsName, listener);
            if (result == false) {
                // 预览启动失败，仅在Activity中提示
                if (context instanceof Activity) {
                    ToastUtils.showShort("设置失败，该手机不支持视频桌面");
                }
            }
        }

    }

    /**
     * 写入简单播放视频动态壁纸的参数
     */
    public static void writeSimpleLiveWallpaperParams() {
        // Fields are joined in a fixed order; for example, path /a.mp4, voice true, id 7, ratio
        // false and type 0 give /a.mp4@SEPARATOR@true@SEPARATOR@7@SEPARATOR@false@SEPARATOR@0.
        // Mode and lock-screen settings are not part of it.
        StringBuilder sb = new StringBuilder();
        sb.append(CurrentLiveWallpaperParamsData.getInstance().getPath()).append("@SEPARATOR@")
                .append(CurrentLiveWallpaperParamsData.getInstance().isHasVoice()).append("@SEPARATOR@")
                .append(CurrentLiveWallpaperParamsData.getInstance().getVideoId()).append("@SEPARATOR@")
                .append(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio()).append("@SEPARATOR@")
                .append(CurrentLiveWallpaperParamsData.getInstance().getMediaType());
        // The directory string is concatenated directly with the file name, and
        // readSimpleLiveWallpaperParams builds the same path, so both must stay in step.
        FileUtils.writeString2SDCardFile(DirManager.getInstance().getExternalFileDir(EExternalFileDir.WPPLUGIN) + "simple_live_wallpaper_params", sb.toString());
    }

    /**
     * 读取视频动态壁纸参数
     */
    public static Bundle readSimpleLiveWallpaperParams() {
        String content = FileUtils.readStringFromSDCardFile(DirManager.getInstance().getExternalFileDir(EExternalFileDir.WPPLUGIN) + "simple_live_wallpaper_params");
        // String.split drops trailing empty fields, so a record whose last values are empty yields
        // a shorter array, and those slots take the defaults below.
        String[] params = content.split("@SEPARATOR@");
        Bundle bundle = new Bundle();
        // Fields are read by position with length checks: a missing path or id becomes empty,
        // missing flags become false, and a missing type becomes MEDIA_TYPE_VIDEO; ConvertUtils
        // receives the same fallbacks for text it cannot parse.
        bundle.putString("key_params_path", params.length > 0 ? params[0] : "");
        bundle.putBoolean("key_params_has_voice", params.length > 1 ? ConvertUtils.convertToBoolean(params[1], false) : false);
        bundle.putString("key_params_video_id", params.length > 2 ? params[2] : "");
        bundle.putBoolean("key_params_change_video_ratio", params.length > 3 ? ConvertUtils.convertToBoolean(params[3], false) : false);
        bundle.putInt("key_params_media_type", params.length > 4 ? ConvertUtils.convertToInt(params[4], MEDIA_TYPE_VIDEO) : MEDIA_TYPE_VIDEO);
        return bundle;
    }

    /**
     * 改变播放模式
     *
     * @param mode 播放模式，根据mode来改变播放的方式
     */
    public static void changeMode(int mode) {
        // The mode is stored even without the plugin, so the next short setLiveWallpaper overload
        // reads it back from the singleton.
        CurrentLiveWallpaperParamsData.getInstance().setMode(mode);
        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_action", Constant.ACTION_CHANGE_MODE);
        bundle.putInt("key_params_mode", mode);
        CommonUtils.sendMessageToPlugin(bundle);
    }

    /**
     * 设置是否允许锁屏播放
     *
     * @param enable true表示允许
     */
    public static void changeLockScreenEnable(boolean enable) {
        // Unlike changeMode, nothing is stored locally, so without the plugin this call has no
        // effect at all.
        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_action", Constant.ACTION_CHANGE_LOCK_SCREEN_ENABLE);
        bundle.putBoolean("key_params_change_lock_screen_enable", enable);
        CommonUtils.sendMessageToPlugin(bundle);
    }

    /**
     * 当前锁屏状态的改变，进入锁屏状态为true，退出锁屏状态为false
     *
     * @param isOpen true表示当前锁屏
     */
    public static void changeLockScreenStatus(boolean isOpen) {
        // Lock-screen enter and exit events are only relayed to the plugin; nothing is stored or
        // broadcast here.
        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_action", Constant.ACTION_CHANGE_LOCK_SCREEN_STATUS);
        bundle.putBoolean("key_params_change_lock_screen_status", isOpen);
        CommonUtils.sendMessageToPlugin(bundle);
    }

    /**
     * 将用户登录信息同步给插件
     */
    public static void userLoginFromPlugin(String ukey, String suid, String from) {
        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_action", Constant.ACTION_USER_LOGIN);
        // Each credential is added only when non-null, so the Bundle may carry the action alone.
        if (ukey != null) {
            bundle.putString("key_params_utoken", ukey);
        }
        if (suid != null) {
            bundle.putString("key_params_suid", suid);
        }
        if (from != null) {
            bundle.putString("key_params_user_from", from);
        }
        CommonUtils.sendMessageToPlugin(bundle);
    }

    /**
     * 改变视频播放的比例
     *
     * @param isKeepVideoRatio true表示保持视频比例，否则视频填满屏幕
     */
    public static void changeVideoRatio(Context context, boolean isKeepVideoRatio) {
        // Stored first, so both branches and any later setLiveWallpaper call see the new ratio.
        CurrentLiveWallpaperParamsData.getInstance().setKeepVideoRatio(isKeepVideoRatio);

        if (!PluginHelper.isPluginEnable()) {
            // Without the plugin, the change goes out as a broadcast with a compatibility action
            // and a video_ratio extra instead of a plugin message.
            Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
            intent.putExtra("action", Constant.COMPATIBILITY_V2_ACTION_CHANGE_VIDEO_RATIO);
            intent.putExtra("video_ratio", isKeepVideoRatio);
            context.sendBroadcast(intent);
            return;
        }

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_CHANGE_VIDEO_RATIO);
        data.putBoolean("key_params_change_video_ratio", isKeepVideoRatio);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 恢复视频声音
     */
    public static void setVoiceNormal(Context context) {
        // The analytics event and the stored voice flag are updated before the plugin check, so
        // they change on both paths.
        UmengEvent.logLiveWallpaperServiceChangeVoice(true);
        CurrentLiveWallpaperParamsData.getInstance().setHasVoice(true);

        if (!PluginHelper.isPluginEnable()) {
            Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
            intent.putExtra("action", Constant.COMPATIBILITY_V2_ACTION_VOICE_NORMAL);
            context.sendBroadcast(intent);
            return;
        }

        // With the plugin enabled, the compatibility broadcast is sent as well as the plugin
        // message.
        Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
        intent.putExtra("action", Constant.COMPATIBILITY_V2_ACTION_VOICE_NORMAL);
        context.sendBroadcast(intent);

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_CHANGE_VOICE);
        data.putBoolean("key_params_has_voice", true);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * Mirror of setVoiceNormal with the flag false; with the plugin enabled, only the plugin
     * message is sent.
     */
    public static void setVoiceSilence(Context context) {
        UmengEvent.logLiveWallpaperServiceChangeVoice(false);
        CurrentLiveWallpaperParamsData.getInstance().setHasVoice(false);

        if (!PluginHelper.isPluginEnable()) {
            Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
            intent.putExtra("action", Constant.COMPATIBILITY_V2_ACTION_VOICE_SILENCE);
            context.sendBroadcast(intent);
            return;
        }
        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_CHANGE_VOICE);
        data.putBoolean("key_params_has_voice", false);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 通知插件显示视频桌面的指导页，返回插件消息的处理结果
     */
    public static boolean showGuideForPlugin() {
        // False without the plugin; otherwise the result is whatever sendMessageToPlugin returns.
        if (!PluginHelper.isPluginEnable()) {
            return false;
        }

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_SHOW_GUIDE);
        return CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 启动视频壁纸播放控制页面
     */
    public static void startVideoControlActivityForPlugin() {
        // Asks the plugin to open its playback control page; without the plugin nothing happens.
        if (!PluginHelper.isPluginEnable()) {
            return;
        }

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_START_VIDEO_CONTROL);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 同步视频下标到插件
     */
    public static void syncPluginVideoIndexV2090(int index) {
        // Only the index is sent; the list it refers to is synced by syncPluginVideoListV2090.
        if (!PluginHelper.isPluginEnable()) {
            return;
        }

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_SYNC_PLUGIN_VIDEO_INDEX);
        data.putInt("key_params_video_index", index);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 同步本地视频列表到插件
     */
    public static void syncPluginVideoListV2090(String version, String array) {
        DDLog.d(logTag, "syncPluginVideoListV2090");
        if (!PluginHelper.isPluginEnable()) {
            return;
        }

        // Lists whose byte form in the default charset exceeds 500000 bytes are dropped without
        // notice; for example, 200000 CJK characters in UTF-8 come to 600000 bytes and are not
        // sent.
        if (array.getBytes().length > 500000) {
            return;
        }

        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_SYNC_PLUGIN_VIDEO_LIST);
        data.putString("key_params_video_list_version", version);
        data.putString("key_params_video_list", array);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 同步壁纸下标到插件
     */
    public static void syncPluginImageIndex(int index) {
        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        // Image index messages go out only when the plugin's version code is at least this value;
        // below it the call does nothing.
        if (PluginHelper.getPluginVersionCode() >= 6002130) {
            Bundle data = new Bundle();
            data.putInt("key_action", Constant.ACTION_SYNC_PLUGIN_IMAGE_INDEX);
            data.putInt("key_params_image_index", index);
            CommonUtils.sendMessageToPlugin(data);
        }
    }

    /**
     * 同步本地壁纸列表到插件
     */
    public static void syncPluginImageList(String version, String array) {
        DDLog.d(logTag, "syncPluginImageList");
        if (!PluginHelper.isPluginEnable()) {
            return;
        }

        // Same version gate as syncPluginImageIndex, and then the same 500000-byte cap as the
        // video list.
        if (PluginHelper.getPluginVersionCode() >= 6002130) {
            if (array.getBytes().length > 500000) {
                return;
            }

            Bundle data = new Bundle();
            data.putInt("key_action", Constant.ACTION_SYNC_PLUGIN_IMAGE_LIST);
            data.putString("key_params_image_list_version", version);
            data.putString("key_params_image_list", array);
            CommonUtils.sendMessageToPlugin(data);
        }
    }

    /**
     * 设置图片动态壁纸的播放模式
     */
    public static void setImagePlayMode(float imagePlayMode) {
        // Stored before the plugin check, so the singleton keeps the mode even when no plugin
        // receives it.
        CurrentLiveWallpaperParamsData.getInstance().setImagePlayMode(imagePlayMode);

        if (!PluginHelper.isPluginEnable()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("key_action", Constant.ACTION_CHANGE_IMAGE_PLAY_MODE);
        data.putFloat("key_params_image_play_mode", imagePlayMode);
        CommonUtils.sendMessageToPlugin(data);
    }

    /**
     * 获取当前动态壁纸播放的类型，如果是非动态壁纸状态，则返回MEDIA_TYPE_VIDEO
     */
    @MediaTypeDef
    public static int getCurrentMediaType() {
        // Decides by which service is active: the built-in one reads the singleton, the plugin's
        // one reads a shared preference, and anything else returns MEDIA_TYPE_VIDEO.
        Context context = BaseApplication.getContext();
        if (LiveWallpaperUtils.isLiveWallpaperRunningFromWallpaper(context)) {
            return CurrentLiveWallpaperParamsData.getInstance().getCurrentMediaType();
        } else if (LiveWallpaperUtils.isLiveWallpaperRunningFromPlugin(context)) {
            // Plugin-driven wallpapers report their type through this preference, which the
            // provider helper reads.
            return PreferencesProviderUtils.getInt(BaseApplication.getContext(), "key_params_current_media_type");
        }
        return MEDIA_TYPE_VIDEO;
    }
}
