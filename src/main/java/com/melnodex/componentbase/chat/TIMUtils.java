package com.melnodex.componentbase.chat;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Maps the app's user ids (suid) to chat (TIM) account ids and back, and builds the avatar
 * address shown in chats.
 */
public class TIMUtils {
    /** Chat account ids are the suid with this prefix. */
    private static final String TIM_ID_PREFIX = "wp_";

    public static String getTimId(int suid) {
        return TIM_ID_PREFIX + suid;
    }

    /** The suid of a chat account id, or -1 if it is not one of the app's users. */
    public static int getSuid(String timId) {
        if (TextUtils.isEmpty(timId) || !timId.startsWith(TIM_ID_PREFIX)) {
            return -1;
        }
        try {
            return Integer.parseInt(timId.substring(TIM_ID_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The avatar address with the user's level, VIP state and avatar pendant added as query
     * parameters (lv, vip, head), so chat pages can draw the badges; "" without an avatar.
     */
    public static String getFaceUrl(String pic, int level, boolean isVip, String headPendant) {
        if (TextUtils.isEmpty(pic)) {
            return "";
        }
        Uri.Builder builder = Uri.parse(pic).buildUpon()
                .appendQueryParameter("lv", String.valueOf(level))
                .appendQueryParameter("vip", isVip ? "1" : "0");
        if (!TextUtils.isEmpty(headPendant)) {
            builder.appendQueryParameter("head", headPendant);
        }
        return builder.build().toString();
    }
}
