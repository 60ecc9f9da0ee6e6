/*
 * Input panel for hold-to-talk voice messages. Pressing the button starts recording and a two-ring
 * wave animation, sliding the finger more than 100 pixels up switches to a cancel state, and
 * releasing stops recording. Touch handling reports each transition to an AudioRecordListener. The
 * recording completion callback reports failed, too short or success unless the gesture ended in
 * the cancel zone. mCurrentAudioStatus drives both the tip text and whether the delayed second
 * wave ring still starts. The panel's height is set to the soft keyboard height.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

public class VoiceFragment extends BaseInputFragment {

    private static final String TAG = VoiceFragment.class.getSimpleName();
    /**
     * Values accepted by setCurrentStatus, each selecting a tip text and color; any other value
     * only updates the stored status.
     */
    private static final int AUDIO_STATUS_NORMAL = 1;
    private static final int AUDIO_STATUS_RECORDING = 2;
    private static final int AUDIO_STATUS_CANCEL = 3;

    private ImageView mAudioBtn;
    private TextView mAudioTopTipTv;

    private AudioRecordListener mAudioRecordListener;

    /**
     * Press position that ACTION_MOVE and ACTION_UP measure the upward slide from.
     */
    private float mStartRecordY;
    /**
     * Read by the recording completion callback; while true, the outcome is not reported.
     */
    private boolean mAudioCancel;
    private View mBaseView;
    /**
     * Index 0 is the first wave ring, index 1 the second ring, which starts one second later.
     */
    private AnimationSet[] mAnimationSet = new AnimationSet[2];
    private View[] mAnimationViews = new View[2];
    private int mCurrentAudioStatus = AUDIO_STATUS_NORMAL;

    /**
     * Message 1 comes from showWaveAnimation. Release resets the status to normal without removing
     * the pending message, so the status check keeps the second ring from starting after a press
     * shorter than one second.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            if(message.what == 1){
                if(mCurrentAudioStatus != AUDIO_STATUS_NORMAL) {
                    mAnimationViews[1].startAnimation(mAnimationSet[1]);
                }
            }
        }
    };

    private void cancelWaveAnimation(){
        if(mAnimationViews != null){
            for(View view : mAnimationViews){
                view.clearAnimation();
            }
        }
    }

    private AnimationSet initAnimationSet(){
        AnimationSet animationSet = new AnimationSet(true);

        // Each ring grows from 1x to 2.5x around its center while fading from alpha 1 to 0.1 over
        // 2000 ms, repeating forever (-1). Starting the second ring 1000 ms later puts the two
        // rings half a cycle apart.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.5f, 1f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(-1);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(-1);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    private void showWaveAnimation(){
        mAnimationViews[0].startAnimation(mAnimationSet[0]);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public void setAudioRecordListener(AudioRecordListener listener){
        mAudioRecordListener = listener;
    }

    /**
     * The status is stored even after onDestroyView has nulled the views, so mHandler still sees
     * it; only the tip update is skipped.
     */
    public void setCurrentStatus(int status){
        mCurrentAudioStatus = status;
        if(mAudioBtn == null || mAudioTopTipTv == null){
            return;
        }
        switch (status) {
            case AUDIO_STATUS_NORMAL:
                mAudioTopTipTv.setText("按住说话");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_RECORDING:
                mAudioTopTipTv.setText("松手发送，上滑取消");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_CANCEL:
                mAudioTopTipTv.setText("松手取消发送");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.audio_record_cancel_tip_color));
                break;
            default:break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View baseView) {
        mAudioBtn = baseView.findViewById(R.id.audio_btn);
        mAudioTopTipTv = baseView.findViewById(R.id.audio_top_tip_tv);

        View waveView1 = baseView.findViewById(R.id.audio_wave_view1);
        View waveView2 = baseView.findViewById(R.id.audio_wave_view2);

        setCurrentStatus(AUDIO_STATUS_NORMAL);

        mAnimationSet[0] = initAnimationSet();
        mAnimationSet[1] = initAnimationSet();

        mAnimationViews[0] = waveView1;
        mAnimationViews[1] = waveView2;

        mAudioBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TUIKitLog.i(TAG, "mSendAudioButton onTouch action:" + event.getAction());
                // Without a listener or without audio permission, the touch is ignored and no
                // recording starts.
                if (mAudioRecordListener == null) {
                    return false;
                }
                if(!mAudioRecordListener.checkAudioPermission()){
                    TUIKitLog.i(TAG, "audio record checkPermission failed");
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Starting at true means a completion that fires before any move or
                        // release is ignored; the first in-range move or the release sets the real
                        // value.
                        mAudioCancel = true;
                        // 获取手指按下屏幕的纵坐标
                        mStartRecordY = event.getY();
                        setCurrentStatus(AUDIO_STATUS_RECORDING);
                        showWaveAnimation();
                        mAudioRecordListener.onRecordStart();
                        AudioPlayer.getInstance().startRecord(isSuccess -> {
                            int duration = AudioPlayer.getInstance().getDuration();
                            TUIKitLog.i(TAG, "recordComplete duration:" + duration);
                            if (mAudioCancel) {
                                return;
                            }
                            // For example, a failed recording or 0 ms reports failed, 800 ms
                            // reports too short, and 1500 ms reports success.
                            if (!isSuccess || duration == 0) {
                                mAudioRecordListener.onRecordFailed();
                            } else if (duration < 1000) {
                                mAudioRecordListener.onRecordTooShort();
                            } else {
                                mAudioRecordListener.onRecordSuccess(duration);
                            }
                        });
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Screen y grows downward, so a negative difference is an upward slide.
                        // Starting at y 500, moving to 380 gives -120 and enters cancel; moving
                        // back to 450 gives -50 and returns to recording.
                        if (event.getY() - mStartRecordY < -100) { //上划距离超过100则取消
                            mAudioCancel = true;
                            // The status check makes onRecordCancel fire once per entry into the
                            // cancel zone rather than on every move event.
                            if (mCurrentAudioStatus != AUDIO_STATUS_CANCEL) {
                                setCurrentStatus(AUDIO_STATUS_CANCEL);
                                mAudioRecordListener.onRecordCancel();
                            }
                        } else {
                            // onRecordStart is reported again only when leaving the cancel state,
                            // not on the first move after ACTION_DOWN, where the status is already
                            // recording.
                            if (mAudioCancel) {
                                if (mCurrentAudioStatus != AUDIO_STATUS_RECORDING) {
                                    setCurrentStatus(AUDIO_STATUS_RECORDING);
                                    mAudioRecordListener.onRecordStart();
                                }
                            }
                            mAudioCancel = false;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Recomputed from the final finger position because the last move event
                        // may have been on the other side of the threshold.
                        mAudioCancel = (event.getY() - mStartRecordY < -100);
                        setCurrentStatus(AUDIO_STATUS_NORMAL);
                        cancelWaveAnimation();
                        mAudioRecordListener.onRecordStop(); //结束录音
                        AudioPlayer.getInstance().stopRecord();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.chat_inputvoice_fragment, container, false);
        ViewGroup.LayoutParams layoutParams = mBaseView.getLayoutParams();
        // The panel takes the soft keyboard's height.
        layoutParams.height = SoftKeyBoardUtil.getSoftKeyBoardHeight();
        mBaseView.setLayoutParams(layoutParams);
        initView(mBaseView);
        return mBaseView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // With the views null, later setCurrentStatus calls skip the UI update.
        mAudioBtn = null;
        mAudioTopTipTv = null;
        cancelWaveAnimation();
    }

    /**
     * checkAudioPermission is asked on every touch event before any other callback.
     */
    public interface AudioRecordListener {
        boolean checkAudioPermission();

        void onRecordCancel();

        void onRecordFailed();

        void onRecordSuccess(int duration);

        void onRecordStart();

        void onRecordStop();

        void onRecordTooShort();
    }
}
