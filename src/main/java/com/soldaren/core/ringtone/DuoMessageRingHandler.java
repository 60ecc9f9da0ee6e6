/*
 * Routes a message-ring request to SIM1, SIM2 or both through the per-SIM setters that subclasses
 * supply, printing and absorbing any exception they throw.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

abstract class DuoMessageRingHandler extends DuoRingtoneHandler
        implements IDuoMessageRingSetter {

    /**
     * @param simCardNum  0，全部设置，1，SIM卡1，2，SIM卡2
     */
    @Override
    public boolean setMessageRingUri(int simCardNum, @NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) {
        // For 0 both setters run, each in its own try, so SIM2 is still tried when SIM1 throws;
        // unless both return true, the parent's setMessageRingUri decides the result.
        if (simCardNum == 0) {
            boolean setSim1State = false;
            boolean setSim2State = false;
            try {
                setSim1State = setSim1MessageRingUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setSim2State = setSim2MessageRingUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (setSim1State && setSim2State) {
                return true;
            } else {
                return super.setMessageRingUri(simCardNum, context, uri, displayName, toast);
            }
        } else if (simCardNum == 1) {
            try {
                return setSim1MessageRingUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Every value other than 0 and 1, such as 3 or -1, lands here and sets SIM2.
            try {
                return setSim2MessageRingUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
