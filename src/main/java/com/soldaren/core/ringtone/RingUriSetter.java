/*
 * Write side of ringtone handling: alarm, message and call sounds, all three at once, and a sound
 * tied to a contact given as a URI string; each setter reports success as a boolean.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

interface RingUriSetter {

    boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri uri);

    /**
     * @param simCardNum  0，全部设置，1，SIM卡1，2，SIM卡2
     */
    boolean setMessageRingUri(int simCardNum, @NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast);

    /**
     * @param simCardNum  0，全部设置，1，SIM卡1，2，SIM卡2
     */
    boolean setRingtoneUri(int simCardNum, @NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast);

    boolean setAllRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast);

    boolean setRingUriByContactId(@NonNull Context context, String contactUri, @NonNull Uri uri);
}
