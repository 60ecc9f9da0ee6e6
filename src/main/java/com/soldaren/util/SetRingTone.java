/*
 * Sets a ring as the phone, notification or alarm ringtone, or as contacts' custom ringtones,
 * through one shared instance whose handler shows toasts and runs deferred work. A request
 * (setDefaultRingTone or setContactRingTone) stores ringData and the source info, then gets a
 * RingCacheData from prepareCacheData. If the download is complete it calls setRing at once;
 * otherwise it records pendingSet and pendingType and shows a hint. When the DownloadManager the
 * instance registers with reports a finished download, onDownloadFinish posts it to the handler,
 * which runs the pending setRing if the rid matches. setRing registers the file in MediaStore
 * through insertRingtoneUri, applies that URI for each flagged type, notifies ring-change
 * observers and posts a result toast; the static setRingTone does a similar insert for a bare path
 * and sets a single system default.
 */
package com.soldaren.util;

import com.soldaren.common.utils.FileUtils;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.ringtone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 该类是一个单例类，负责设置铃声，将铃声的通知统一处理了.
 */
public class SetRingTone implements IDownloadListener {
    private static final String TAG = "SetRingTone";
    private static SetRingTone instance;

    /**
     * Each type is a distinct power of two, so types can be OR'd into one mask; for example 1 | 4
     * = 5 asks for both the phone and the alarm ringtone. setRing itself tests only bits 1, 2, 4
     * and 8.
     */
    public static final int SET_TYPE_RINGTONE = 1;    // 铃声
    public static final int SET_TYPE_NOTIFICATION = 2; // 短信
    public static final int SET_TYPE_ALARM = 4;       // 闹钟
    public static final int SET_TYPE_CONTACT = 8;     // 联系人
    public static final int SET_TYPE_CAILING = 16;    // 彩铃
    public static final int SET_TYPE_RINGTONE2 = 32;  // 铃声 2
    public static final int SET_TYPE_SMS = 64;       // 短信 3
    public static final int SET_TYPE_SMS2 = 128;      // 短信 4

    /**
     * Message codes used only by ToneHandler: MSG_ERROR shows a fixed error toast, MSG_HINT shows
     * the String carried in msg.obj, and MSG_DOWNLOAD_FINISHED carries a RingCacheData.
     */
    private static final int MSG_ERROR = 1001;        // 错误
    private static final int MSG_HINT = 1002;              // 提示信息
    private static final int MSG_DOWNLOAD_FINISHED = 2000; //下载完成

    private Context context;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * it, so the first getInstance(Context) call must come from a thread that has a Looper, and
     * all toasts and deferred setRing calls run on that thread.
     */
    private ToneHandler handler = new ToneHandler(this);

    /**
     * 主要用来保存通讯录的联系人和设置来电铃声的类型(默认还是自定义)
     */
    private HashMap<String, Integer> contactTargets = new HashMap<>();

    /**
     * Holds the outer object only through a WeakReference, so queued messages don't keep it alive;
     * a message that arrives after it has been collected is dropped.
     */
    private static class ToneHandler extends Handler {
        private WeakReference<SetRingTone> toneRef;

        public ToneHandler(SetRingTone tone) {
            toneRef = new WeakReference<>(tone);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast toast;
            SetRingTone tone = toneRef.get();
            if (tone == null) {
                return;
            }
            switch (msg.what) {
                // Runs a deferred set only if a request is still pending and it is for the same
                // ring; a new request in between resets pendingSet or replaces ringData, so a late
                // finish for an older ring does nothing.
                case MSG_DOWNLOAD_FINISHED:
                    RingCacheData data = (RingCacheData) msg.obj;
                    if (tone.ringData == null) {
                        return;
                    }

                    if (!tone.pendingSet) {
                        return;
                    }

                    if (data.rid != tone.ringData.getRid()) {
                        return;
                    }

                    // pendingType is the mask saved when the request was deferred, for example
                    // SET_TYPE_CONTACT from setContactRingTone. pendingSet is cleared only after
                    // setRing returns, whether or not it succeeded.
                    tone.setRing(tone.pendingType);
                    tone.pendingSet = false;
                    break;
                case MSG_ERROR:
                    toast = Toast.makeText(tone.context, tone.context.getResources().getText(R.string.set_ring_error_message), Toast.LENGTH_LONG);
                    toast.show();
                    break;

                // msg.obj must be a String here, because it is cast without a check.
                case MSG_HINT:
                    String message = (String) msg.obj;
                    toast = Toast.makeText(tone.context, message, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    }

    //这个ringData里面的就是铃声的各项信息
    private RingData ringData;
    // 记录铃声所在的songPath
    private String songPath;

    /**
     * Analytics context copied from the latest request and passed on by logFavorite.
     */
    private String sourceTag;
    private String sourceId;

    /**
     * A single slot, so only the latest deferred request is kept; each new public request first
     * sets pendingSet to false.
     */
    private int pendingType;
    private boolean pendingSet = false;

    /**
     * Private, so the instance is created only through getInstance(Context).
     */
    private SetRingTone(Context c) {
        context = c;
    }

    /**
     * 得到要设置为铃声的歌曲的缓存信息数据
     * 自制铃声的本地文件存在时，直接根据该文件生成缓存信息
     * 否则，根据rid从下载管理中查找
     * 找不到时返回null
     */
    private RingCacheData prepareCacheData() {
        RingCacheData data = null;
        // A made ring whose local file exists gets synthetic cache data with downloaded and total
        // size both equal to the file length, so the download counts as complete. For a
        // 300000-byte file, downSize = totalSize = 300000 and the set runs at once.
        if (ringData instanceof MakeRingData) {
            MakeRingData makeRingData = (MakeRingData) ringData;
            File file = new File(makeRingData.localPath);
            if (file.exists()) {
                String format = FileUtils.getFileExtension(makeRingData.localPath); //得到设置为铃声的歌曲格式
                data = new RingCacheData(ringData.name,
                        ringData.artist,
                        0,
                        (int) file.length(),
                        (int) file.length(),
                        128000,
                        format, "");
                data.setPath(makeRingData.localPath);
            } else {
                // A made ring with no local file and an empty rid returns null, which the callers
                // report through MSG_ERROR.
                if (!makeRingData.rid.equals("")) {
                    data = DownloadManager.getInstance(context).searchSongById(ringData.getRid());
                }
            }
        } else {
            // Any other RingData is looked up by rid in the download manager, and null is returned
            // when it has no entry.
            data = DownloadManager.getInstance(context).searchSongById(ringData.getRid());
        }
        return data;
    }

    /**
     * Forwards the rid and type flags, together with the sourceTag and sourceId of the latest
     * request, to an asynchronous HTTP log call.
     */
    private void logFavorite(String rid, int typeFlag) {
        HttpRequest.logFavorateAsyc(rid, typeFlag, sourceTag, sourceId);
    }

    /**
     * Synchronized lazy creation. Only the first call's context is kept, later calls ignore their
     * argument, and the new instance registers itself as the download listener.
     */
    public synchronized static SetRingTone getInstance(Context context) {
        if (instance == null) {
            instance = new SetRingTone(context);
            DownloadManager.getInstance(context).setListener(instance);
            DDLog.d(TAG, "getInstance: SetRingTone created!");
        }
        return instance;
    }

    //将联系人的铃声设置为默认
    private boolean setDefaultContactRing(String contactId) {
        // Writes the current system default phone ringtone URI into the contact's CUSTOM_RINGTONE
        // column. Any exception, including a missing default URI, is caught and turned into a
        // false result.
        boolean retValue = true;
        try {
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                    RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());
            context.getContentResolver().update(contactUri, values, null,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    /**
     * Same update, but it stores the URI returned by insertRingtoneUri, so the contact points at
     * the newly inserted media row.
     */
    private boolean setContactRing(String contactId, Uri ringUri) {
        boolean retValue = true;
        try {
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringUri.toString());
            context.getContentResolver().update(contactUri, values, null,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    /**
     * Same update, but it stores the URI that getContentUriForPath returns for ringPath.
     */
    private boolean setContactRingByPath(String contactId, String ringPath) {
        boolean retValue = true;
        try {
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                    MediaStore.Audio.Media.getContentUriForPath(ringPath).toString());
            context.getContentResolver().update(contactUri, values, null,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    /**
     * 设置通讯录联系人的铃声
     */
    private boolean applyToContacts(Uri uri) {
        // A value of 0 resets the contact to the default ringtone, 1 applies uri, and any other
        // value leaves the contact alone. Values are unboxed for the comparison, so they must not
        // be null. The result is always true.
        for (String contact : contactTargets.keySet()) {
            if (contactTargets.get(contact) == 0) {
                setDefaultContactRing(contact);
            } else if (contactTargets.get(contact) == 1) {
                setContactRing(contact, uri);
            }
        }
        return true;
    }

    /**
     * 将铃声信息插入到数据库中
     *
     * @return 返回的是插入铃声信息后的uri
     */
    private Uri insertRingtoneUri() {
        // Every failure path below posts MSG_ERROR and returns null, so callers only need to check
        // for null.
        RingCacheData data = prepareCacheData();
        if (data == null) {
            DDLog.e(TAG, "data is null");
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        String format = data.format;
        // Stored in a field because setRing passes songPath on to the manufacturer ringtone
        // helpers after this returns.
        songPath = data.getSongPath();
        File k = new File(songPath);

        int fileSize;
        try {
            // available() on a freshly opened FileInputStream gives the byte count written as
            // SIZE. A missing file throws here and aborts the insert.
            FileInputStream fi = new FileInputStream(songPath);
            fileSize = fi.available();
            fi.close();
        } catch (IOException e) {
            e.printStackTrace();
            DDLog.e(TAG, "ringtone file missing!");
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        DDLog.d(TAG, "ringtone path: " + k.getAbsolutePath());

        ContentValues values = new ContentValues();
        String mime = null;
        // A null or empty format is treated as mp3. Only "mp3" and "aac" are accepted, in any
        // letter case; for example "AAC" gives audio/aac and "wav" is rejected.
        if (format == null || format.length() == 0) { // 格式为空时按mp3处理
            mime = "audio/mp3";
            values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        } else if (data.format.equalsIgnoreCase("mp3")) {
            mime = "audio/mp3";
            values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        } else if (data.format.equalsIgnoreCase("aac")) {
            mime = "audio/aac";
            values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        } else {
            DDLog.e(TAG, "format data not support");
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        values.put(MediaStore.Audio.Media.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringData.name);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.Audio.Media.ARTIST, ringData.artist);
        // Multiplied by 1000 for the millisecond DURATION column; a duration of 30 is stored as
        // 30000.0.
        values.put(MediaStore.Audio.Media.DURATION, ringData.duration * 1000.0);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio collection for the path; a null result stops the
        // insert here.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        if (uri == null) {
            DDLog.d(TAG, "setringtone:uri is NULL!");
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        DDLog.d(TAG, "uri encoded = " + uri.toString());
        DDLog.d(TAG, "uri decoded = " + uri.getPath());

        // 先删除之前按同一路径插入的媒体记录，再重新插入
        try {
            // Removing earlier rows with the same DATA path keeps repeated sets of one file from
            // piling up duplicate rows. A failed delete is only reported, and the insert still
            // goes ahead.
            context.getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        } catch (Exception e) {
            CommonUtils.umengReportError("delete media uri error! uri = " + uri.toString() + "\n" + "path = " + k.getAbsolutePath() + "\n" + Logger.getStackTraceString(e));
        }

        Uri newUri = null;
        try {
            // The row URI returned here is what the system defaults and contacts will reference.
            newUri = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            CommonUtils.umengReportError("insert media uri error! uri = " + uri.toString() + "\n" + "path = " + k.getAbsolutePath() + "\n" + Logger.getStackTraceString(e));
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        if (newUri == null) {
            DDLog.d(TAG, "setringtone: newURI is NULL!");
            handler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        return newUri;
    }

    /**
     *
     * @param setType    设置铃声的类型
     * @param fullPath   铃声的绝对地址
     * @param name      铃声的名字
     * @param artist    歌手
     * @param duration  时间长度
     * @return  返回是否设置成功
     */
    public static boolean setRingTone(int setType, String fullPath, String name, String artist, String duration) {
        // Static path that works without an instance: it uses App.getContext(), posts no toasts,
        // and reports every failure only as false.
        if (!com.soldaren.common.utils.PermissionUtils.hasWriteSettingsPermission()) {
            return false;
        }

        File k = new File(fullPath);

        int fileSize;
        try {
            FileInputStream fi = new FileInputStream(fullPath);
            fileSize = fi.available();
            fi.close();
        } catch (IOException e) {
            e.printStackTrace();
            DDLog.e(TAG, "ringtone file missing!");
            return false;
        }

        DDLog.d(TAG, "ringtone path: " + k.getAbsolutePath());

        // The extension must be exactly "mp3" or "aac", matched case-sensitively here, so "MP3"
        // returns false.
        String format = FileUtils.getFileExtension(fullPath);

        // get mime type
        ContentValues values = new ContentValues();
        String mime = null;
        if (format.equals("mp3")) {
                mime = "audio/mp3";
                values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        } else if (format.equals("aac")){
                mime = "audio/aac";
                values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        }else{
            DDLog.e(TAG, "format data not support");
            return false;
        }

        values.put(MediaStore.Audio.Media.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // duration is stored exactly as passed in, with no unit conversion.
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        if (uri == null) {
            DDLog.d(TAG, "setringtone:uri is NULL!");
            return false;
        }

        DDLog.d(TAG, "uri encoded = " + uri.toString());
        DDLog.d(TAG, "uri decoded = " + uri.getPath());

        // 先删除之前按同一路径插入的媒体记录，再重新插入
        try {
            // The same delete-then-insert as insertRingtoneUri; a failed delete is ignored
            // silently.
            App.getContext().getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        } catch (Exception e) {
        }

        Uri newUri = null;
        try {
            newUri = App.getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            return false;
        }
        if (newUri == null) {
            DDLog.d(TAG, "setringtone: newURI is NULL!");
            return false;
        }

        // setType goes straight to RingtoneManager, so it must be a RingtoneManager TYPE_ value;
        // TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are 1, 2 and 4, the same numbers as the
        // first three SET_TYPE_ flags.
        RingtoneManager.setActualDefaultRingtoneUri(App.getContext(), setType, newUri);

        return true;
    }

    /**
     * Drops queued toasts and any deferred set, then clears the singleton, so the next
     * getInstance(Context) builds a new instance and registers it as the listener again.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        pendingSet = false;
        instance = null;
    }

    @Override
    public void onDownloadStart(RingCacheData data) {

    }

    @Override
    public void onDownloadProgress(RingCacheData data) {

    }

    @Override
    public void onDownloadFinish(RingCacheData data) {
        // Moves the finish event onto the handler's thread, where the pending state is checked and
        // setRing runs.
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_FINISHED, data);
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(RingCacheData data, int errorCode) {

    }

    @Override
    public void onDownloadCancel(RingCacheData data) {

    }

    /**
     * 设置铃声给通讯录联系人的接口
     * @param newTargets 联系人id到设置方式的映射(0为默认铃声，1为当前铃声)
     * @param ring 这个是原铃声对应的ringData
     */
    public void setContactRingTone(HashMap<String, Integer> newTargets, RingData ring, String sourceTag, String sourceId) {
        // The targets map is copied, so later changes to newTargets don't affect a deferred set.
        contactTargets.clear();
        contactTargets.putAll(newTargets);
        pendingSet = false;
        ringData = ring;
        this.sourceTag = sourceTag;
        this.sourceId = sourceId;

        // 铃声下载完成后才去设置
        RingCacheData data = prepareCacheData();
        if (data == null) {
            DDLog.e(TAG, "不应该为空，找漏洞吧！");
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        // A download counts as incomplete when fewer bytes are downloaded than the total, or when
        // the total is negative. For example, downSize 400000 with totalSize 900000 defers the set
        // until the download finishes.
        if (data.downSize < data.totalSize || data.totalSize < 0) {
            pendingSet = true;
            pendingType = SET_TYPE_CONTACT;
            Message msg = new Message();
            msg.what = MSG_HINT;
            String message = context.getResources().getString(R.string.set_ring_not_down_finish_hint);
            String types = "";
            types += context.getResources().getString(R.string.set_ring_contact);
            msg.obj = message + types;
            handler.sendMessage(msg);
        } else {
            setRing(SET_TYPE_CONTACT);
        }
    }

    /**
     * Same flow as setContactRingTone but for a type mask, leaving contactTargets unchanged; data
     * can be null only when prepareCacheData finds nothing.
     */
    public void setDefaultRingTone(int type, RingData ring, String sourceTag, String sourceId) {

        pendingSet = false;
        ringData = ring;
        this.sourceTag = sourceTag;
        this.sourceId = sourceId;

        // 铃声下载完成后才去设置
        RingCacheData data = prepareCacheData();
        if (data == null) {
            DDLog.e(TAG, "不应该为空，找漏洞吧！");
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        DDLog.d(TAG, "type = " + type);

        if (data.downSize < data.totalSize || data.totalSize < 0) {
            DDLog.d(TAG, "铃声尚未下载完成，下载完之后再设置铃声");
            pendingSet = true;
            pendingType = type;
            Message msg = new Message();
            msg.what = MSG_HINT;
            String message = context.getResources().getString(R.string.set_ring_not_down_finish_hint);
            String types = "";
            // The hint text groups the flags: 1 and 32 as an incoming call, 2, 64 and 128 as a
            // message, and 4 as an alarm, so a mask of 5 appends the incoming-call and alarm
            // texts.
            if ((type & SET_TYPE_RINGTONE) != 0 || (type & SET_TYPE_RINGTONE2)!=0) {
                types += context.getResources().getString(R.string.set_ring_incoming_call);
            }

            if ((type & SET_TYPE_NOTIFICATION) != 0 || (type & SET_TYPE_SMS)!=0 || (type & SET_TYPE_SMS2)!=0) {
                types += context.getResources().getString(R.string.set_ring_message);
            }

            if ((type & SET_TYPE_ALARM) != 0) {
                types += context.getResources().getString(R.string.set_ring_alarm);
            }
            msg.obj = message + types;
            handler.sendMessage(msg);
        } else {
            setRing(type);
        }
    }

    /**
     * Returns false without a toast when the write-settings permission is missing; after a
     * successful insert it returns true.
     */
    public boolean setRing(final int ringType) {
        if(! PermissionUtils.hasWriteSettingsPermission()){
            return false;
        }

        DDLog.d(TAG, "in setRing");

        Uri uri = null;
        // Must run first, because it also sets songPath, which the manufacturer helpers below
        // read.
        uri = insertRingtoneUri();

        if (uri == null) {
            return false;
        }

        // For each applied type, the rid and name are saved to shared preferences under that
        // type's keys before the system setting is changed.
        if ((ringType & SET_TYPE_RINGTONE) != 0) { // 设置铃声
            SharedPref.savePrefString(context, "user_ring_phone_select", ringData.rid);
            SharedPref.savePrefString(context, "user_ring_phone_select_name", ringData.name);

            // This brand check sends every type to its own helper, passing the whole mask, instead
            // of using the manufacturer helper and RingtoneManager.
            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, ringType);
            } else {
                SystemRingtoneUtils.setManufacturerRingtoneRing(context, uri, songPath);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
        }

        if ((ringType & SET_TYPE_NOTIFICATION) != 0) {
            SharedPref.savePrefString(context, "user_ring_notification_select", ringData.rid);
            SharedPref.savePrefString(context, "user_ring_notification_select_name", ringData.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, ringType);
            } else {
                SystemRingtoneUtils.setManufacturerSmsRing(context, uri, songPath);
                // On the brand named in this check, the notification sound is set only through the
                // manufacturer helper.
                if (!Build.BRAND.equalsIgnoreCase("OPPO")) { // OPPO上不通过系统接口设置通知铃声
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
            }
        }

        if ((ringType & SET_TYPE_ALARM) != 0) {
            SharedPref.savePrefString(context, "user_ring_alarm_select", ringData.rid);
            SharedPref.savePrefString(context, "user_ring_alarm_select_name", ringData.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, ringType);
            } else {
                SystemRingtoneUtils.setManufacturerAlarmRing(context, uri, songPath);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            }
        }

        // Uses the contactTargets saved by the latest setContactRingTone call.
        if ((ringType & SET_TYPE_CONTACT) != 0) {
            applyToContacts(uri);
        }

        // 设置铃声成功后，发送通知
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
            @Override
            public void call() {
                // Runs asynchronously and reads the ringData field when it runs, so a new request
                // made in between changes what observers receive.
                ob.onRingtoneChanged(ringType, ringData);
            }
        });

        // Builds the success toast from the applied types, each followed by a space; a mask of 5
        // gives set_ring_hint, then the incoming-call text, then the alarm text. It also logs one
        // statistics event for each of the phone, message and alarm types.
        Message msg = new Message();
        msg.what = MSG_HINT;
        String message = context.getResources().getString(R.string.set_ring_hint);
        String types = "";
        if ((ringType & SET_TYPE_RINGTONE) != 0) {
            types += context.getResources().getString(R.string.set_ring_incoming_call);
            types += " ";
            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "来电铃声");
        }

        if ((ringType & SET_TYPE_NOTIFICATION) != 0) {
            types += context.getResources().getString(R.string.set_ring_message);
            types += " ";
            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "短信铃声");
        }

        if ((ringType & SET_TYPE_ALARM) != 0) {
            types += context.getResources().getString(R.string.set_ring_alarm);
            types += " ";
            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "闹铃铃声");
        }

        if ((ringType & SET_TYPE_CONTACT) != 0) {
            types += context.getResources().getString(R.string.set_ring_contact);
        }
        msg.obj = message + types;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Returns the current instance, or null before the first getInstance(Context) call or after
     * onDestroy; it never creates one.
     */
    public static SetRingTone getInstance(){
        if(instance!=null){
            return instance;
        }else{
            return null;
        }
    }
}
