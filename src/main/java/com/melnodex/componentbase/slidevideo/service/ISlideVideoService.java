package com.melnodex.componentbase.slidevideo.service;

import android.app.Activity;

import java.util.ArrayList;

/**
 * What the photo-to-video (slide) module offers the app: its preview page, and the state of the
 * one video being recorded in the background.
 */
public interface ISlideVideoService {
    /**
     * Opens the preview page for the pictures.
     *
     * @param from     the page it is opened from
     * @param fromName name of the source (album) the pictures come from
     * @param fromId   id of that source
     * @param pictures paths or URLs of the pictures
     */
    void startSlidePreviewActivity(Activity activity, String from, String fromName, int fromId, ArrayList<String> pictures);

    boolean isRecording();

    void cancelRecord();

    /** Id of the video being recorded. */
    int getRecordDataid();

    /** How far the recording is, out of getRecordAllTime(). */
    int getRecordProgress();

    /** Length of the video being recorded; 0 when nothing is recorded. */
    int getRecordAllTime();
}
