/*
 * Sets SIM-specific call and message sounds through an audio-profile service that is reached
 * entirely by reflection. The constructor reads the extra type constants from RingtoneManager.
 * Each setter calls setRingtoneViaProfile, which gets the cached binder, wraps it in a service
 * proxy through the nested Stub's asInterface, refreshes the active profile key and invokes
 * setRingtoneUri for that profile. When there is no binder, it falls back to the standard default
 * setting instead. One system property decides dual-SIM support for both ring kinds.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soldaren.tools.os.OsUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/*
    金立手机的铃声 专项处理；
 */
public class GioneeRingtoneHandler extends DuoMessageRingHandler {

    /**
     * The setter method is cached on first use; the active profile key is read on each use. The
     * binder is cached separately.
     */
    private Method setRingtoneUriMethod;
    /**
     * Valid only right after getSetRingtoneMethod, which resets and refills it;
     * setRingtoneViaProfile reads it immediately after that call.
     */
    private String activeProfileKey;
    private IBinder audioProfileBinder;

    // 默认值，构造时通过反射读取系统的实际类型值
    private int sim2RingtoneType = 1;
    /**
     * SIM1 message sounds use this reflected TYPE_MMS value, not TYPE_NOTIFICATION.
     */
    private int sim1MessageType = 2;
    private int sim2MessageType = 2;

    /**
     * All three lookups share one try, so the first missing field leaves itself and every later
     * field at its default. For example, a missing TYPE_RINGTONE2 keeps the values 1, 2 and 2.
     */
    public GioneeRingtoneHandler() {
        // 在这里使用反射方法获取 TYPE 参数
        try {
            Class<?> ringTypeClass = Class.forName("android.media.RingtoneManager");

            Field ringField = ringTypeClass.getField("TYPE_RINGTONE2");
            sim2RingtoneType = (Integer) ringField.get(null);

            Field sim1Field = ringTypeClass.getField("TYPE_MMS");
            sim1MessageType = (Integer) sim1Field.get(null);

            Field sim2Field = ringTypeClass.getField("TYPE_MMS2");
            sim2MessageType = (Integer) sim2Field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the service named "audioprofile_service" through ServiceManager.getService. A null
     * result or an exception leaves the cache null, so the next call tries again.
     */
    private IBinder getAudioProfileBinder() {
        if (audioProfileBinder == null) {
            try {
                Class<?> clazz_ServiceManager = Class.forName("android.os.ServiceManager");
                Method getService = clazz_ServiceManager.getMethod("getService", String.class);
                Object service = clazz_ServiceManager.newInstance();
                audioProfileBinder = (IBinder) getService.invoke(service, "audioprofile_service");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioProfileBinder;
    }

    /**
     * Builds a new proxy on each call: it finds the Stub class among the interface's nested
     * classes and calls asInterface with the binder. Returns null when the interface class is
     * absent or reflection throws.
     */
    private Object getAudioProfileService() {
        Object ipaObj = null;
        try {
            Class<?> ipaClass = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");  // 1、获取到Ipa服务类
            IBinder binder = getAudioProfileBinder();
            Class<?>[] declaredClasses = ipaClass.getDeclaredClasses();
            for (Class<?> declaredClass : declaredClasses) {
                if (declaredClass.getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub")) {
                    Method asInterface = declaredClass.getMethod("asInterface", IBinder.class);
                    ipaObj = asInterface.invoke(declaredClass, binder);  // 拿到该Ipa服务实例
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipaObj;
    }

    private Method getSetRingtoneMethod() {
        // The active profile key is read on every call. If that read throws, the key stays null
        // and the setter, if not yet resolved, is retried next time.
        activeProfileKey = null;
        try {
            Class<?> profileServiceClass = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
            Method getActiveProfileKeyMethod = profileServiceClass.getMethod("getActiveProfileKey");
            activeProfileKey = (String) getActiveProfileKeyMethod.invoke(getAudioProfileService());
            if (setRingtoneUriMethod == null) {
                // Resolved once with the signature (String key, int type, Uri uri) and kept for
                // later calls.
                setRingtoneUriMethod = profileServiceClass.getMethod("setRingtoneUri", String.class, int.class, Uri.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setRingtoneUriMethod;
    }

    /**
     * True only when ro.gn.gemini.support equals "yes", ignoring case. An unset property reads as
     * "no", and an empty value or an exception gives false.
     */
    private boolean isGeminiSupported() {
        try {
            String value = OsUtil.getSystemProperties("ro.gn.gemini.support", "no");
            if (!TextUtils.isEmpty(value)) {
                return value.equalsIgnoreCase("yes");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 调用非开放 API
    private void setRingtoneViaProfile(@NonNull Context context, @NonNull Uri uri, int ringType) throws Exception {
        // The system default is written only when no profile binder exists. With a binder but no
        // setter or key, nothing is written and an exception is raised.
        if (getAudioProfileBinder() != null) {
            // Called before the key check because this call is what refreshes activeProfileKey.
            Method setter = getSetRingtoneMethod();
            if (setter != null &&
                    !TextUtils.isEmpty(activeProfileKey)) {
                setter.invoke(getAudioProfileService(), activeProfileKey, ringType, uri); // 调用该方法修改双卡铃声
            } else {
                throw new Exception("audio profile setter or key unavailable");
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, ringType, uri);
        }
    }

    @Override
    public boolean duoMessageRingEnable(@NonNull Context context) {
        return isGeminiSupported();
    }

    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        return isGeminiSupported();
    }

    /**
     * Each setter returns true once the write returns, so any failure reaches the caller as an
     * exception and never as false.
     */
    @Override
    public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception {
        setRingtoneViaProfile(context, uri, sim1MessageType);
        return true;
    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception {
        // SIM1 calls use the standard TYPE_RINGTONE, while SIM2 uses the reflected TYPE_RINGTONE2.
        setRingtoneViaProfile(context, uri, RingtoneManager.TYPE_RINGTONE);
        return true;
    }

    @Override
    public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception {
        setRingtoneViaProfile(context, uri, sim2MessageType);
        return true;
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception {
        setRingtoneViaProfile(context, uri, sim2RingtoneType);
        return true;
    }
}
