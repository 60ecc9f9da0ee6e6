/*
 * Read side of ringtone handling: current call, alarm and message sound info, per SIM for call and
 * message.
 */
package com.soldaren.core.ringtone;

import android.content.Context;

import androidx.annotation.NonNull;

interface RingInfoFetcher {

    RingInfo fetchRingtoneInfo(int simCardNum, @NonNull Context context);

    RingInfo fetchAlarmRingInfo(@NonNull Context context);

    RingInfo fetchMessageRingInfo(int simCardNum, @NonNull Context context);
}
