package com.soldaren.core.incallui;

import android.os.Bundle;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.core.incallui.base.TransactionSafeActivity;
import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.contacts.ContactInfoCache;

/**
 * The in-call screen while this app is the default dialer: who the call is with and its state,
 * with answer, reject or hang up, mute and speaker. It closes when no call is left.
 */
public class InCallActivity extends TransactionSafeActivity implements InCallPresenter.InCallStateListener {
    public static final String EXTRA_SHOW_DIALPAD = "InCallActivity.show_dialpad";
    public static final String EXTRA_NEW_OUTGOING_CALL = "InCallActivity.new_outgoing_call";

    private TextView nameView;
    private TextView stateView;
    private Button answerButton;
    private Button hangupButton;
    private Button muteButton;
    private Button speakerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        makeStatusBarTransparent();
        setContentView(R.layout.incallui_activity_in_call);
        nameView = (TextView) findViewById(R.id.incall_name_tv);
        stateView = (TextView) findViewById(R.id.incall_state_tv);
        answerButton = (Button) findViewById(R.id.incall_answer_btn);
        hangupButton = (Button) findViewById(R.id.incall_hangup_btn);
        muteButton = (Button) findViewById(R.id.incall_mute_btn);
        speakerButton = (Button) findViewById(R.id.incall_speaker_btn);

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call call = CallList.getInstance().getIncomingCall();
                if (call != null) {
                    TelecomAdapter.getInstance().answerCall(call.getId());
                }
            }
        });
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call incoming = CallList.getInstance().getIncomingCall();
                if (incoming != null) {
                    TelecomAdapter.getInstance().rejectCall(incoming.getId());
                    return;
                }
                Call call = InCallPresenter.getInstance().getPrimaryCall();
                if (call != null) {
                    TelecomAdapter.getInstance().disconnectCall(call.getId());
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mute = !AudioModeProvider.getInstance().getMute();
                TelecomAdapter.getInstance().mute(mute);
                muteButton.setSelected(mute);
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean speaker = AudioModeProvider.getInstance().getAudioMode() != CallAudioState.ROUTE_SPEAKER;
                TelecomAdapter.getInstance().setAudioRoute(speaker ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                speakerButton.setSelected(speaker);
            }
        });

        InCallPresenter.getInstance().setActivity(this);
        InCallPresenter.getInstance().addListener(this);
        onStateChange(InCallPresenter.InCallState.NO_CALLS, InCallPresenter.getInstance().getInCallState(), CallList.getInstance());
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        Call call = InCallPresenter.getInstance().getPrimaryCall();
        if (newState == InCallPresenter.InCallState.NO_CALLS || call == null) {
            finish();
            return;
        }
        String number = call.getNumber();
        String name = ContactInfoCache.getInstance(this).getName(number);
        nameView.setText(TextUtils.isEmpty(name) ? number : name);
        int state = call.getState();
        int label = state == Call.State.INCOMING || state == Call.State.CALL_WAITING ? R.string.incallui_float_window_state_incoming_call
                : state == Call.State.DIALING || state == Call.State.REDIALING ? R.string.incallui_float_window_state_dialing
                : state == Call.State.ONHOLD ? R.string.incallui_float_window_state_onhold
                : R.string.incallui_float_window_state_incall;
        stateView.setText(label);
        answerButton.setVisibility(newState == InCallPresenter.InCallState.INCOMING ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        InCallPresenter.getInstance().removeListener(this);
        if (InCallPresenter.getInstance().getActivity() == this) {
            InCallPresenter.getInstance().setActivity(null);
        }
        super.onDestroy();
    }
}
