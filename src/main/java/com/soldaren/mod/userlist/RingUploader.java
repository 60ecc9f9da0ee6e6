/*
 * Starts ring uploads and relays their progress to ring-upload observers. upLoadRing announces the
 * start and hands a RingUploadTask to the pool; the task and its timer call the package-private
 * notify methods, which set upload and percent on ringData inside each asynchronous caller. Each
 * uploader has one timer and one progress field, which its tasks share.
 */
package com.soldaren.mod.userlist;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.util.DDThreadPool;

import java.util.Timer;

public class RingUploader{
	private static final String TAG="RingUploader";
	Timer timer;
	int progress;

	final void notifyUploadFail(final MakeRingData ringData)
    {
    	// Cancelling here stops further progress ticks after a failure; the timer must already
    	// have been set by the task's run.
    	timer.cancel();
        
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {

            @Override
            public void call() {
                ringData.upload = 0;
                // Failure is marked by upload 0 and percent -1; completion sets 1 and 100.
                ringData.percent = -1;
                ob.onUploadFail(ringData);
            }

        });
    }

    final void notifyUploadProcess(final MakeRingData ringData, final int percent) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {

            @Override
            public void call() {
                ringData.upload = 0;
                ringData.percent = percent;
                ob.onUploadProcess(ringData, percent);
            }

        });
    }
    
    final void notifyUploadComplete(final MakeRingData ringData) {
    	timer.cancel();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {

            @Override
            public void call() {
                ringData.upload = 1;
                ringData.percent = 100;
                ob.onUploadComplete(ringData);
            }

        });
    }

    /**
     * alarmNum becomes the task's index, sent to the server once the upload succeeds.
     */
    public void upLoadRing(final MakeRingData ringData, final int alarmNum) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {

            @Override
            public void call() {
                ob.onUploadStart(ringData);
            }
        });
        DDThreadPool.runThread(new RingUploadTask(this, ringData, alarmNum));
        
    }

}
