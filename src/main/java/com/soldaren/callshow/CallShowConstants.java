/*
 * Shared keys for the call-show feature: the content URI and column names of the configuration
 * table, the enable states written to it, the SIM slot selectors, and the intent actions and
 * extras used to wake the process or start its service. CallShowHelper builds its queries and
 * writes from these, and CallShowProvider matches the same authority and path.
 */
package com.soldaren.callshow;

import android.net.Uri;

public final class CallShowConstants {

    public static final Uri CALLSHOW_CONFIG_URI = Uri.parse("content://" + CallShowConstants.AUTHORITY + "/" + CallShowConstants.PATH_CALLSHOW_CONFIG);

    /**
     * 未知总开关状态，默认状态
     */
    public static final int CS_ENABLE_UNKNOW = 0;

    /**
     * 总开关状态为：开启
     */
    public static final int CS_ENABLE = 1;

    /**
     * 总开关状态为：关闭
     */
    public static final int CS_UNENABLE = 2;

    /**
     * Slot selectors for CallShowHelper's setters: SLOT_ALL targets the unsuffixed column plus the
     * slot copies, SLOT_0 the _slot0 columns, and any other value the _slot1 columns.
     */
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_ALL = 2;

    /**
     * Action of the package-local broadcast sent by CallShowHelper.wakeProcess; EXTRA_WAKE_PROCESS
     * carries an optional Bundle on that broadcast and on the service start intent.
     */
    public static final String ACTION_WAKE_PROCESS = "com.soldaren.wallpaper.callshow.action.WAKE_PROCESS";
    public static final String EXTRA_WAKE_PROCESS = "cs_wake_process_extra";

    /**
     * Boolean extra on the service intent telling whether it was started as a foreground service;
     * ACTION_FOREGROUND_SERVICE is set only on the foreground retry.
     */
    public static final String EXTRA_IS_FOREGROUND_SERVICE = "is_foreground_service";
    public static final String ACTION_FOREGROUND_SERVICE = "com.soldaren.wallpaper.callshow.action.FOREGROUND_SERVICE";

    public static final String EXTRA_PHONE_NUMBER = "cs_phone_number";


    public static final String AUTHORITY = "com.soldaren.wallpaper.callshow.provider";
    public static final String PATH_CALLSHOW_CONFIG = "callshow_config";


    /**
     * Phone key of the row that holds global settings; personal listings exclude it and the
     * provider refuses deletes whose arguments name it.
     */
    public static final String GLOBAL_PHONE = "globalphone";

    /**
     * Column names of the callshow_config table; most settings have an unsuffixed column plus
     * _slot0 and _slot1 copies, and cursorToInfo reads every one of them.
     */
    public static final class CsColumns {

        public static final String PHONE = "_phone";


        public static final String ENABLE = "_enable";

        public static final String ENABLE_SLOT0 = "_enable_slot0";
        public static final String ENABLE_SLOT1 = "_enable_slot1";

        public static final String FLASH = "_flash";

        public static final String FLASH_SLOT0 = "_flash_slot0";
        public static final String FLASH_SLOT1 = "_flash_slot1";

        public static final String EXTRA = "_extra";

        public static final String INFO_VIEW = "info_view";
        public static final String INFO_VIEW_SLOT0 = "info_view_slot0";
        public static final String INFO_VIEW_SLOT1 = "info_view_slot1";

        public static final String INFO_CONF = "info_conf";
        public static final String INFO_CONF_SLOT0 = "info_conf_slot0";
        public static final String INFO_CONF_SLOT1 = "info_conf_slot1";

        public static final String BUTTON_VIEW = "button_view";
        public static final String BUTTON_VIEW_SLOT0 = "button_view_slot0";
        public static final String BUTTON_VIEW_SLOT1 = "button_view_slot1";

        public static final String BUTTON_CONF = "button_conf";
        public static final String BUTTON_CONF_SLOT0 = "button_conf_slot0";
        public static final String BUTTON_CONF_SLOT1 = "button_conf_slot1";

        public static final String CONTENT_VIEW = "content_view";
        public static final String CONTENT_VIEW_SLOT0 = "content_view_slot0";
        public static final String CONTENT_VIEW_SLOT1 = "content_view_slot1";

        public static final String CONTENT_CONF = "content_conf";
        public static final String CONTENT_CONF_SLOT0 = "content_conf_slot0";
        public static final String CONTENT_CONF_SLOT1 = "content_conf_slot1";

    }
}
