package com.soldaren.ui.makering;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.util.DirManager;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a ring with the microphone (AAC in .m4a) and keeps it in the user's made rings
 * ("make_ring_list"); the main screen then shows the user's rings.
 */
public class MakeRingActivity extends Activity {
    private static final String TAG = "MakeRingActivity";
    private static final int REQUEST_AUDIO = 1;
    private static final int MAX_SECONDS = 300;

    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private int recordedSeconds;
    private TextView statusView;
    private Button recordButton;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        statusView = new TextView(this);
        statusView.setTextColor(Color.BLACK);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        statusView.setText("点击开始录音");
        recordButton = new Button(this);
        recordButton.setText("开始录音");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
        saveButton = new Button(this);
        saveButton.setText("保存为我的铃声");
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(statusView);
        root.addView(recordButton);
        root.addView(saveButton);
        setContentView(root);
    }

    private void startRecord() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        recordFile = new File(DirManager.getDir(DirManager.DIR_RECORD), "rec_" + name + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setAudioSamplingRate(44100);
            r.setAudioEncodingBitRate(128000);
            r.setMaxDuration(MAX_SECONDS * 1000);
            r.setOutputFile(recordFile.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            DDLog.e(TAG, "cannot record: " + e);
            r.release();
            KwToast.show("无法录音，请检查麦克风权限");
            return;
        }
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        saveButton.setEnabled(false);
        recordButton.setText("停止录音");
        statusView.setText("正在录音...");
    }

    private void stopRecord() {
        MediaRecorder r = recorder;
        recorder = null;
        recordButton.setText("重新录音");
        try {
            r.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was taken
            r.release();
            recordFile.delete();
            statusView.setText("录音太短，请重新录音");
            return;
        }
        r.release();
        recordedSeconds = Math.max(1, (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        statusView.setText("已录音 " + recordedSeconds + " 秒");
        saveButton.setEnabled(true);
    }

    private void save() {
        if (recordFile == null || !recordFile.exists()) {
            return;
        }
        MakeRingData ring = new MakeRingData();
        ring.localPath = recordFile.getAbsolutePath();
        ring.name = "我的录音 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
        ring.artist = "";
        ring.duration = recordedSeconds;
        ring.makeType = 0;
        ring.makeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        ModMgr.getUserListMgr().addRing(ring, "make_ring_list");
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MAKE_RING, new MessageManager.Caller<IMakeRingObserver>() {
            @Override
            public void call() {
                ob.lookUserRing();
            }
        });
        KwToast.show("已保存到我的铃声");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
