/*
 * Plays ringtone audio as an Android Service, either from a local file or while the file is still
 * being fetched through DownloadManager. setSong turns a list entry into a RingCacheData via
 * prepareSongCache. It then plays at once, or sets pendingPlay until download messages report
 * enough buffered bytes. Download, completion, progress-Timer and call-state callbacks are not
 * acted on where they arrive: each is posted as a message to one Handler, which pauses on a low
 * buffer, resumes when it refills, retries as mp3 after a failed start and advances through
 * playList when continuous play is on. The lock guards setSong, reset and the nulling of the
 * handler in onDestroy, and status changes reach IPlayStatusObserver observers through setStatus.
 */
package com.soldaren.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放服务 子类，播放类接口
 */

public class PlayerService extends Service implements IDownloadListener, BasePlayer.OnCompletionListener {
    private static final String logTag = PlayerService.class.getSimpleName();

    private static boolean inSettingRingtone = false;   // 是否正在设置铃声

    // 正在播放的歌曲列表，播放完毕后用于取下一曲
    private static DDList playList;

    private final Object lock = new Object();

    // MSG_TYPE
    private static final int MSG_DOWNLOAD_START = 3001;
    private static final int MSG_DOWNLOAD_PROGRESS = 3002;
    private static final int MSG_DOWNLOAD_FINISH = 3003;
    private static final int MSG_SONG_INFO_UPDATE = 3004;
    private static final int MSG_DOWNLOAD_FAILED = 3005;    // 下载失败的handler
    /**
     * Sent once per second by the Timer started in play and resume; drives the low-buffer check in
     * the handler.
     */
    private static final int MSG_PLAY_TIMER = 3100;
    private static final int MSG_PLAY_COMPLETE = 3101;
    /**
     * Posted by play when a source that is neither local nor mp3 fails to start, so the reload
     * through setSong runs after play has returned.
     */
    private static final int MSG_RETRY_MP3 = 3200;
    public static final int INTENT_PLAY_COMPLETE = 4000;
    /**
     * Ringing and off-hook both map to MSG_CALL_OFFHOOK; only the idle state maps to
     * MSG_CALL_IDLE.
     */
    private static final int MSG_CALL_IDLE = 3201;
    private static final int MSG_CALL_OFFHOOK = 3202;

    /**
     * Intent actions handled by onStartCommand; both do nothing unless a current song exists.
     */
    private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.soldaren.ringtone.PlayerService.togglePlayPause";
    private static final String ACTION_TOGGLE_NEXT = "com.soldaren.ringtone.PlayerService.toggleNext";

    /**
     * The same id is cancelled in onDestroy.
     */
    private static final int NOTIFICATION_ID = 2001;

    public static final String PLAYER_EXIT_APP_ACTION = "com.soldaren.ringtone.exitapp";

    /**
     * Last reason passed to onDownloadFailed; setStatus checks it on every call.
     */
    public int mFiledReason = 0;

    /**
     * Values of status, also passed to observers in onStatusChange.
     */
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_STOPED = 4;
    public static final int STATUS_FAILED = 5;

    /**
     * Both factors are seconds, turned into bytes as bitrate * factor / 8; at bitrate 128000 that
     * is 160000 bytes needed to start or resume, and 80000 bytes below which playback auto-pauses.
     */
    private static final int BUFFER_START_FACTOR = 10;   // 缓冲多少秒后开始播放
    private static final int BUFFER_LOW_FACTOR = 5;     // 缓冲少于多少秒认为缓冲不充足了，需要暂停

    private DownloadManager downloadManager;
    /**
     * One of PlayerManager's two players; play picks it again on every call from whether the
     * download is complete.
     */
    private BasePlayer player;

    private boolean pendingPlay; // 是否等待下载足够起播时间后播放
    /**
     * Set only by retrySongAsMp3 and used by the next setSong, whose finally block clears it, so
     * it affects a single prepareSongCache call.
     */
    private boolean preferMp3;
    /**
     * Static, so it is shared by every instance of the service; onCreate, onDestroy and reset
     * clear it, and while it is null the getters return -1 or an empty string.
     */
    private static RingCacheData currentSong;
    private static RingData currentRingData;

    /**
     * True from a successful play until stop; pause and autopause leave it true, so setSong and
     * onDestroy still stop a paused song.
     */
    private boolean isPlaying = false;
    private boolean pausedForBuffering = false; // 因为缓冲不足而暂停
    /**
     * A fresh Timer is made in play and resume because a cancelled java.util.Timer cannot be
     * scheduled again; pause, autopause, stop and completion cancel and null it.
     */
    private Timer progressTimer;
    /**
     * Set by prepareSongCache; a local source gets no mp3 retry after a failed start.
     */
    private boolean isLocalSong;

    private int status;
    /**
     * Player-reported length, in the same units as getCurPos, cached when play succeeds and used
     * to map the playback position to bytes.
     */
    private int duration;
    private int bitrate;
    /**
     * Format picked for the current song; progress messages for any other format are ignored, and
     * "mp3" here means a failed start gets no further retry.
     */
    private String curFormat = "";

    /**
     * isCallIn is true from a ringing or off-hook state until idle; pendingResumeAfterCall records
     * that play or resume was asked for in that time, or that a playing song was paused by the
     * call.
     */
    private boolean isCallIn = false;
    private boolean pendingResumeAfterCall = false;
    private CallStateListener callStateListener = null;
    private TelephonyManager telephonyManager;

    private NotificationManager notificationManager = null;

    private IBinder binder = new MyBinder();

    /**
     * Index into playList of the current entry, -1 after reset; advancing wraps, so with 3 entries
     * index 2 moves to 0.
     */
    private int playIndex=-1;


    /**
     * Returned from onBind, so bound clients get the service object itself and call its public
     * methods directly.
     */
    public class MyBinder extends Binder {
        public PlayerService getService() {
            DDLog.d(logTag, "Service: getService finished!");
            return PlayerService.this;
        }
    }

    public PlayerService() {
        DDLog.d(logTag, "PlayerService constructor.");
    }

    /**
     * Bundles the song and the failure reason so both fit in one Message obj.
     */
    private class DownloadFailure {
        public RingCacheData song;
        public int reason;
    }

    /**
     * Does no playback work itself: each state is forwarded as a message so pausing and resuming
     * happen on the handler's thread, and the lock check skips the send once onDestroy has nulled
     * the handler.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    synchronized (lock) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CALL_IDLE);
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    synchronized (lock) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CALL_OFFHOOK);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Registers this service as the download listener and as the completion listener of both
     * players before any song is set, so either player's completion reaches onCompletion.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DDLog.d(logTag, "PlayerService onCreate.");

        downloadManager = DownloadManager.getInstance(getApplicationContext());
        downloadManager.setListener(this);
        downloadManager.setPlayer(this);


        callStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Any exception from registering is only logged; no call-state messages then arrive and
        // calls never pause playback.
        try {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerManager.getInstance().getSystemPlayer().setOnCompletionListener(this);
        PlayerManager.getInstance().getMelnodexPlayer().setOnCompletionListener(this);

        // Starts stopped with no song, the same state reset leaves behind.
        status = STATUS_STOPED;
        currentSong = null;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reports a statistics event for each native decoder that failed to load; isDecoderLoaded
        // is then false, so only fully downloaded files can start.
        if (!NativeMP3Decoder.isLoadLibSuccess()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("lib", "mad");
            StatisticsHelper.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }
        if (!NativeAACDecoder.isLoadLidSuccess()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("lib", "aac");
            StatisticsHelper.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }
        DDLog.d(logTag, "Service: PlayerService onCreate Finished!");
    }

    /**
     * Returns the superclass result for every intent; only the two toggle actions act, and only
     * while a song is selected.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DDLog.d(logTag, "PlayerService onStartCommand.");
        if (null != intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_TOGGLE_PLAY_PAUSE)) {
                if (currentSong != null) {
                    // Toggle follows status: playing pauses, paused resumes, and any other state
                    // (stopped, complete, failed, downloading) calls play from scratch.
                    if (status == STATUS_PLAY) {
                        pause();
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
                    } else if (status == STATUS_PAUSED) {
                        resume();
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
                    } else {
                        if (play() == 1) {
                            DDLog.d(logTag, "fuck, current song is full from notification bar");
                            CommonUtils.umengReportError("play from notification bar. currentSong is null!");
                        }
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
                    }
                }
            } else if (action != null && action.equals(ACTION_TOGGLE_NEXT)) {
                if (currentSong != null) {
                    if (isPlaying) {
                        stop();
                    }
                    // Next advances only under the same conditions as auto-advance on completion;
                    // otherwise the song stays stopped.
                    if (CommonUtils.isContinuousPlay() && !inSettingRingtone && playList.size() > 1) {
                        playIndex = (++playIndex) % playList.size();
                        setSong(playList, playIndex);
                    }
                }
            }
        }
        DDLog.d(logTag, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DDLog.d(logTag, "Service: PlayerService onBind Finished!");
        return binder;
    }

    /**
     * Stops playback, removes the call listener, then clears the handler under the lock so
     * callbacks still running on other threads see null and drop their messages.
     */
    @Override
    public void onDestroy() {
        DDLog.d(logTag, "PlayerService onDestroy.");

        if (isPlaying) {
            stop();
        }

        try {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callStateListener = null;

        // PlayerManager and DownloadManager singletons are both torn down along with the service.
        PlayerManager.getInstance().onDestroy();

        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager = null;


        stopSelf();
        currentSong = null;
        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            DDLog.d(logTag, "ServiceOnDestroy: mHandler = null!");
        }

        DownloadManager.getInstance(getApplicationContext()).onDestroy();
        DDLog.d(logTag, "Service: onDestroy Finished!");
        super.onDestroy();
    }

    /**
     * True only if both native decoders loaded; without both, a partial download is never started.
     */
    private boolean isDecoderLoaded() {
        return NativeAACDecoder.isLoadLidSuccess() && NativeMP3Decoder.isLoadLibSuccess();
    }

    // 已下载完毕，或已缓冲足够起播时长且解码库可用，即可开始播放
    private boolean isEnoughBuffered(RingCacheData ringCacheData) {
        // A download counts as complete when downSize equals totalSize; a partial one needs more
        // than bitrate * 10 / 8 bytes, e.g. over 160000 bytes at bitrate 128000.
        boolean isDownComplete = (ringCacheData.downSize == ringCacheData.totalSize);
        boolean isBitrateEnough = false;

        // With no known bitrate (0 or less) only a complete download counts as enough.
        if (ringCacheData.bitrate > 0) {
            if (ringCacheData.downSize > (ringCacheData.bitrate * BUFFER_START_FACTOR / 8)) {
                isBitrateEnough = true;
            }
        }

        return (isBitrateEnough && isDecoderLoaded()) || isDownComplete;
    }

    /**
     * 本地存在完整文件或者下载完毕，则是下载完毕的状态
     *
     * @param ringCacheData song
     * @return true if download complete
     */
    private boolean isDownloadComplete(RingCacheData ringCacheData) {
        // Also needs totalSize > 0, so an unknown or empty size never counts as complete; the
        // check reads currentSong, and every caller passes currentSong as the argument.
        if (currentSong.downSize == currentSong.totalSize && currentSong.totalSize > 0) {
            return true;
        }

        return false;
    }

    /**
     * Drops events for any song but the current one before posting; the handler checks the rid
     * again because currentSong may change before the message runs.
     */
    @Override
    public void onDownloadStart(RingCacheData ringCacheData) {
        if (currentSong != null && ringCacheData != null) {
            if (ringCacheData.rid != currentSong.rid) {
                return;
            }
        } else {
            return;
        }

        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_DOWNLOAD_START, ringCacheData);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadProgress(RingCacheData ringCacheData) {
        if (currentSong != null && ringCacheData != null) {
            if (ringCacheData.rid != currentSong.rid) {
                return;
            }
        } else {
            return;
        }

        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, ringCacheData);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Posts without filtering; MSG_DOWNLOAD_FINISH checks the rid on the handler thread.
     */
    @Override
    public void onDownloadFinish(RingCacheData ringCacheData) {
        DDLog.d(logTag, "PlayerService: onDownloadFinish!");

        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_DOWNLOAD_FINISH, ringCacheData);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * mFiledReason is set right away on the calling thread, so the next setStatus sees it even
     * before the failure message is handled.
     */
    @Override
    public void onDownloadFailed(RingCacheData ringCacheData, int reason) {
        DownloadFailure downloadFailure = new DownloadFailure();
        downloadFailure.song = ringCacheData;
        downloadFailure.reason = reason;
        mFiledReason = reason;

        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_DOWNLOAD_FAILED, downloadFailure);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * A cancel is not treated as a failure: it only has DownloadManager update the stored song
     * info through MSG_SONG_INFO_UPDATE.
     */
    @Override
    public void onDownloadCancel(RingCacheData ringCacheData) {
        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_SONG_INFO_UPDATE, ringCacheData);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Reloads the same entry with preferMp3 set, so the ordinary online branch of prepareSongCache
     * picks mp3; setSong clears the flag again, giving one mp3 attempt per request.
     */
    private void retrySongAsMp3(DDList list_to_play, int idx) {
        preferMp3 = true;
        setSong(list_to_play, idx);
    }


    /**
     * Static flag read on completion and on toggle-next; while it is true, continuous play does
     * not advance.
     */
    public static void setInSettingRingtone(boolean inSettingRingtone) {
        PlayerService.inSettingRingtone = inSettingRingtone;
    }

    /**
     * Maps a RingData to a RingCacheData, setting curFormat and isLocalSong as side effects;
     * returns null when a required local file is missing and there is nothing to download, which
     * setSong turns into STATUS_FAILED.
     */
    private RingCacheData prepareSongCache(RingData songinfo, boolean preferMp3) {

        boolean isCmccCailing = false;
        boolean isCuccCailing = false;
        boolean isCtccCailing = false;
        boolean isCtccDiyCailing = false;

        isLocalSong = false;

        // Carrier checks run in order and the first match wins: cid with hasmedia 0, then ctcid
        // with no aac or mp3 url, then cucid with empty cuurl and no aac url; the flags only
        // matter in the online branch below.
        if (!songinfo.cid.equals("") && songinfo.hasmedia==0) {
            DDLog.d(logTag, "SetSong: current ring is cmcc cailing");
            isCmccCailing = true;
        } else if (!songinfo.ctcid.equals("") && !songinfo.hasAACUrl() && !songinfo.hasMP3Url()) {
            DDLog.d(logTag, "SetSong: current ring is ctcc cailing");
            isCtccCailing = true;
            // A ctcid with this prefix also sets isCtccDiyCailing, and such entries are fetched as
            // wav.
            if(songinfo.ctcid.startsWith("81007")){
                isCtccDiyCailing = true;
                DDLog.d(logTag, "ctcc diy cailing");
            }
        } else if (!songinfo.cucid.equals("") && TextUtils.isEmpty(songinfo.cuurl) && !songinfo.hasAACUrl()) {
            DDLog.d(logTag, "SetSong: current ring is cucc cailing");
            isCuccCailing = true;
        }
        String savePath;
        // A MakeRingData first tries its local file, and otherwise downloads by rid as mp3.
        if (songinfo instanceof MakeRingData) {
            DDLog.d(logTag, "制作的铃声");
            MakeRingData makeRingData = (MakeRingData) songinfo;
            File ringDiyFile = new File(makeRingData.localPath);
            if (ringDiyFile.exists()) {
                DDLog.d(logTag, "本地存在, path:" + makeRingData.localPath);
                savePath = makeRingData.localPath;
                curFormat = FileUtils.getFileExtension(savePath);
                // rid is parsed with 0 as the fallback when the string is not a number.
                int rid = FormatUtils.String2Int(makeRingData.rid, 0);
                isLocalSong = true;
                // Both size arguments are the file length, so the entry starts out complete and
                // play uses the system player for a non-empty file.
                RingCacheData cacheData = new RingCacheData(makeRingData.name, makeRingData.artist,rid, (int) ringDiyFile.length(),
                        (int) ringDiyFile.length(), 128000, curFormat, "");
                cacheData.setPath(savePath);
                return cacheData;
            } else {
                if (!makeRingData.rid.equals("")) { // 本地没有但有rid，则从线上获取
                    curFormat = "mp3";
                    DDLog.d(logTag, "mCurFormat = mp3");
                    return downloadManager.getSong(songinfo, curFormat);
                } else {
                    DDLog.e(logTag, "制作的铃声，但本地没有，线上也没有，无法播放");
                    return null;
                }
            }
        } else if (!songinfo.localPath.equals("")) { // 是否存在本地铃声
            File ringDiyFile = new File(songinfo.localPath);
            if (ringDiyFile.exists()) {
                DDLog.d(logTag, "本地存在, path:" + songinfo.localPath);
                savePath = songinfo.localPath;
                curFormat = FileUtils.getFileExtension(savePath);
                isLocalSong = true;
                // A plain local file gets rid 0, which getCurrentSong then reports.
                RingCacheData cacheData = new RingCacheData(songinfo.name, songinfo.artist, 0, (int) ringDiyFile.length(),
                        (int) ringDiyFile.length(), 128000, curFormat, "");
                cacheData.setPath(savePath);
                return cacheData;
            } else {
                return null;
            }
        } else { // 在线铃声，从网络下载
            DDLog.d(logTag, "在线铃声");
            // The prefixed ctcid case uses wav and the other carrier cases mp3; an ordinary entry
            // uses aac with an aac url, mp3 with only an mp3 url, and aac with neither, and
            // preferMp3 overrides only this ordinary case.
            if (isCtccDiyCailing) {
                curFormat = "wav";
            } else if (isCmccCailing) {
                curFormat = "mp3";
            } else if (isCtccCailing || isCuccCailing) {
                curFormat = "mp3";
            } else {
                if (preferMp3){
                    curFormat = "mp3";
                } else {
                    if (songinfo.hasAACUrl()) { // 是否有aac的播放地址
                        curFormat = "aac";
                    } else if (songinfo.hasMP3Url()) {
                        curFormat = "mp3";
                    } else {
                        curFormat = "aac";
                    }
                }
            }
            DDLog.d(logTag, "mCurFormat = " + curFormat);

            return downloadManager.getSong(songinfo, curFormat);
        }
    }

    /**
     * Selects entry idx of list, stops current playback, notifies observers and either starts play
     * or waits for the download; everything after the URL fix-up runs under the lock, and a null
     * list or null entry returns with nothing changed.
     */
    public void setSong(final DDList list, final int idx) {
        if (list == null) {
            return;
        }

        final RingData songinfo = (RingData) list.get(idx);
        if (songinfo == null) {
            return;
        }

        // 设置url时，如果是相对路径并且有baseurl，则先填补成绝对路径
        String baseurl = list.getBaseURL();
        // Relative URLs are prefixed in place on the RingData, e.g. base B and url r.aac become
        // Br.aac; the startsWith check keeps a later call from adding the prefix twice.
        if (baseurl != null && baseurl.length() > 0) {
            if (songinfo.lowAACURL != null && songinfo.lowAACURL.length() > 0 && !songinfo.lowAACURL.startsWith(baseurl)) {
                songinfo.lowAACURL = baseurl + songinfo.lowAACURL;
            }
            if (songinfo.highAACURL != null && songinfo.highAACURL.length() > 0 && !songinfo.highAACURL.startsWith(baseurl)) {
                songinfo.highAACURL = baseurl + songinfo.highAACURL;
            }
            if (songinfo.mp3URL != null && songinfo.mp3URL.length() > 0 && !songinfo.mp3URL.startsWith(baseurl)) {
                songinfo.mp3URL = baseurl + songinfo.mp3URL;
            }
        }

        synchronized (lock) {
            DDLog.d(logTag, "SetSong: enter, get mLock.");
            if (isPlaying) {
                stop();
            }


            // 切换列表时通知原列表取消播放
            if(playList!=list){
                if(playList!=null) {
                    final String cancelListId = playList.getListId();
                    final int cancelIndex = playIndex;
                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new MessageManager.Caller<IPlayStatusObserver>() {
                        @Override
                        public void call() {
                            ob.onCancelPlay(cancelListId, cancelIndex);
                        }
                    });
                }

                playList = list;
            }

            playIndex=idx;
            // onSetPlay reads playList and playIndex when the async call runs, not when it is
            // queued.
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new MessageManager.Caller<IPlayStatusObserver>() {
                @Override
                public void call() {
                    ob.onSetPlay(playList.getListId(), playIndex);
                }
            });

            pausedForBuffering = false;

            // A completion queued for the previous song is dropped so it cannot advance past the
            // new one.
            handler.removeMessages(MSG_PLAY_COMPLETE);


            RingCacheData song = null;
            try {
                // An exception while preparing is only logged and leaves song null, which ends in
                // STATUS_FAILED; preferMp3 is cleared either way.
                song = prepareSongCache(songinfo, preferMp3);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                preferMp3 = false;
            }


            if (song != null) {
                // The song is recorded before the list checks below, so an early return leaves it
                // selected but not playing.
                currentSong = song;
                currentRingData = songinfo;

                // 检查彩铃的ID是有有效
                if (list.getListId().equals("cmcc_cailing")) {
                    // In these two lists an entry is refused with a toast when its cid is not 32
                    // characters long, or when its cucid has the shown prefix.
                    if (songinfo.cid.equals("") || songinfo.cid.length() != 32) {
                        KwToast.show("该彩铃为移动赠送彩铃，暂时无法试听，可以正常设置为默认彩铃");
                        return;
                    }
                } else if (list.getListId().equals("cucc_cailing" ) && songinfo.cucid.startsWith("91789000")) {
                    KwToast.show("该彩铃暂时无法试听, 可以正常设置为默认彩铃");
                    return;
                }

                // This choice of player is provisional; play chooses again using the same
                // completeness check.
                if (!isDownloadComplete(currentSong) && isDecoderLoaded()) {
                    DDLog.d(logTag, "play incomplete resource.");
                    player = PlayerManager.getInstance().getMelnodexPlayer();
                } else {
                    DDLog.d(logTag, "play complete resource.");
                    player = PlayerManager.getInstance().getSystemPlayer();
                }

                DDLog.d("TAG", "setSong: currentSong rid = " + currentSong.rid);
                HttpRequest.httpMelnodexLog("play_music", "play", "&rid=" + currentSong.rid + "&listid=" + playList.getListId() + "&listtype=" + playList.getListType().toString());

                // Plays now if enough is buffered; otherwise pendingPlay waits for
                // MSG_DOWNLOAD_PROGRESS or MSG_DOWNLOAD_FINISH to call play, with status reported
                // as downloading.
                if (isEnoughBuffered(currentSong)) {
                    pendingPlay = false;
                    if (play() == 1) {
                        CommonUtils.umengReportError("play from PlayerService setSong, currentSong is null!");
                    }
                } else {
                    pendingPlay = true;
                    setStatus(STATUS_DOWNLOADING);
                }
                DDLog.d(logTag, "SetSong: leave, release mLock.");
            } else {
                // 如果预处理返回null，则认为失败
                setStatus(STATUS_FAILED);
            }
        }
    }

    // 服务类是否正在播放
    public boolean isPlaying() {
        return isPlaying;
    }

    public int getStatus() {
        return status;
    }

    // 返回0表示已播放或来电中延后播放，非0表示失败原因
    public int play() {
        // Return codes: 0 played or deferred by a call, 1 no current song, 2 no song path, 3 no
        // player, 4 the chosen player failed to start; callers here report only code 1.
        StatisticsHelper.onEvent(getApplicationContext(), "EVENT_RING_PLAY");
        DDLog.d(logTag, "PlayerService: play!");

        // 处理来电的情况
        if (isCallIn) {
            // will resume in phone idle when call in
            pendingResumeAfterCall = true;
            // During a call the request is only remembered; MSG_CALL_IDLE calls play again later.
            DDLog.w(logTag, "play failed, mCallIn == true");
            return 0;
        }

        if (currentSong == null) {
            CommonUtils.umengReportError("currentSong is null when Play!");
            DDLog.w(logTag, "play failed, currentSong == null");
            return 1;
        }

        if (currentSong.getSongPath() == null) {
            CommonUtils.umengReportError("currentSong.getSongPath is null when Play!");
            DDLog.w(logTag, "play failed, currentSong.getSongPath() == null");
            return 2;
        }

        if (player == null) {
            DDLog.w(logTag, "play failed, mPlayer == null");
            CommonUtils.umengReportError("mPlayer is null when Play!");
            return 3;
        }

        // A complete download or local file goes to the system player and anything partial to the
        // other player; a failed start ends in STATUS_FAILED for local or mp3 sources and posts
        // MSG_RETRY_MP3 otherwise.
        if (isDownloadComplete(currentSong)) {
            // 下载完毕的文件、本地文件 使用系统播放方式
            DDLog.i(logTag, "download finished data or local data");
            player = PlayerManager.getInstance().getSystemPlayer();
            if (player.play(currentSong.getSongPath()) != 0) {
                DDLog.w(logTag, "system player play failed!");
                // 非本地且非mp3时使用MP3尝试播放
                if (isLocalSong || curFormat.equals("mp3")) {
                    DDLog.e(logTag, "melnodex player play failed! final fail!!");
                    setStatus(STATUS_FAILED);
                } else {
                    DDLog.i(logTag, "retry mp3 format");
                    // Posted rather than called directly, so the reload happens after this play
                    // call has returned to its caller.
                    handler.sendEmptyMessage(MSG_RETRY_MP3);
                }
                return 4;
            }
        } else {
            // 在线未下载完的文件 使用Duoduo播放方式
            DDLog.i(logTag, "download unfinished data");
            player = PlayerManager.getInstance().getMelnodexPlayer();
            if (player.play(currentSong.getSongPath()) != 0) {
                DDLog.w(logTag, "melnodex player play failed");
                // 非本地且非mp3时使用MP3尝试播放
                if (isLocalSong || curFormat.equals("mp3")) {
                    DDLog.e(logTag, "melnodex player play failed! final fail!!");
                    setStatus(STATUS_FAILED);
                } else {
                    DDLog.i(logTag, "retry mp3 format");
                    handler.sendEmptyMessage(MSG_RETRY_MP3);
                }
                return 4;
            }
        }

        // Duration and bitrate are read from the player only after a successful start.
        isPlaying = true;
        duration = player.getDuration();
        bitrate = player.getBitrate();
        DDLog.d(logTag, "PlayerService: play success: duration = " + duration + ", bitrate = " + bitrate);

        // create a new progress timer
        progressTimer = new Timer();
        // First tick after one second, then every second, each posting MSG_PLAY_TIMER; ticks are
        // dropped once onDestroy has nulled the handler.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_PLAY_TIMER);
                    }
                }
            }
        }, 1000, 1000);

        setStatus(STATUS_PLAY);

        return 0;
    }

    /**
     * Cancelling the timer stops low-buffer checks while paused; isPlaying stays true.
     */
    public boolean pause() {
        if (player == null) {
            return false;
        }
        player.pause();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        setStatus(STATUS_PAUSED);
        return true;
    }

    /**
     * During a call this only sets pendingResumeAfterCall and reports success; otherwise a new
     * Timer restarts the once-per-second ticks.
     */
    public boolean resume() {
        if (player == null) {
            return false;
        }

        if (isCallIn) {
            // will resume in phone idle when call in
            pendingResumeAfterCall = true;
            return true;
        }

        player.resume();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_PLAY_TIMER);
                    }
                }
            }
        }, 1000, 1000);
        setStatus(STATUS_PLAY);
        return true;
    }

    /**
     * Used for a low buffer: like pause but reports STATUS_DOWNLOADING, and the download messages
     * resume it through pausedForBuffering.
     */
    public boolean autopause() {
        player.pause();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        setStatus(STATUS_DOWNLOADING);
        return true;
    }

    /**
     * Clearing pendingResumeAfterCall means a stop during a call is not undone when the call ends.
     */
    public boolean stop() {
        if (player != null) {
            player.stop();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        isPlaying = false;
        pendingResumeAfterCall = false;

        setStatus(STATUS_STOPED);

        return true;
    }

    public boolean setVolume() {
        return true;
    }

    /**
     * Clears the selection but keeps playList, so getSongSrc still returns the old list id.
     */
    public void reset() {
        synchronized (lock) {
            DDLog.d(logTag, "reset: enter: get mLock.");
            if (isPlaying) {
                stop();
            }
            currentSong = null;
            playIndex = -1;
            pausedForBuffering = false;
            setStatus(STATUS_STOPED);
            DDLog.d(logTag, "reset: leave, release mLock.");
        }
    }

    public String getCurrentListId() {
        if (playList == null || currentSong == null) {
            return "";
        } else {
            return playList.getListId();
        }
    }


    public int getCurrentPlayIndex() {
        if (currentSong == null) {
            return -1;
        }
        return playIndex;
    }

    /**
     * Returns the current rid, or -1 when no song is selected.
     */
    public int getCurrentSong() {
        synchronized (lock) {
            if (currentSong != null) {
                return currentSong.rid;
            }

            return -1;
        }
    }

    public RingData getCurrentRingData() {
        return currentRingData;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Unlike getCurrentListId, this ignores currentSong.
     */
    public String getSongSrc() {
        if (playList != null) {
            return playList.getListId();
        }

        return "";
    }

    /**
     * Observers hear only real changes, and only once a list exists; the list id and index are
     * copied now so the async call reports the values of this change, while the field itself is
     * always updated.
     */
    public void setStatus(int status) {
        if((playList!=null)&& (this.status != status)) {
            final String statusListId = playList.getListId();
            final int statusIndex = playIndex;
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new MessageManager.Caller<IPlayStatusObserver>() {
                @Override
                public void call() {
                    ob.onStatusChange(statusListId, statusIndex, status);
                }
            });
        }
        this.status = status;

        // -12：存储卡已满
        if (mFiledReason == -12) {
            KwToast.show(R.string.sdcard_full);
        }

    }

    // 播放完成交给主线程的handler处理
    @Override
    public void onCompletion(BasePlayer player) {
        // Completion from either player posts the same message; the player argument is not used.
        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_PLAY_COMPLETE, null);
                DDLog.d(logTag, "PlayerService: send MESSAGE_PLAY_COMPLETE");
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Built by the no-argument constructor during field setup, so it uses the looper of the thread
     * creating the service, which for a Service is the main thread; every case below runs there,
     * one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DOWNLOAD_START: {

                    final RingCacheData song = (RingCacheData) msg.obj;
                    // Copies the size, format, url and bitrate learned when the download started;
                    // isEnoughBuffered needs this bitrate to start before the download completes.
                    if (currentSong != null && song != null && song.rid == currentSong.rid) {
                        currentSong.totalSize = song.totalSize;
                        currentSong.format = song.format;
                        currentSong.url = song.url;
                        currentSong.bitrate = song.bitrate;
                        DDLog.d(logTag, "download_start message: bitrate = " + currentSong.bitrate + ", filesize:"+ song.totalSize);
                    }

                    break;
                }

                case MSG_DOWNLOAD_PROGRESS: {
                    final RingCacheData song = (RingCacheData) msg.obj;
                    if (currentSong == null || song == null) {
                        break;
                    }
                    if (song.rid != currentSong.rid) {
                        break;
                    }

                    // 只处理当前格式的下载进度
                    if (!curFormat.equals(song.format)) {
                        break;
                    }

                    // Only downSize is taken from progress messages; the other fields came from
                    // MSG_DOWNLOAD_START.
                    currentSong.downSize = song.downSize;

                    // 有准备播放的歌曲，看缓冲是否达到播放要求，达到则播放
                    if (pendingPlay && isEnoughBuffered(currentSong)) {
                        DDLog.d(logTag, "download_progress message: start play, bitrate = " + currentSong.bitrate);
                        DDLog.d(logTag, "Download Enough, Start Play!");
                        if (play() == 1) {
                            CommonUtils.umengReportError("play from PlayerService download progress message handler, currentSong is null!");
                        }
                        pendingPlay = false;
                    }

                    // 正在播放的歌曲因为缓冲不足而暂停的，看缓冲是否达到要求，达到则恢复播放
                    if (pausedForBuffering) {
                        // Buffer ahead is bytes downloaded minus bytes played; with a known size,
                        // played bytes are curPos * totalSize / duration, e.g. 1000000 over 60000
                        // at position 30000 gives 500000.
                        int downsize = 0;
                        if (currentSong.totalSize > 0) {
                            downsize = currentSong.downSize - (int) ((float) player.getCurPos() * currentSong.totalSize / duration);
                        } else {
                            // Without a known size, played bytes are bitrate * curPos / 8000,
                            // which treats curPos as milliseconds: 128000 at 30000 gives 480000.
                            downsize = currentSong.downSize - (int) ((float) currentSong.bitrate * player.getCurPos() / 8000f);
                        }
                        // Resuming needs BUFFER_START_FACTOR seconds ahead while MSG_PLAY_TIMER
                        // pauses below BUFFER_LOW_FACTOR seconds, so at 128000 bits per second the
                        // gap between 80000 and 160000 bytes keeps playback from toggling on every
                        // tick.
                        if (downsize > (currentSong.bitrate * BUFFER_START_FACTOR / 8)) {
                            resume();
                            pausedForBuffering = false;
                        }
                    }
                    break;
                }

                case MSG_DOWNLOAD_FINISH: {
                    DDLog.d(logTag, "PlayerService: MESSAGE_DONLOAD_FINISH received!");

                    final RingCacheData song = (RingCacheData) msg.obj;

                    if (song == null) {
                        break;
                    }

                    if (currentSong == null || currentSong.rid != song.rid) {
                        break;
                    }

                    // 有准备播放的歌曲，下载完毕则播放
                    if (pendingPlay) {
                        // A finished download always satisfies a pending play, even if no bitrate
                        // was ever known.
                        if (play() == 1) {
                            CommonUtils.umengReportError("play from PlayerService download finish message handler, currentSong is null!");
                        }
                        pendingPlay = false;
                    }

                    // 正在播放的歌曲因为缓冲不足而暂停的，下载完毕则恢复播放
                    if (pausedForBuffering) {
                        resume();
                        pausedForBuffering = false;
                    }

                    break;
                }

                case MSG_SONG_INFO_UPDATE: {
                    final RingCacheData song = (RingCacheData) msg.obj;
                    if (song != null) {
                        // Reached only from the cancel callback; playback state is left untouched.
                        downloadManager.updateSongInfo(song);
                    }

                    break;
                }

                case MSG_DOWNLOAD_FAILED: {
                    DownloadFailure failure = (DownloadFailure) msg.obj;
                    if (failure == null) {
                        break;
                    }
                    RingCacheData ringCacheData = failure.song;
                    if (ringCacheData == null) {
                        break;
                    }
                    // Partial progress is saved for any song, current or not, before the rid
                    // check.
                    if (ringCacheData.downSize > 0) {
                        downloadManager.updateDownloadProgress(ringCacheData.downSize, ringCacheData.rid);
                    }
                    // A failure for a song that is no longer current changes no status.
                    if (currentSong == null || ringCacheData.rid != currentSong.rid) {
                        break;
                    }
                    if (isPlaying) {
                        stop();
                    }
                    setStatus(STATUS_FAILED);

                    break;
                }

                case MSG_PLAY_TIMER: {
                    if (currentSong == null) {
                        break;
                    }
                    // Runs only while the timer is alive, between play or resume and the next
                    // pause, stop or completion.
                    int curPos = player.getCurPos();

                    // 量化歌曲剩余预缓冲大小，缓冲不足时暂停等待下载
                    int rest_buffer_size = 1234567890;
                    // 未下载完毕：已下载大小减去当前播放位置对应的大小
                    if (currentSong.totalSize > 0 && currentSong.downSize < currentSong.totalSize) {
                        // With a known size, e.g. totalSize 1000000, duration 60000, curPos 30000
                        // and downSize 560000, there are 60000 bytes ahead, under the 80000 needed
                        // at 128000 bits per second, so playback auto-pauses; a complete download
                        // or a totalSize of exactly 0 keeps the large starting value and never
                        // pauses.
                        rest_buffer_size
                                = currentSong.downSize - (int) ((float) curPos * currentSong.totalSize / duration);
                    } else if (currentSong.totalSize < 0) {
                        // 总大小未知：按码率估算当前播放位置对应的大小
                        rest_buffer_size
                                = currentSong.downSize - (int) ((float) currentSong.bitrate * curPos / 8000f);
                    }
                    // pausedForBuffering hands control to the download messages, which resume once
                    // BUFFER_START_FACTOR seconds are ahead or the download finishes.
                    if (rest_buffer_size < (currentSong.bitrate * BUFFER_LOW_FACTOR / 8)) {
                        autopause();
                        pausedForBuffering = true;
                    }
                    break;
                }

                case MSG_PLAY_COMPLETE: {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }


                    // stop reports STATUS_STOPED and setStatus then reports STATUS_COMPLETE, so
                    // observers see two changes.
                    stop();
                    setStatus(STATUS_COMPLETE);
                    //自动播放下一首
                    if(CommonUtils.isContinuousPlay() && !inSettingRingtone && playList.size()>1) {
                        // Wraps to the start, e.g. with 3 entries index 2 becomes 0; setSong then
                        // removes any further queued completion.
                        playIndex = (++playIndex) % playList.size();
                        setSong(playList, playIndex);
                    }



                    break;
                }

                case MSG_RETRY_MP3:
                    // Uses the current list and index, so the same entry is loaded again as mp3.
                    retrySongAsMp3(playList, playIndex);
                    break;

                case MSG_CALL_IDLE: {
                    // The call is over; a remembered request resumes a paused song or calls play
                    // afresh for any other status.
                    isCallIn = false;
                    if (pendingResumeAfterCall) {
                        pendingResumeAfterCall = false;
                        if (status == STATUS_PAUSED) {
                            resume();
                        } else {
                            if (play() == 1) {
                                CommonUtils.umengReportError("play from PlayerService call idle message handler, currentSong is null!");
                            }
                        }
                    }
                    break;
                }

                case MSG_CALL_OFFHOOK:
                    // Only a playing song is paused and marked for resuming; play or resume
                    // requested during the call also set pendingResumeAfterCall on their own.
                    isCallIn = true;
                    if (status == STATUS_PLAY) {
                        pause();
                        pendingResumeAfterCall = true;
                    }
                    break;
            }
        }
    };

}
