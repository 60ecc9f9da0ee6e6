/*
 * Implements the ringtone component's service interface using this app's classes: it starts and
 * binds PlayerService, forwards pause and stop to the player registered with PlayerServiceUtil,
 * launches activities, and builds list fragments from a DDListFragmentConfig. The bind and unbind
 * methods share the playerService and playerConnection fields, so unbindPlayService takes effect
 * only after bindPlayService has created a connection. The two fragment factories apply the same
 * keyword substitution and argument keys, and differ only in the fragment class they create.
 */
package com.soldaren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.sevice.IRingtoneService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.DDListRvFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.cailing.CheckCailingStatusHelper;

class RingtoneServiceImpl implements IRingtoneService {
    private static final String tag = "RingtoneService";

    private PlayerService playerService = null;
    private ServiceConnection playerConnection;

    @Override
    public void bindPlayService(Activity activity) {
        // The connection is created once and reused until unbindPlayService clears it, so repeated
        // binds share one callback object.
        if (playerConnection == null) {
            playerConnection = new ServiceConnection() {

                //该方法一般用来获取service对象
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // The cast works only for the in-process PlayerService binder. On failure
                        // playerService stays null, and unbindPlayService then skips stopping the player.
                        playerService = ((PlayerService.MyBinder) service).getService();
                        PlayerServiceUtil.getInstance().setService(playerService);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }

        //启动服务，并绑定该服务
        try {
            Intent intent = new Intent(activity, PlayerService.class);
            // startService comes before bindService, so the service keeps running after an unbind
            // until stopService is called; BIND_AUTO_CREATE also creates it if the start has not
            // happened yet.
            activity.startService(intent);
            DDLog.d(tag, "Service: startService Finished!");
            activity.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DDLog.e(tag, "initViews: " + e.getMessage());
        }
    }

    @Override
    public void unbindPlayService(Activity activity) {
        // Acts once bindPlayService has created a connection, even if it has not been delivered yet.
        if (playerConnection != null) {
            try {
                if (playerService != null) {
                    playerService.stop();
                }
                // After unbinding, the connection is set to null so that the next bindPlayService
                // builds a new one; if any step here throws, the remaining steps are skipped and
                // the connection stays set.
                activity.unbindService(playerConnection);
                playerConnection = null;
                Intent intent = new Intent(activity, PlayerService.class);
                activity.stopService(intent);
            } catch (Exception e) {
                DDLog.e(tag, "onDestroy: " + e.getMessage());
            }
        }
    }

    @Override
    public void downloadSoft(Activity activity, String path, String url) {
        DownloadSoftManager.getInstance(activity).downloadSoft(path, url);
    }

    @Override
    public void goCailingMgrPage(Activity activity) {
        // Both outcomes of the status refresh open the user center, so the check only updates
        // status before navigating.
        CheckCailingStatusHelper cailingStatusHelper = new CheckCailingStatusHelper(activity);
        cailingStatusHelper.updateUserStatus(new CheckCailingStatusHelper.OnCheckUserStatusListener() {
            @Override
            public void onSuccess() {
                // The listener may run after the activity has been destroyed, so the start is
                // skipped in that case.
                if (!ActivityUtils.isDestroy(activity)) {
                    activity.startActivity(new Intent(activity, UserCenterActivity.class));
                }
            }

            @Override
            public void onFailed() {
                if (!ActivityUtils.isDestroy(activity)) {
                    activity.startActivity(new Intent(activity, UserCenterActivity.class));
                }
            }
        });
    }

    @Override
    public void syncWpUserInfo() {
        ModMgr.getUserInfoMgr().syncWpUserInfo();
    }

    @Override
    public Fragment newDDListFragment(Context context, DDListFragmentConfig config) {
        String keyword = config.keyword();
        // For example, a keyword of "20" becomes "27" if canShowCTCailing is true, otherwise "26"
        // if canShowCUCailing is true, and otherwise stays "20"; any other keyword passes through
        // unchanged.
        if (StringUtils.equalsIgnoreCase(keyword, String.valueOf(20))) {
            if (CommonUtils.canShowCTCailing()) {
                keyword = String.valueOf(27);
            } else if (CommonUtils.canShowCUCailing()) {
                keyword = String.valueOf(26);
            }
        }

        // DDListFragment reads these bundle keys, so they must match what that fragment expects.
        Bundle args = new Bundle();
        args.putString("ringdd_from", config.from());
        args.putString("ringdd_key", keyword);
        args.putString("ringdd_listtype", config.listType());
        args.putBoolean("ringdd_is_cailing_search", config.cailingSearch());
        DDListFragment fragment = (DDListFragment) Fragment.instantiate(context, DDListFragment.class.getName(), args);
        // The listener is set on the instance rather than put in the arguments bundle, because a
        // listener object cannot be stored in a Bundle.
        fragment.setOnSelectClickListener(config.selectClickListener());
        return fragment;
    }

    @Override
    public Fragment newDDRvListFragment(Context context, DDListFragmentConfig config) {
        String keyword = config.keyword();
        // Same substitution as in newDDListFragment; a change to one method must also be made in
        // the other.
        if (StringUtils.equalsIgnoreCase(keyword, String.valueOf(20))) {
            if (CommonUtils.canShowCTCailing()) {
                keyword = String.valueOf(27);
            } else if (CommonUtils.canShowCUCailing()) {
                keyword = String.valueOf(26);
            }
        }

        Bundle args = new Bundle();
        args.putString("ringdd_from", config.from());
        args.putString("ringdd_key", keyword);
        args.putString("ringdd_listtype", config.listType());
        args.putBoolean("ringdd_is_cailing_search", config.cailingSearch());

        // Differs from newDDListFragment only in using the RecyclerView-based DDListRvFragment
        // class.
        DDListRvFragment fragment = (DDListRvFragment) Fragment.instantiate(context, DDListRvFragment.class.getName(), args);
        fragment.setOnSelectClickListener(config.selectClickListener());
        return fragment;
    }

    @Override
    public void startRingToneMelnodexActivity(Context activity) {
        Intent intent = new Intent(activity, RingToneMelnodexActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(activity instanceof Activity)) {
            // in case, the context is not activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    public void servicePause() {
        // Reads the player from PlayerServiceUtil rather than from playerService, so it reaches
        // whichever service onServiceConnected registered; if none has been registered, the call
        // does nothing.
        PlayerService service = PlayerServiceUtil.getInstance().getService();
        if (service != null) {
            service.pause();
        }
    }

    @Override
    public void serviceStop() {
        // Same lookup as servicePause; if no service is registered, nothing happens.
        PlayerService service = PlayerServiceUtil.getInstance().getService();
        if (service != null) {
            service.stop();
        }
    }
}
