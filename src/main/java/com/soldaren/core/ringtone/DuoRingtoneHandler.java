/*
 * Routes a call-ringtone request to SIM1, SIM2 or both through per-SIM setters from subclasses,
 * and chains ringtone, message and alarm setting into one call.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

abstract class DuoRingtoneHandler extends BaseRingtoneHandler
        implements IDuoRingtoneSetter {

    /**
     * @param simCardNum  0，全部设置，1，SIM卡1，2，SIM卡2
     */
    @Override
    public boolean setRingtoneUri(int simCardNum, @NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) {
        // For 0 both setters run in separate try blocks, so a SIM1 exception cannot skip SIM2;
        // anything short of two successes falls back to the parent's setRingtoneUri.
        if (simCardNum == 0) {
            boolean setSim1State = false;
            boolean setSim2State = false;
            try {
                setSim1State = setSim1RingtoneUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setSim2State = setSim2RingtoneUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (setSim1State && setSim2State) {
                return true;
            } else {
                return super.setRingtoneUri(simCardNum, context, uri, displayName, toast);
            }
        } else if (simCardNum == 1) {
            try {
                return setSim1RingtoneUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Any value other than 0 or 1 selects SIM2.
            try {
                return setSim2RingtoneUri(context, uri, displayName, toast);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean setAllRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) {
        // The && chain stops at the first false: if the ringtone step fails, message and alarm are
        // never set. setMessageRingUri dispatches virtually, so subclasses of
        // DuoMessageRingHandler get the dual-SIM message path here.
        return setRingtoneUri(0, context, uri, displayName, toast)
                && setMessageRingUri(0, context, uri, displayName, toast)
                && setAlarmRingUri(context, uri);
    }
}
