// Stand-in for the Pangle (bytedance) ad SDK (not served here): the constants the app compares with.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public static final int IMAGE_MODE_GROUP_IMG = 4;
    public static final int IMAGE_MODE_VIDEO = 5;

    public static final int VERTICAL = 1;

    public enum RitScenes {
        HOME_OPEN_BONUS
    }
}
