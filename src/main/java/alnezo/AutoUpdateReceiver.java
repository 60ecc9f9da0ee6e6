/*
 * Reacts to a broadcast by reading the network type from the scheduler's own context and, when the
 * SDK's auto-update setting is on, asking the shared UpdateScheduler to check for an update. The
 * type must be 1 under the Wi-Fi-only setting, or one of 1 to 4 otherwise. The broadcast's own
 * context is not used.
 */
package alnezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.blockdroid.sdk.QHSDKContext;

class AutoUpdateReceiver extends BroadcastReceiver {
    final UpdateScheduler updater;

    AutoUpdateReceiver(UpdateScheduler updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte networkType = 0;
        try {
            // If reading the type throws, it stays 0, which no branch below accepts, so no check
            // runs.
            networkType = NetworkChecker.getNetworkType(updater.context);
        } catch (Exception ex) {
            networkType = 0;
        }

        if(QHSDKContext.getUpdate().isAutoUpdate()){
            // Wifi-only mode checks only for type 1; otherwise types 1, 2, 3 and 4 trigger a
            // check.
            if(QHSDKContext.getUpdate().isUpdateOnlyByWifi()){//仅在wifi状态下才自动更新
                if(networkType == 1){
                    updater.checkForUpdate();
                }
            } else { //其他状态下都会更新
                if(networkType == 1 || networkType == 2 || networkType == 3 ||networkType == 4){
                    updater.checkForUpdate();
                }
            }
        }
    }
}
