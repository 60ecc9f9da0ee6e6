package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;

/**
 * 跳转到QQ、微信、邮箱等第三方应用；应用未安装时把号码复制到剪贴板并提示
 */
public class JumpAppUtils {

    /**
     * 打开与该QQ号的会话
     */
    public static void jumpToQQ(Activity activity, String qq) {
        if (ActivityUtils.isDestroy(activity) || StringUtils.isEmpty(qq)) {
            return;
        }
        Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1");
        if (!startView(activity, uri)) {
            copyAndToast(activity, qq, "QQ号已复制，请打开QQ添加");
        }
    }

    /**
     * 打开该QQ群的资料卡，可以申请加入
     */
    public static void jumpToQQ2(Activity activity, String group) {
        if (ActivityUtils.isDestroy(activity) || StringUtils.isEmpty(group)) {
            return;
        }
        Uri uri = Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + group
                + "&card_type=group&source=qrcode");
        if (!startView(activity, uri)) {
            copyAndToast(activity, group, "QQ群号已复制，请打开QQ添加");
        }
    }

    /**
     * 复制微信号并打开微信
     */
    public static void jumpToWX(Activity activity, String wx) {
        if (ActivityUtils.isDestroy(activity) || StringUtils.isEmpty(wx)) {
            return;
        }
        copyToClipboard(activity, wx);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null && start(activity, intent)) {
            ToastUtils.showShort("微信号已复制");
        } else {
            ToastUtils.showShort("微信号已复制，请打开微信添加");
        }
    }

    /**
     * 给该邮箱写邮件
     */
    public static void jumpToEmail(Activity activity, String email) {
        if (ActivityUtils.isDestroy(activity) || StringUtils.isEmpty(email)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (!start(activity, intent)) {
            copyAndToast(activity, email, "邮箱地址已复制");
        }
    }

    private static boolean startView(Activity activity, Uri uri) {
        return start(activity, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void copyAndToast(Context context, String text, String tip) {
        copyToClipboard(context, text);
        ToastUtils.showShort(tip);
    }

    private static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
