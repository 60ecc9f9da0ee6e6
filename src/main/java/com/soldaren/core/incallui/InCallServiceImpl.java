/*
 * Links Telecom's in-call service callbacks to the app's shared singletons. On bind it sets up
 * InCallPresenter with the call lists, audio mode provider, notifiers, contact cache and proximity
 * sensor. It then hands this service to TelecomAdapter and the presenter. Added and removed calls,
 * foreground requests, can-add-call changes and audio state are forwarded to them, and unbind
 * undoes the setup through tearDown2. Create, bind, unbind and destroy each send an event
 * broadcast to the app's own receiver.
 */
package com.soldaren.core.incallui;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.text.TextUtils;

import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.calls.ExternalCallList;
import com.soldaren.core.incallui.contacts.ContactInfoCache;
import com.soldaren.core.incallui.notifier.ExternalCallNotifier;
import com.soldaren.core.incallui.notifier.StatusBarNotifier;
import com.soldaren.core.incallui.utils.CompatUtils;
import com.soldaren.tools.os.OsUtil;

/**
 * This service is bound to Telecom while we have calls in any state.
 * Telecom binds to us when we become the default dialer.
 * It is responsible for providing the UI for managing and interacting with calls.
 */
public class InCallServiceImpl extends InCallService {

    private static final String TAG = "InCallServiceImpl";

    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.d("InCallServiceImpl", "onBind: ");
        Log.d(this, "onBind");
        final Context context = getApplicationContext();
        // Do all the set up first so that when they invoke the callbacks in InCallPresenter to set the
        // primary call the UI is set up.
        final ContactInfoCache contactInfoCache = ContactInfoCache.getInstance(context);
        // The same ContactInfoCache instance goes to both notifiers and to the presenter itself.
        InCallPresenter.getInstance()
                .setUp(getApplicationContext(), CallList.getInstance(), new ExternalCallList(),
                        AudioModeProvider.getInstance(), new StatusBarNotifier(context, contactInfoCache),
                   new ExternalCallNotifier(context, contactInfoCache),
                        contactInfoCache, new ProximitySensor(context, AudioModeProvider.getInstance(),
                        new AccelerometerListener(context)));

        InCallPresenter.getInstance().onServiceBind();
        InCallPresenter.getInstance().maybeStartRevealAnimation(intent);
        // TelecomAdapter keeps this service until tearDown2 calls clearInCallService.
        TelecomAdapter.getInstance().setInCallService(this);
        InCallPresenter.getInstance().setService(this);

        InCallUiEventHelper.sendEventBroadcast(this, Constants.EVENT_ON_SERVICE_BIND);

        // The binder from InCallService's own onBind is what Telecom uses to talk to this service.
        return super.onBind(intent);
    }

    @Override
    public void onBringToForeground(boolean showDialpad) {
        InCallPresenter.getInstance().onBringToForeground(showDialpad);
    }

    @Override
    public void onCallAdded(Call call) {
        InCallPresenter.getInstance().onCallAdded(call);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        // Only the mute flag, the current route and the supported route mask are passed on from
        // the audio state.
        AudioModeProvider.getInstance().
                onAudioStateChanged(audioState.isMuted(), audioState.getRoute(),
                        audioState.getSupportedRouteMask());
    }
    @Override
    public void onCallRemoved(Call call) {
        InCallPresenter.getInstance().onCallRemoved(call);

        // EmotionUI_11 上，若已没有活动或后台通话，则关闭来电界面、清理资源并退出进程
        String emuiType = OsUtil.getSystemProperties(OsUtil.RO_EMUI,"");
        // For example, a property value containing "EmotionUI_11" with no active or background
        // call left triggers the shutdown, while an empty value (the default) or any other system
        // skips it.
        if(!TextUtils.isEmpty(emuiType) && emuiType.contains("EmotionUI_11") &&
                CallList.getInstance().getActiveOrBackgroundCall() == null){
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            // The in-call activity is finished only if CompatUtils.isDestroy reports that it is
            // not already destroyed.
            if (!CompatUtils.isDestroy(inCallActivity)) {
                inCallActivity.finish();
            }

            // Teardown has to run before the exit, because nothing after System.exit(0) runs.
            tearDown2();
            // 直接结束进程
            System.exit(0);
        }
    }
    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        InCallPresenter.getInstance().onCanAddCallChanged(canAddCall);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InCallUiEventHelper.sendEventBroadcast(this, Constants.EVENT_ON_SERVICE_CREATED);
        Log.d("InCallServiceImpl", "onCreate: ");
    }

    // 彻底清理资源
    private void tearDown2() {
        Log.v(this, "tearDown");
        TelecomAdapter.getInstance().clearInCallService();
        InCallPresenter.getInstance().tearDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        InCallUiEventHelper.sendEventBroadcast(this, Constants.EVENT_ON_SERVICE_DESTROY);
        Log.d("InCallServiceImpl", "onDestroy: ");
    }

    @Override
    public void onSilenceRinger() {
        super.onSilenceRinger();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // The presenter is told about the unbind before tearDown2 clears the adapter's service and
        // tears the presenter down.
        super.onUnbind(intent);
        Log.d("InCallServiceImpl", "onUnbind: ");
        InCallPresenter.getInstance().onServiceUnbind();
        tearDown2();
        InCallUiEventHelper.sendEventBroadcast(this, Constants.EVENT_ON_SERVICE_UNBIND);

        // Returning false tells the system not to call onRebind when clients bind again.
        return false;
    }
}
