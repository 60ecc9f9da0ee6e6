package com.soldaren.slidevideo;

import android.app.Activity;

import com.melnodex.componentbase.slidevideo.service.ISlideVideoService;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;

import java.util.ArrayList;

/**
 * Forwards each ISlideVideoService call to the slide module: the preview page and the one
 * background recording of SlideRecordVideoService. App.init registers an instance with
 * SlideVideoComponent.
 */
public class SlideVideoService implements ISlideVideoService {

    @Override
    public void startSlidePreviewActivity(Activity activity, String from, String fromName, int fromId, ArrayList<String> pictures) {
        SlidePreviewActivity.start(activity, from, fromName, fromId, pictures);
    }

    @Override
    public boolean isRecording() {
        return SlideRecordVideoService.Ins.isRecording();
    }

    @Override
    public void cancelRecord() {
        SlideRecordVideoService.Ins.cancel();
    }

    /**
     * The id, progress and length below are those of the recording in progress or last made; 0
     * when there has been none.
     */
    @Override
    public int getRecordDataid() {
        SlideRecordVideoService.SlideRecordData data = SlideRecordVideoService.Ins.getSlideRecordData();
        return data == null ? 0 : data.getDataid();
    }

    @Override
    public int getRecordProgress() {
        SlideRecordVideoService.SlideRecordData data = SlideRecordVideoService.Ins.getSlideRecordData();
        return data == null ? 0 : data.getProgress();
    }

    @Override
    public int getRecordAllTime() {
        SlideRecordVideoService.SlideRecordData data = SlideRecordVideoService.Ins.getSlideRecordData();
        return data == null ? 0 : data.getAllTime();
    }
}
