/*
 * Drives the in-call button bar by keeping currentCall in step with the global in-call state and
 * turning that call's capability flags and video state into show and enable calls on CallButtonUi,
 * ending each pass with updateButtonStates. Click handlers send user actions on to TelecomAdapter
 * or to the call's VideoCall. It also records call audio to an AMR file, with a timer that pushes
 * elapsed time to the UI, and saves the mute state from before an added call so refreshMuteState
 * can restore it. onUiReady must run first, since it registers every listener and seeds the state;
 * onUiUnready stops any recording and unregisters them.
 */
package com.soldaren.core.incallui.part.callbutton;

import android.Manifest;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.telecom.InCallService;
import android.telecom.VideoProfile;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.os.UserManagerCompat;

import com.soldaren.core.incallui.AudioModeProvider;
import com.soldaren.core.incallui.InCallCameraManager;
import com.soldaren.core.incallui.InCallPresenter;
import com.soldaren.core.incallui.Log;
import com.soldaren.core.incallui.R;
import com.soldaren.core.incallui.TelecomAdapter;
import com.soldaren.core.incallui.base.Presenter;
import com.soldaren.core.incallui.base.Ui;
import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.contacts.CallerInfoUtils;
import com.soldaren.core.incallui.part.callcard.CallTimer;
import com.soldaren.core.incallui.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class CallButtonPresenter extends Presenter<CallButtonPresenter.CallButtonUi>
        implements InCallPresenter.InCallStateListener, AudioModeProvider.AudioModeListener, InCallPresenter.IncomingCallListener,
        InCallPresenter.InCallDetailsListener, InCallPresenter.CanAddCallListener, InCallCameraManager.Listener,
        InCallPresenter.InCallEventListener {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState so the auto-mute
     * bookkeeping survives recreation of the presenter.
     */
    private static final String AUTO_MUTED_KEY = "incall_key_automatically_muted";
    private static final String PREVIOUS_MUTE_STATE_KEY = "incall_key_previous_mute_state";

    /**
     * Reassigned on every onStateChange: the outgoing, active-or-background or incoming call,
     * depending on the new state, and null for any other state.
     */
    private Call currentCall;
    /**
     * True from addCallClicked until refreshMuteState; while it is true, onMute does not copy mute
     * changes to the UI.
     */
    private boolean autoMuted = false;
    // 是否自动静音过，如果自动静音过，privious记录进入时的mute状态。
    private boolean previousMuteState = false;

    /**
     * Set by onSecondaryCallerInfoVisibilityChanged even when no UI is attached, so the next
     * updateCallButtons pass chooses between buttons 2 and 1 from it.
     */
    private boolean secondaryCallerInfoVisible = false;

    /**
     * Created lazily in startRecord and released and nulled by stopRecord or by a failed start, so
     * null means no recording is in progress.
     */
    private MediaRecorder recorder;
    /**
     * Path of the most recent recording file; stopRecord deletes it if stopping fails.
     */
    private String recordingPath;
    /**
     * Cached by getRecordingsDirectory after the first successful lookup.
     */
    private String recordingsDirectory;
    /**
     * Wall-clock milliseconds taken just after recording starts; updateRecordElapsedTime subtracts
     * it from the current time.
     */
    private long recordStartTime;
    private CallTimer recordTimer;

    /**
     * 获取录音计时器
     */
    private CallTimer getRecordTimer() {
        // Built once and reused across recordings; each tick calls updateRecordElapsedTime.
        if (recordTimer == null) {
            recordTimer = new CallTimer(new Runnable() {
                @Override
                public void run() {
                    updateRecordElapsedTime();
                }
            });
        }
        return recordTimer;
    }

    /**
     * 获取录音文件所在目录
     */
    @Nullable
    private String getRecordingsDirectory() {
        if (recordingsDirectory == null) {
            // Returns null without caching when there is no UI or context, so a later call tries
            // the lookup again.
            if (getUi() == null || getUi().getContext() == null) return null;
            File dir = getUi().getContext().getExternalFilesDir(null);
            // getExternalFilesDir can return null, which leaves the cache empty. For example, a
            // directory "/x/files" becomes "/x/files/Recordings".
            if (dir != null) recordingsDirectory = dir.getPath() + File.separator + "Recordings";
        }
        return recordingsDirectory;
    }

    /**
     * 是否可以变化音频路由
     */
    private boolean canChangeAudioRoute(Call call) {
        // From API 23 the call must report both capability flags; on older releases only the first
        // flag is checked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return call.can(512) && call.can(1024);
        } else {
            return call.can(512);
        }
    }

    /**
     * Return call暂停 capability.
     */
    private boolean canPauseVideo(Call call) {
        // Pausing is offered only when the call does not report this capability flag.
        return !call.can(4194304);
    }

    /**
     * Updates 所选的按钮, 根据call的 capabilities and phone state.
     */
    private void updateCallButtons(Call call) {
        Log.v(this, "updateButtonsState");
        final CallButtonUi ui = getUi();
        // Without an attached UI nothing is updated, and the next state or details callback
        // rebuilds the buttons.
        if (ui == null) return;
        boolean isVideo = VideoUtils.isVideoCall(call);

        // 通用按钮
        ui.showButton(11, true);
        ui.showButton(9, false);
        ui.enableButton(11, true);

        // Button 0 is shown only when the call reports capability 64. This check applies to both
        // video and voice calls.
        boolean canRecord = call.can(64);
        ui.showButton(0, canRecord);

        // Video calls get a fixed visibility set. Button 6 is shown but disabled, and button 5 is
        // enabled only when canPauseVideo allows it.
        if (isVideo) {
            ui.showButton(10, false);
            ui.showButton(4, true);
            ui.showButton(3, false);
            ui.showButton(1, false);
            ui.showButton(2, false);
            ui.showButton(7, false);
            ui.showButton(8, true);
            ui.showButton(6, true);
            ui.showButton(5, true);

            ui.enableButton(6, false);
            ui.enableButton(5, canPauseVideo(call));

            // 根据VideoManager初始化状态设置PAUSE按钮
            getUi().setVideoPaused(!VideoUtils.isTransmissionEnabled(call));
        } else {
            // Voice calls derive merge, swap, add and video buttons from the call's capabilities,
            // the secondary caller info and the user lock state.
            ui.showButton(10, true);
            ui.showButton(4, false);
            ui.showButton(8, false);
            ui.showButton(3, true);
            ui.showButton(5, false);
            ui.showButton(6, true);
            ui.showButton(7, true);

            final boolean isSecondaryVisible = secondaryCallerInfoVisible;
            // Merging is offered only while no secondary caller info is shown and the call reports
            // both capability flags.
            final boolean canMerge = !isSecondaryVisible
                    && call.can(2)
                    && call.can(1);
            // 状态 8 表示通话保持中
            final boolean isHeld = call.getState() == Call.State.ONHOLD;
            final boolean canAdd = call.can(4);
            // Requires that the adapter allows adding a call, that the user is unlocked, and that
            // the call does not report capability 4. A call with capability 4 therefore never
            // counts as add-supported.
            final boolean isAddCallSupported = TelecomAdapter.getInstance().canAddCall()
                    && UserManagerCompat.isUserUnlocked(ui.getContext())
                    && !canAdd;
            // The result of canChangeAudioRoute enables button 3 further down.
            final boolean canVideo = canChangeAudioRoute(call);

            ui.showButton(2, isSecondaryVisible);
            ui.showButton(1, canMerge);
            ui.showButton(6, isAddCallSupported);
            if (!isSecondaryVisible && !canMerge) {
                ui.showButton(1, true);
                ui.enableButton(1, false);
            }
            if (canMerge)
                ui.enableButton(1, true);

            // Button 2 is enabled only while the call is ACTIVE. A held call leaves it shown but
            // disabled.
            if (isSecondaryVisible) {
                // 状态 3 表示通话进行中
                ui.enableButton(2, call.getState() == Call.State.ACTIVE);
            }

            // Together with the lines below, this means that when canAdd is true, button 7 is
            // shown and button 6 hidden. Otherwise button 6 is shown, and enabled only when
            // isAddCallSupported is true.
            if (!canAdd && !isAddCallSupported) {
                ui.showButton(6, true);
                ui.enableButton(6, false);
            }

            if (isAddCallSupported)
                ui.enableButton(6, true);

            ui.showButton(7, canAdd);

            ui.enableButton(3, canVideo);

            ui.setHold(isHeld);
        }

        // Applies all the show and enable changes above in one pass.
        ui.updateButtonStates();
    }

    /**
     * One-pass variant that shows buttons straight from capabilities and does not use
     * secondaryCallerInfoVisible. Here button 2 follows capability 8, and merge requires that flag
     * to be absent.
     */
    private void updateButtonsForNewCall(Call call) {
        Log.v(this, "updateButtonsState");
        final CallButtonUi ui = getUi();
        final boolean isVideo = VideoUtils.isVideoCall(call);
        final boolean isGeneric = call.can(8);
        final boolean isGenericMerge = !isGeneric
                && call.can(2)
                && call.can(1);
        final boolean isGenericHeld = call.getState() == Call.State.ONHOLD;
        final boolean isAddCallSupported = TelecomAdapter.getInstance().canAddCall()
                && UserManagerCompat.isUserUnlocked(ui.getContext());
        final boolean canAdd = call.can(4);
        // The video button is offered only on non-video calls, and pause only on video calls.
        final boolean canVideo = !isVideo && canChangeAudioRoute(call);
        final boolean canPauseVideo = isVideo && canPauseVideo(call);
        final boolean canRecord = call.can(64);

        ui.showButton(11, true);
        ui.showButton(10, true);
        ui.showButton(2, isGeneric);
        ui.showButton(1, isGenericMerge);
        ui.setHold(isGenericHeld);
        ui.showButton(0, canRecord);

        ui.showButton(6, isAddCallSupported);
        ui.showButton(3, canVideo);
        ui.showButton(5, canPauseVideo);
        ui.showButton(4, isVideo);
        ui.showButton(8, isVideo);
        if (isVideo) {
            // 根据VideoManager初始化状态设置PAUSE按钮
            getUi().setVideoPaused(!VideoUtils.isTransmissionEnabled(call));
        }

        ui.showButton(7, canAdd);

        ui.updateButtonStates();
    }

    private void updateRecordElapsedTime() {
        final CallButtonUi ui = getUi();
        if (ui == null) {
            // With the UI gone the timer is cancelled, so it stops ticking instead of updating
            // nothing each second.
            recordTimer.cancel();
        } else {
            // For example, a start at 10000 ms and a tick at 75000 ms shows 65000 ms elapsed.
            ui.setRecordElapsedTime(true, System.currentTimeMillis() - recordStartTime);
        }
    }

    private void updateCallUi(InCallPresenter.InCallState state, Call call) {
        Log.d(this, "Updating call UI for call: ", call);

        final CallButtonUi ui = getUi();
        if (ui == null) return;

        // The bar is enabled only for a connecting or connected, non-incoming state that has a
        // call, so a null call disables it before the return below.
        final boolean isEnabled = state.isConnectingOrConnected() && !state.isIncoming() && call != null;
        ui.setEnabled(isEnabled);

        if (call == null) return;

        // 更新呼叫按钮
        updateCallButtons(call);
    }

    /**
     * 添加通话点击
     */
    public void addCallClicked() {
        // 记录之前的静音状态，并自动静音当前通话
        autoMuted = true;
        // Read before muteClicked(true) so the value saved is the user's own mute state, not the
        // forced one.
        previousMuteState = AudioModeProvider.getInstance().getMute();
        // The mute goes through the same path as a user toggle, but onMute skips the UI update
        // while autoMuted is set.
        muteClicked(true);
        // 发起添加通话
        TelecomAdapter.getInstance().addCall();
    }

    /**
     * 切换视频点击
     */
    public void changeToVideoClicked() {
        // Without a VideoCall the upgrade request is silently dropped.
        InCallService.VideoCall videoCall = currentCall.getVideoCall();

        if (videoCall == null) return;

        // 升级音频调用时默认开启视频
        int videoState = VideoUtils.getUnPausedVideoState(currentCall.getVideoState());
        // Turns on both transmit and receive on top of the unpaused state, so the upgrade starts
        // with video flowing both ways.
        videoState |= VideoProfile.STATE_TX_ENABLED | VideoProfile.STATE_RX_ENABLED;

        videoCall.sendSessionModifyRequest(new VideoProfile(videoState));
        // Marks the session modification after sending the request; the downgrade below does not
        // touch this state.
        currentCall.setSessionModificationState(1);
    }

    /**
     * 切换到语音点击
     */
    public void changeToVoiceClicked() {
        InCallService.VideoCall videoCall = currentCall.getVideoCall();

        if (videoCall == null) return;

        // Asks for an audio-only profile; the UI changes only when later state callbacks report
        // the new video state.
        videoCall.sendSessionModifyRequest(new VideoProfile(VideoProfile.STATE_AUDIO_ONLY));
    }

    /**
     * 联系人点击
     */
    public void contactsClicked() {
        Context context = getUi().getContext();
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
        // NEW_TASK lets the contacts activity start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no contacts app handles the intent, the failure is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(this, "Activity for adding calls isn't found.", e);
        }
    }

    /**
     * 保持点击
     * @param clicked Parameter indicating the requested new state of the hold toggle button.
     */
    public void holdClicked(boolean clicked) {
        // Without a current call a hold toggle is ignored; otherwise true holds and false unholds
        // the call by its id.
        if (currentCall == null) return;
        if (clicked) {
            Log.i(this, "Putting the call on hold: " + currentCall);
            TelecomAdapter.getInstance().holdCall(currentCall.getId());
        } else {
            Log.i(this, "Removing the call from hold: " + currentCall);
            TelecomAdapter.getInstance().unholdCall(currentCall.getId());
        }
    }

    /**
     * 合并点击
     */
    public void mergeClicked() {
        TelecomAdapter.getInstance().merge(currentCall.getId());
    }

    /**
     * 静音点击
     * @param clicked Parameter indicating the requested state.
     */
    public void muteClicked(boolean clicked) {
        Log.d(this, "turning on mute: " + clicked);
        // The mute UI is not set here; it follows through the onMute callback from
        // AudioModeProvider.
        TelecomAdapter.getInstance().mute(clicked);
    }

    /**
     * 当相机选择改变时，更新切换相机按钮状态。
     */
    @Override
    public void onActiveCameraSelectionChanged(boolean isUsingFrontCamera) {
        if (getUi() == null) return;
        // The UI flag is true when the back camera is in use, hence the negation.
        getUi().setCameraSwitched(!isUsingFrontCamera);
    }

    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        if (getUi() == null || currentCall == null) return;
        // Any change in add-call permission triggers a full button rebuild for the current call.
        updateCallButtons(currentCall);
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        // Detail changes for calls other than currentCall are ignored.
        if (getUi() == null || call == null || !call.equals(currentCall)) return;
        updateCallButtons(call);
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        // The incoming call passed in is not used directly; onStateChange picks it from the global
        // CallList.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onAudioMode(int mode) {

    }

    // 当mute改变后回调
    @Override
    public void onMute(boolean muted) {
        if (getUi() == null) return;
        // Skipped while auto-muted, so the forced mute from addCallClicked is not shown as a user
        // choice.
        if (autoMuted) return;
        getUi().setMute(muted);
    }

    @Override
    public void onSupportedAudioMode(int mask) {

    }

    @Override
    public void onFullscreenModeChanged(boolean isFullscreenMode) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        // The current field values are the defaults, so a bundle without these keys leaves them
        // unchanged.
        autoMuted = savedState.getBoolean(AUTO_MUTED_KEY, autoMuted);
        previousMuteState = savedState.getBoolean(PREVIOUS_MUTE_STATE_KEY, previousMuteState);
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the superclass has saved its own state, mirroring the restore order above.
        outState.putBoolean(AUTO_MUTED_KEY, autoMuted);
        outState.putBoolean(PREVIOUS_MUTE_STATE_KEY, previousMuteState);
    }

    @Override
    public void onSecondaryCallerInfoVisibilityChanged(boolean isVisible, int height) {
        // Stored before the UI check so later full updates still honor it.
        secondaryCallerInfoVisible = isVisible;
        final CallButtonUi ui = getUi();
        if (ui == null) return;
        // Swaps the visibility of buttons 2 and 1 and disables both until the next full update
        // sets their enabled state from the call.
        ui.showButton(2, isVisible);
        ui.showButton(1, !isVisible);
        ui.enableButton(2, false);
        ui.enableButton(1, false);
        ui.updateButtonStates();
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        final CallButtonUi ui = getUi();
        if (newState == InCallPresenter.InCallState.OUTGOING) {
            // Each branch replaces currentCall; a state outside these three clears it, which
            // disables the bar in updateCallUi.
            currentCall = callList.getOutgoingCall();
        } else if (newState == InCallPresenter.InCallState.INCALL) {
            currentCall = callList.getActiveOrBackgroundCall();
            // 拨打语音信箱号码接通后直接显示拨号盘
            if (ui != null && oldState == InCallPresenter.InCallState.OUTGOING && currentCall != null && CallerInfoUtils.isVoiceMailNumber(ui.getContext(), currentCall)) {
                ui.displayDialpad(true, false);
            }
        } else if (newState == InCallPresenter.InCallState.INCOMING) {
            // The dialpad is hidden when a call comes in, before currentCall switches to the
            // incoming call.
            if (ui != null) ui.displayDialpad(false, false);
            currentCall = callList.getIncomingCall();
        } else {
            currentCall = null;
        }
        updateCallUi(newState, currentCall);
    }

    /**
     * 暂停视频点击
     * @param clicked State of the "Pause" checkbox after it is clicked.
     */
    public void pauseVideoClicked(boolean clicked) {
        InCallService.VideoCall videoCall = currentCall.getVideoCall();

        if (videoCall == null) return;

        // Starts from the unpaused state so only the transmit bit decides pause or resume.
        int videoState = VideoUtils.getUnPausedVideoState(currentCall.getVideoState());
        if (clicked) { // 启用暂停状态
            // Pausing detaches the camera and clears transmit; resuming below reattaches the
            // active camera, sets transmit and marks the session modification.
            videoCall.setCamera(null);
            videoState &= ~VideoProfile.STATE_TX_ENABLED;
            videoCall.sendSessionModifyRequest(new VideoProfile(videoState));
        } else { // 设置非暂停状态
            videoCall.setCamera(InCallPresenter.getInstance().getInCallCameraManager().getActiveCameraId());
            videoState |= VideoProfile.STATE_TX_ENABLED;
            videoCall.sendSessionModifyRequest(new VideoProfile(videoState));
            currentCall.setSessionModificationState(1);
        }

        // The UI shows the requested state right away, whatever the session request returns.
        getUi().setVideoPaused(clicked);
    }

    /**
     * 通话录音点击
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    public void recordClicked(boolean clicked) {
        final CallButtonUi ui = getUi();
        if (ui == null) return;
        if (clicked) {
            // The UI's record toggle shows whether recording actually started, and a toast reports
            // success or failure.
            boolean success = startRecord();
            if (!success) {
                Toast.makeText(ui.getContext(), R.string.incallui_record_audio_error_tip, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ui.getContext(), R.string.incallui_record_audio_start_tip, Toast.LENGTH_SHORT).show();
            }
            ui.setRecord(success);
        } else {
            stopRecord();
            ui.setRecord(false);
        }
    }

    /**
     * 退出另一个活动调用,例如联系人,恢复以前的静音状态。
     */
    public void refreshMuteState() {
        // 如果我们从一个自动静音状态电话呼叫联系人，允许客户在自动静音时间段改变mute状态。
        // After returning, coerce to previous mute state，不违背用户的mute选择。
        if (autoMuted && AudioModeProvider.getInstance().getMute() != previousMuteState) {
            // Restores only when the mute changed during the auto-muted period. For example,
            // previous false and current true leads to muteClicked(false).
            if (getUi() == null) return;
            muteClicked(previousMuteState);
        }
        // Cleared on every call, even when no restore was needed, so onMute updates the UI again.
        autoMuted = false;
    }

    /**
     * 开始通话录音
     */
    public boolean startRecord() {
        // A recording needs a current call for the file name and a recordings directory; either
        // missing returns false before a recorder is created.
        if (currentCall == null) {
            return false;
        }

        final String dir = getRecordingsDirectory();
        if (TextUtils.isEmpty(dir)) {
            return false;
        }

        // A recorder left from an earlier call is reused; failure paths release it and set it to
        // null.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        // The file name is the call number, a dash, a yyMMddHHmm timestamp from a Locale.CHINA
        // calendar, and ".amr".
        try {
            // 格式：号码-年月日时分.amr
            String name = currentCall.getNumber() + "-" +
                    DateFormat.format("yyMMddHHmm", Calendar.getInstance(Locale.CHINA)) +
                    ".amr";

            File dirFile = new File(dir);
            // If the directory or file can be neither found nor created, the method returns false
            // without configuring the recorder.
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                return false;
            }

            recordingPath = dir + File.separator + name;
            File recordingFile = new File(recordingPath);
            if (!recordingFile.exists() && !recordingFile.createNewFile()) {
                return false;
            }

            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordingPath);

            recorder.prepare();
            recorder.start();

            // The start time and timer are set only after start succeeds, so the elapsed time
            // counts from real recording.
            CallTimer recordTimer = getRecordTimer();
            recordStartTime = System.currentTimeMillis();
            recordTimer.start(1000);

            return true;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }

        return false;
    }

    /**
     * 结束通话录音
     */
    public void stopRecord() {
        // The timer is cancelled even when no recorder exists, so a leftover tick cannot keep
        // running.
        if (recordTimer != null) recordTimer.cancel();
        if (recorder == null) return;
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, which
            // sends control to the catch block below.
            recorder.stop();
            recorder.release();
            recorder = null;

            Service service = InCallPresenter.getInstance().getService();
            if (service != null) {
                String recordingsDirectory = getRecordingsDirectory();
                if (!TextUtils.isEmpty(recordingsDirectory) && recordingsDirectory.contains("Android")) {
                    // Shortens the path shown in the toast to start at "Android". For example,
                    // "/s/Android/data/x/files/Recordings" becomes
                    // "Android/data/x/files/Recordings".
                    recordingsDirectory = recordingsDirectory.substring(recordingsDirectory.indexOf("Android"));
                }
                Toast.makeText(service, service.getString(R.string.incallui_record_audio_finish_tip, recordingsDirectory), Toast.LENGTH_SHORT).show();
            }
        } catch (RuntimeException e) {
            // On a failed stop the recorder is reset and released, and the partial file is
            // deleted.
            recorder.reset();
            recorder.release();
            recorder = null;

            if (!TextUtils.isEmpty(recordingPath)) {
                File fail = new File(recordingPath);
                if (fail.exists()) fail.delete();
            }
        }
    }

    /**
     * 单击交换按钮
     */
    public void swapClicked() {
        // Swap does nothing without a current call.
        if (currentCall == null) return;
        Log.i(this, "Swapping the call: " + currentCall);
        TelecomAdapter.getInstance().swap(currentCall.getId());
    }

    /**
     * 切换相机点击
     */
    public void switchCameraClicked(boolean useFrontFacingCamera) {
        InCallCameraManager cameraManager = InCallPresenter.getInstance().getInCallCameraManager();
        // The preference is set first so getActiveCameraId below returns the id for the newly
        // chosen facing.
        cameraManager.setUseFrontFacingCamera(useFrontFacingCamera);

        // Change the camera on the video
        InCallService.VideoCall videoCall = currentCall.getVideoCall();

        if (videoCall == null) return;

        String cameraId = cameraManager.getActiveCameraId();
        if (cameraId != null) {
            // 0 为前置摄像头，1 为后置摄像头
            int cameraDirection = !cameraManager.isUsingFrontFacingCamera() ? 1 : 0;
            // The direction is stored in the call's video settings before the camera switch, and
            // the new camera's capabilities are then requested.
            currentCall.getVideoSettings().setCameraDir(cameraDirection);
            videoCall.setCamera(cameraId);
            videoCall.requestCameraCapabilities();
        }
    }

    /**
     * UI就绪时注册监听并初始化按钮状态。
     */
    @Override
    public void onUiReady(CallButtonUi ui) {
        // The superclass attaches the UI first so getUi works during the listener setup and the
        // closing onStateChange call, which seeds the buttons from the current state.
        super.onUiReady(ui);

        AudioModeProvider.getInstance().addListener(this);

        // 监听通话状态等变化
        InCallPresenter inCallPresenter = InCallPresenter.getInstance();
        // Every registration here is matched by a removal in onUiUnready.
        inCallPresenter.addListener(this);
        inCallPresenter.addIncomingCallListener(this);
        inCallPresenter.addDetailsListener(this);
        inCallPresenter.addCanAddCallListener(this);
        inCallPresenter.addInCallEventListener(this);
        inCallPresenter.getInCallCameraManager().addCameraSelectionListener(this);

        // 用当前状态初始化
        onStateChange(InCallPresenter.InCallState.NO_CALLS, inCallPresenter.getInCallState(), CallList.getInstance());
    }

    @Override
    public void onUiUnready(CallButtonUi ui) {
        super.onUiUnready(ui);

        // Stops any recording first so it does not outlive the UI that shows its timer.
        this.stopRecord();

        InCallPresenter.getInstance().removeListener(this);
        AudioModeProvider.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);
        InCallPresenter.getInstance().removeInCallEventListener(this);
        InCallPresenter.getInstance().getInCallCameraManager().removeCameraSelectionListener(this);
        InCallPresenter.getInstance().removeCanAddCallListener(this);
    }

    /**
     * Implemented by the button view; buttons are addressed by integer ids passed to showButton
     * and enableButton.
     */
    public interface CallButtonUi extends Ui {
        void setEnabled(boolean enabled);

        void setMute(boolean value);

        void setHold(boolean value);

        /**
         * The argument is true when the back camera is active.
         */
        void setCameraSwitched(boolean isBackFacingCamera);

        void setVideoPaused(boolean isPaused);

        void setRecord(boolean value);

        /**
         * The elapsed time is in milliseconds, measured from recordStartTime.
         */
        void setRecordElapsedTime(boolean show,  long elapsedTime);

        boolean isDialpadVisible();

        /**
         * 改变按钮的可见性
         * @param buttonId 按钮的标识符。
         * @param show 显示按钮时为真，隐藏按钮时为假。
         */
        void showButton(int buttonId, boolean show);

        /**
         * Changes only the enabled state; the change shows up after updateButtonStates.
         */
        void enableButton(int buttonId, boolean enable);

        /**
         * 用于显示或隐藏拨号的用户界面。
         * @param animate 是否显示动画
         */
        void displayDialpad(boolean on, boolean animate);

        /**
         * 更新按钮状态。
         */
        void updateButtonStates();

        /**
         * 获取上下文。
         */
        Context getContext();
    }
}
