package com.melnodex.componentbase.slidevideo.service;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Stands in while the slide module is not installed: nothing opens and nothing is recorded.
 */
public class EmptySlideVideoService implements ISlideVideoService {

    @Override
    public void startSlidePreviewActivity(Activity activity, String from, String fromName, int fromId, ArrayList<String> pictures) {
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void cancelRecord() {
    }

    @Override
    public int getRecordDataid() {
        return 0;
    }

    @Override
    public int getRecordProgress() {
        return 0;
    }

    @Override
    public int getRecordAllTime() {
        return 0;
    }
}
