package com.melnodex.componentbase.ringtone.config;

/**
 * A ring as the ringtone module hands it to the host app (e.g. when one is picked as music).
 */
public interface IRingData {
    String getName();

    /** The ring's id, 0 if unknown. */
    int getRid();

    /** Address of the ring's mp3, "" if there is none. */
    String getMp3URL();
}
