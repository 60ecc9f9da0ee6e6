/*
 * Client-side access to the call-show configuration and its background service. Reads go through
 * the content resolver and are mapped to CallShowInfo objects by cursorToInfo; writes build
 * ContentValues keyed by a phone number and go through saveValues, which updates the row for that
 * phone and inserts one when no row was updated. Settings targets the global row keyed by
 * GLOBAL_PHONE, Personal targets rows keyed by a caller-given phone, and both funnel into the same
 * private update helpers, which map a slot selector onto the unsuffixed and per-slot columns. The
 * remaining methods start or wake CallShowService and answer small questions about the current
 * state.
 */
package com.soldaren.callshow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.callshow.service.CallShowPresenter;
import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.ui.BaseCallShowLayout;
import com.soldaren.callshow.ui.BaseInfoLayout;
import com.soldaren.callshow.ui.BasePhoneButtonLayout;

import java.util.ArrayList;
import java.util.List;

public class CallShowHelper {

    private static final String LOG_TAG = "CallShowHelper";

    private CallShowHelper() {};

    /**
     * wakeServiceIfStopped calls this with a null bundle. A plain startService is tried first, and
     * CallShowPresenter is told beforehand that the start is not a foreground one, so the
     * presenter flag and the intent extra agree.
     */
    static void startService(@NonNull Context context, Bundle bundle) {
        Intent intent = new Intent(context, CallShowService.class);
        if (bundle != null) {
            intent.putExtra(CallShowConstants.EXTRA_WAKE_PROCESS, bundle);
        }
        boolean startForegroundService = false;
        try {
            CallShowPresenter.getInstance().setStartForeground(startForegroundService);
            intent.putExtra(CallShowConstants.EXTRA_IS_FOREGROUND_SERVICE, startForegroundService);
            context.startService(intent);
            Log.d(LOG_TAG, "startService: success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "startService: setStartForeground");
            // startService can throw, for example IllegalStateException when the platform refuses
            // a background start on API 26 and later; only there is a retry made, with the intent
            // re-tagged with ACTION_FOREGROUND_SERVICE and the extra set to true. Below API 26 the
            // failure is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService = true;
                // The presenter flag is switched before the retry so it matches the retried
                // intent.
                CallShowPresenter.getInstance().setStartForeground(startForegroundService);
                intent.setAction(CallShowConstants.ACTION_FOREGROUND_SERVICE);
                intent.putExtra(CallShowConstants.EXTRA_IS_FOREGROUND_SERVICE, startForegroundService);
                try {
                    // A failing retry is printed and swallowed too, so the caller gets no signal
                    // that no start happened.
                    context.startForegroundService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the wake broadcast with no extras.
     */
    public static void wakeProcess(@NonNull Context context) {
        wakeProcess(context, null);
    }

    /**
     * Starts CallShowService only when isServiceRunning finds no entry with its class name;
     * CallShowProvider.onCreate calls this.
     */
    public static void wakeServiceIfStopped(@NonNull Context context) {
        if (isServiceRunning(context, CallShowService.class.getName())) {
            Log.d(LOG_TAG, "wakeServiceIfStopped: alive");
        } else {
            Log.d(LOG_TAG, "wakeServiceIfStopped: start service");
            startService(context, null);
        }
    }
    /**
     * The broadcast is limited to this app's own package by setPackage, so only receivers in the
     * same package get it; a non-null bundle rides along under EXTRA_WAKE_PROCESS.
     */
    public static void wakeProcess(@NonNull Context context, Bundle bundle) {
        Intent intent = new Intent(CallShowConstants.ACTION_WAKE_PROCESS);
        if (bundle != null) {
            intent.putExtra(CallShowConstants.EXTRA_WAKE_PROCESS, bundle);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * True only for an activity whose simple class name is InCallActivity, compared ignoring case;
     * a null activity gives false.
     */
    public static boolean noShowHotSplashAd(Activity activity) {
        if (activity != null && activity.getClass() != null) {
            String simpleName = activity.getClass().getSimpleName();
            if ("InCallActivity".equalsIgnoreCase(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads slot_distinguish_enable from the private module_call_show preferences, false when it
     * was never written.
     */
    public static boolean distinguishSlotEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("module_call_show", Context.MODE_PRIVATE);
        return sp.getBoolean("slot_distinguish_enable", false);
    }

    /**
     * 判断服务是否在运行。
     */
    private static boolean isServiceRunning(Context context, String cls) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // At most 10 running services are requested, and only those entries are compared by
            // class name; a missing manager, an empty list or a RuntimeException all count as not
            // running.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(10);
            if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : runningServiceInfos) {
                if (TextUtils.equals(service.service.getClassName(), cls)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Maps the cursor's current row to a CallShowInfo, or null when its _phone is empty. Integer
     * flags count as on only when equal to 1, so 2 (off) and 0 (unset) both become false; e.g.
     * ENABLE_SLOT0 = 2 gives setEnableSlot0(false). The caller positions and closes the cursor.
     */
    private static CallShowInfo cursorToInfo(@NonNull Cursor cursor) {

        CallShowInfo info = null;

        String phone = cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.PHONE));
        if (!TextUtils.isEmpty(phone)) {
            int enable = cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.ENABLE));
            Log.d(LOG_TAG, "parseCursorResult: " + enable);
            info = new CallShowInfo()
                    .setPhone(phone)
                    .setExtra(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.EXTRA)))
                    .setEnable(enable == 1)
                    .setEnableSlot0(cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.ENABLE_SLOT0)) == 1)
                    .setEnableSlot1(cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.ENABLE_SLOT1)) == 1)
                    .setFlashEnable(cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.FLASH)) == 1)
                    .setFlashEnableSlot0(cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.FLASH_SLOT0)) == 1)
                    .setFlashEnableSlot1(cursor.getInt(cursor.getColumnIndex(CallShowConstants.CsColumns.FLASH_SLOT1)) == 1)
                    .setInfoView(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_VIEW)))
                    .setInfoViewSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_VIEW_SLOT0)))
                    .setInfoViewSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_VIEW_SLOT1)))
                    .setInfoConfig(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_CONF)))
                    .setInfoConfigSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_CONF_SLOT0)))
                    .setInfoConfigSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.INFO_CONF_SLOT1)))
                    .setButtonView(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_VIEW)))
                    .setButtonViewSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_VIEW_SLOT0)))
                    .setButtonViewSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_VIEW_SLOT1)))
                    .setButtonConfig(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_CONF)))
                    .setButtonConfigSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_CONF_SLOT0)))
                    .setButtonConfigSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.BUTTON_CONF_SLOT1)))
                    .setContentView(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_VIEW)))
                    .setContentViewSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_VIEW_SLOT0)))
                    .setContentViewSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_VIEW_SLOT1)))
                    .setContentConfig(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_CONF)))
                    .setContentConfigSlot0(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_CONF_SLOT0)))
                    .setContentConfigSlot1(cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.CONTENT_CONF_SLOT1)));
        }
        return info;
    }

    /**
     * Lists every row except the global one through a _phone != globalphone selection. Returns
     * null when context is null or the resolver gives no cursor, otherwise a list that may be
     * empty; rows with an empty phone are skipped.
     */
    @Nullable
    public static List<CallShowInfo> getAllPersonalConfig(Context context) {

        if (context == null) {
            return null;
        }

        List<CallShowInfo> infoList = null;

        Cursor cursor = context.getContentResolver().query(CallShowConstants.CALLSHOW_CONFIG_URI, null,
                CallShowConstants.CsColumns.PHONE + "!=?",
                new String[]{CallShowConstants.GLOBAL_PHONE},
                null);

        if (cursor != null) {
            infoList = new ArrayList<>();
            // An exception mid-scan ends the loop but keeps the rows already read, and finally
            // closes the cursor either way.
            try {
                while (cursor.moveToNext()) {
                    CallShowInfo info = cursorToInfo(cursor);
                    if (info != null) {
                        infoList.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return infoList;
    }

    /**
     * Returns the row for one phone, or null. Spaces are removed before the lookup, so "123 456"
     * looks up "123456", the form saveValues stores.
     */
    @Nullable
    private static CallShowInfo queryByPhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        CallShowInfo info = null;

        phoneNumber = phoneNumber.replace(" ", "");
        // A number made only of spaces becomes empty here and yields null without a query.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        Cursor cursor = queryCursorByPhone(context, phoneNumber);

        if (cursor == null) {
            return null;
        }

        try {
            // Only the first matching row is read, and its phone is compared again with equals
            // before mapping, so a stored phone that differs from the cleaned number gives null.
            if (cursor.moveToFirst()) {
                String tempPhone = cursor.getString(cursor.getColumnIndex(CallShowConstants.CsColumns.PHONE));
                if (!TextUtils.isEmpty(tempPhone) && tempPhone.equals(phoneNumber)) {
                    info = cursorToInfo(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return info;
    }

    /**
     * Exact match on _phone with the number as a bound argument; all columns are returned.
     */
    @Nullable
    private static Cursor queryCursorByPhone(@NonNull Context context, @NonNull String phoneNumber) {
        return context.getContentResolver().query(CallShowConstants.CALLSHOW_CONFIG_URI, null,
                CallShowConstants.CsColumns.PHONE + "=?",
                new String[]{phoneNumber},
                null);
    }

    /**
     * Upsert keyed by _phone: the phone is trimmed, stripped of inner spaces and written back, so
     * " 123 456 " is stored as "123456". An update of matching rows is tried first; if it changes
     * no row or throws, the same values are inserted. Returns true when the update touched a row
     * or the insert returned a URI, and false for a null context, null values, or a phone that is
     * empty before or after cleaning.
     */
    private static boolean saveValues(Context context, ContentValues values) {
        boolean result = false;
        if (context != null) {
            if (values != null) {
                String phone = values.getAsString(CallShowConstants.CsColumns.PHONE);
                if (TextUtils.isEmpty(phone)) {
                    return false;
                }
                phone = phone.trim().replace(" ", "");
                if (TextUtils.isEmpty(phone)) {
                    return false;
                }
                // The cleaned phone replaces the caller's in the same ContentValues object the
                // caller passed in.
                values.put(CallShowConstants.CsColumns.PHONE, phone);
                ContentResolver resolver = context.getContentResolver();
                int affectRows = 0;
                try {
                    affectRows = resolver.update(CallShowConstants.CALLSHOW_CONFIG_URI, values,
                            CallShowConstants.CsColumns.PHONE + "=?",
                            new String[]{phone});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An inserted row gets only the columns the caller put, so its other columns are
                // not written by this code.
                if (affectRows <= 0) {
                    try {
                        Uri uri = resolver.insert(CallShowConstants.CALLSHOW_CONFIG_URI, values);
                        if (uri != null) {
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (affectRows > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Stores the button layout class by fully qualified name. With SLOT_ALL the unsuffixed and
     * both slot columns get the same name and config; with one slot only that slot's columns
     * change. An empty config leaves the config columns out, so an update keeps their stored
     * values. A null class returns false without touching the store.
     */
    private static boolean updateButtonView(Context context, String phone, Class<? extends BasePhoneButtonLayout> buttonClass, String config, int slot) {

        if (buttonClass == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CallShowConstants.CsColumns.PHONE, phone);
        String clsName = buttonClass.getName();
        if (slot == CallShowConstants.SLOT_ALL) {
            values.put(CallShowConstants.CsColumns.BUTTON_VIEW, clsName);
            values.put(CallShowConstants.CsColumns.BUTTON_VIEW_SLOT0, clsName);
            values.put(CallShowConstants.CsColumns.BUTTON_VIEW_SLOT1, clsName);

            if (!TextUtils.isEmpty(config)) {
                values.put(CallShowConstants.CsColumns.BUTTON_CONF, config);
                values.put(CallShowConstants.CsColumns.BUTTON_CONF_SLOT0, config);
                values.put(CallShowConstants.CsColumns.BUTTON_CONF_SLOT1, config);
            }
        } else {
            boolean slot0 = slot == CallShowConstants.SLOT_0;
            // Any slot other than SLOT_0 selects the slot 1 columns, so a value such as 5 writes
            // slot 1.
            values.put(slot0 ? CallShowConstants.CsColumns.BUTTON_VIEW_SLOT0 : CallShowConstants.CsColumns.BUTTON_VIEW_SLOT1, clsName);
            if (!TextUtils.isEmpty(config)) {
                values.put(slot0 ? CallShowConstants.CsColumns.BUTTON_CONF_SLOT0 : CallShowConstants.CsColumns.BUTTON_CONF_SLOT1, config);
            }
        }

        return saveValues(context, values);
    }

    /**
     * Same fan-out as updateButtonView, but it also switches the call show on: ENABLE becomes 1,
     * plus both slot enables for SLOT_ALL or just the chosen slot's enable otherwise.
     */
    private static boolean updateContentView(Context context, String phone, Class<? extends BaseCallShowLayout> contentClass, @Nullable String config, int slot) {
        if (contentClass == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CallShowConstants.CsColumns.PHONE, phone);
        String clsName = contentClass.getName();
        values.put(CallShowConstants.CsColumns.ENABLE, 1);
        if (slot == CallShowConstants.SLOT_ALL) {
            values.put(CallShowConstants.CsColumns.ENABLE_SLOT0, 1);
            values.put(CallShowConstants.CsColumns.ENABLE_SLOT1, 1);

            values.put(CallShowConstants.CsColumns.CONTENT_VIEW, clsName);
            values.put(CallShowConstants.CsColumns.CONTENT_VIEW_SLOT0, clsName);
            values.put(CallShowConstants.CsColumns.CONTENT_VIEW_SLOT1, clsName);

            if (!TextUtils.isEmpty(config)) {
                values.put(CallShowConstants.CsColumns.CONTENT_CONF, config);
                values.put(CallShowConstants.CsColumns.CONTENT_CONF_SLOT0, config);
                values.put(CallShowConstants.CsColumns.CONTENT_CONF_SLOT1, config);
            }
        } else {
            boolean slot0 = slot == CallShowConstants.SLOT_0;
            values.put(slot0 ? CallShowConstants.CsColumns.ENABLE_SLOT0 : CallShowConstants.CsColumns.ENABLE_SLOT1, 1);
            values.put(slot0 ? CallShowConstants.CsColumns.CONTENT_VIEW_SLOT0 : CallShowConstants.CsColumns.CONTENT_VIEW_SLOT1, clsName);
            if (!TextUtils.isEmpty(config)) {
                values.put(slot0 ? CallShowConstants.CsColumns.CONTENT_CONF_SLOT0 : CallShowConstants.CsColumns.CONTENT_CONF_SLOT1, config);
            }
        }

        return saveValues(context, values);
    }

    /**
     * Writes flash state as 1 for on and 2 for off. For one slot the chosen slot column is set,
     * and FLASH is then set from enable for every slot value, so turning slot 1 off gives
     * FLASH_SLOT1 = 2 and FLASH = 2. With SLOT_ALL only FLASH is written and the slot columns keep
     * their stored values.
     */
    private static boolean updateFlashEnable(Context context, String phone, boolean enable, int slot) {
        ContentValues values = new ContentValues();
        values.put(CallShowConstants.CsColumns.PHONE, phone);
        if (slot != CallShowConstants.SLOT_ALL) {
            boolean leftIsTrue = slot == CallShowConstants.SLOT_0;
            if (enable) {
                values.put(CallShowConstants.CsColumns.FLASH, 1);
                values.put(leftIsTrue ? CallShowConstants.CsColumns.FLASH_SLOT0 : CallShowConstants.CsColumns.FLASH_SLOT1, 1);
            } else {
                values.put(leftIsTrue ? CallShowConstants.CsColumns.FLASH_SLOT0 : CallShowConstants.CsColumns.FLASH_SLOT1, 2);
            }
        }
        // This put replaces the FLASH = 1 put above, with the same value when enable is true.
        values.put(CallShowConstants.CsColumns.FLASH, enable ? 1 : 2);

        return saveValues(context, values);
    }

    /**
     * Same scheme as updateFlashEnable for the enable columns: slot 0 on gives ENABLE_SLOT0 = 1
     * and ENABLE = 1, slot 0 off gives ENABLE_SLOT0 = 2 and ENABLE = 2, and SLOT_ALL writes only
     * ENABLE. The values 1 and 2 match CS_ENABLE and CS_UNENABLE.
     */
    private static boolean updateEnable(Context context, String phone, boolean enable, int slot) {
        ContentValues values = new ContentValues();
        values.put(CallShowConstants.CsColumns.PHONE, phone);
        if (slot != CallShowConstants.SLOT_ALL) {
            boolean leftIsTrue = slot == CallShowConstants.SLOT_0;
            if (enable) {
                values.put(CallShowConstants.CsColumns.ENABLE, 1);
                values.put(leftIsTrue ? CallShowConstants.CsColumns.ENABLE_SLOT0 : CallShowConstants.CsColumns.ENABLE_SLOT1, 1);
            } else {
                values.put(leftIsTrue ? CallShowConstants.CsColumns.ENABLE_SLOT0 : CallShowConstants.CsColumns.ENABLE_SLOT1, 2);
            }
        }
        values.put(CallShowConstants.CsColumns.ENABLE, enable ? 1 : 2);

        return saveValues(context, values);
    }

    /**
     * Same slot fan-out as updateButtonView, applied to the info view and info config columns.
     */
    private static boolean updateInfoView(Context context, String phone, Class<? extends BaseInfoLayout> infoViewClass, String config, int slot) {

        if (infoViewClass == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CallShowConstants.CsColumns.PHONE, phone);
        String clsName = infoViewClass.getName();
        if (slot == CallShowConstants.SLOT_ALL) {
            values.put(CallShowConstants.CsColumns.INFO_VIEW, clsName);
            values.put(CallShowConstants.CsColumns.INFO_VIEW_SLOT0, clsName);
            values.put(CallShowConstants.CsColumns.INFO_VIEW_SLOT1, clsName);

            if (!TextUtils.isEmpty(config)) {
                values.put(CallShowConstants.CsColumns.INFO_CONF, config);
                values.put(CallShowConstants.CsColumns.INFO_CONF_SLOT0, config);
                values.put(CallShowConstants.CsColumns.INFO_CONF_SLOT1, config);
            }
        } else {
            boolean slot0 = slot == CallShowConstants.SLOT_0;
            values.put(slot0 ? CallShowConstants.CsColumns.INFO_VIEW_SLOT0 : CallShowConstants.CsColumns.INFO_VIEW_SLOT1, clsName);
            if (!TextUtils.isEmpty(config)) {
                values.put(slot0 ? CallShowConstants.CsColumns.INFO_CONF_SLOT0 : CallShowConstants.CsColumns.INFO_CONF_SLOT1, config);
            }
        }

        return saveValues(context, values);

    }


    /**
     * Reads and writes the global row whose phone is GLOBAL_PHONE; each overload without a slot
     * argument uses SLOT_ALL.
     */
    public static class Settings {

        private Settings() {}

        public static CallShowInfo getSettings(Context context) {
            // The global key has no spaces, so the space stripping in queryByPhone leaves it
            // unchanged.
            return queryByPhone(context, CallShowConstants.GLOBAL_PHONE);
        }

        /**
         * 保存配置
         */
        public static boolean update(Context context, @NonNull ContentValues values) {
            // Any _phone already in values is overwritten with the global key, so this write
            // always lands on the global row; a null context returns false.
            if (context != null) {
                values.put(CallShowConstants.CsColumns.PHONE, CallShowConstants.GLOBAL_PHONE);
                return saveValues(context, values);
            }
            return false;
        }

        public static boolean setEnable(Context context, boolean enable) {
            return setEnable(context, enable, CallShowConstants.SLOT_ALL);
        }

        public static boolean setEnable(Context context, boolean enable, int slot) {
            return updateEnable(context, CallShowConstants.GLOBAL_PHONE, enable, slot);
        }

        public static boolean setInfoView(Context context, Class<? extends BaseInfoLayout> infoViewClass, String config) {
            return setInfoView(context, infoViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setInfoView(Context context, Class<? extends BaseInfoLayout> infoViewClass, String config, int slot) {
            return updateInfoView(context, CallShowConstants.GLOBAL_PHONE, infoViewClass, config, slot);
        }

        public static boolean setContentView(Context context, Class<? extends BaseCallShowLayout> contentViewClass, String config) {
            return setContentView(context, contentViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setContentView(Context context, Class<? extends BaseCallShowLayout> contentViewClass, String config, int slot) {
            return updateContentView(context, CallShowConstants.GLOBAL_PHONE, contentViewClass, config, slot);
        }

        public static boolean setButtonView(Context context, Class<? extends BasePhoneButtonLayout> buttonViewClass, String config) {
            return setButtonView(context, buttonViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setButtonView(Context context, Class<? extends BasePhoneButtonLayout> buttonViewClass, String config, int slot) {
            return updateButtonView(context, CallShowConstants.GLOBAL_PHONE, buttonViewClass, config, slot);
        }

        public static boolean setFlashEnable(Context context, boolean enable) {
            return setFlashEnable(context, enable, CallShowConstants.SLOT_ALL);
        }

        public static boolean setFlashEnable(Context context, boolean enable, int slot) {
            return updateFlashEnable(context, CallShowConstants.GLOBAL_PHONE, enable, slot);
        }
    }

    /**
     * Per-number counterpart of Settings: each call names the phone whose row is read or written,
     * and saveValues creates that row on its first write.
     */
    public static class Personal {

        private Personal() {}

        public static CallShowInfo getSettings(Context context, String phone) {
            return queryByPhone(context, phone);
        }

        public static List<CallShowInfo> getAllSettings(Context context) {
            return getAllPersonalConfig(context);
        }


        public static boolean update(Context context, String phone, @NonNull ContentValues values) {
            // No checks here: a null or empty phone reaches saveValues, which returns false
            // without writing, as it does for a null context.
            values.put(CallShowConstants.CsColumns.PHONE, phone);
            return saveValues(context, values);
        }

        public static boolean setEnable(Context context, String phone, boolean enable) {
            return setEnable(context, phone, enable, CallShowConstants.SLOT_ALL);
        }

        public static boolean setEnable(Context context, String phone, boolean enable, int slot) {
            return updateEnable(context, phone, enable, slot);
        }

        public static boolean setInfoView(Context context, String phone, Class<? extends BaseInfoLayout> infoViewClass, String config) {
            return setInfoView(context, phone, infoViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setInfoView(Context context, String phone, Class<? extends BaseInfoLayout> infoViewClass, String config, int slot) {
            return updateInfoView(context, phone, infoViewClass, config, slot);
        }

        public static boolean setContentView(Context context, String phone, Class<? extends BaseCallShowLayout> contentViewClass, String config) {
            return setContentView(context, phone, contentViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setContentView(Context context, String phone, Class<? extends BaseCallShowLayout> contentViewClass, String config, int slot) {
            return updateContentView(context, phone, contentViewClass, config, slot);
        }

        public static boolean setButtonView(Context context, String phone, Class<? extends BasePhoneButtonLayout> buttonViewClass, String config) {
            return setButtonView(context, phone, buttonViewClass, config, CallShowConstants.SLOT_ALL);
        }

        public static boolean setButtonView(Context context, String phone, Class<? extends BasePhoneButtonLayout> buttonViewClass, String config, int slot) {
            return updateButtonView(context, phone, buttonViewClass, config, slot);
        }

        public static boolean setFlashEnable(Context context, String phone, boolean enable) {
            return setFlashEnable(context, phone, enable, CallShowConstants.SLOT_ALL);
        }

        public static boolean setFlashEnable(Context context, String phone, boolean enable, int slot) {
            return updateFlashEnable(context, phone, enable, slot);
        }

    }

}
