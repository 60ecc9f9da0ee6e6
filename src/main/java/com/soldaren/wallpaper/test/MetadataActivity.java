/*
 * Test screen that writes text into an image or video file and reads it back through the DMetadata
 * image and video implementations. Choosing a mode clears the path and opens LocalDataActivity to
 * pick one item, and onActivityResult stores that item's path. Encoding embeds the typed text and
 * immediately decodes the output file, showing the recovered text in a toast. Decoding shows the
 * text found in the selected file. isVideoMode, set by the last picker button, decides which
 * implementation each action uses.
 */
package com.soldaren.wallpaper.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.metadata.DMetadata;
import com.soldaren.wallpaper.utils.metadata.DecodeResponse;
import com.soldaren.wallpaper.utils.metadata.EncodeResponse;

import java.util.ArrayList;

public class MetadataActivity extends BaseActivity {
    private static final String TAG = MetadataActivity.class.getSimpleName();
    public static final int SELECT_PIC_REQUESTCODE = 100;
    /**
     * Starts as video. Both picker buttons overwrite it before openPicker reads it, and the encode
     * and decode actions branch on it.
     */
    private boolean isVideoMode = true;
    private EditText textEdit;
    private TextView pathTv;
    private String filePath;

    private void onSelectImageClick(View v) {
        isVideoMode = false;
        pathTv.setText("");
        // Cleared before picking so that a cancelled pick leaves no file from the earlier mode
        // selected.
        filePath = "";
        openPicker();
    }

    private void onSelectVideoClick(View v) {
        isVideoMode = true;
        pathTv.setText("");
        filePath = "";
        openPicker();
    }

    private void onEncodeClick(View v) {
        String text = textEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort("输入文本不能为空");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShort("还没有选择图片、视频");
            return;
        }

        // Decodes resp.outFilePath rather than filePath, so the toast shows what the output file
        // actually holds. An encode failure is only logged, and a decode failure shows nothing.
        if (isVideoMode) {
            EncodeResponse resp = DMetadata.VIDEO.getMetadataImpl().encode(filePath, text);
            if (resp.isSuccess()) {
                DecodeResponse decodeResp = DMetadata.VIDEO.getMetadataImpl().decode(resp.outFilePath);
                if (decodeResp.isSuccess()) {
                    ToastUtils.showShort(decodeResp.text);
                }
            } else {
                DDLog.d(TAG, resp.msg);
            }
        } else {
            EncodeResponse resp = DMetadata.IMAGE.getMetadataImpl().encode(filePath, text);
            if (resp.isSuccess()) {
                DecodeResponse decodeResp = DMetadata.IMAGE.getMetadataImpl().decode(resp.outFilePath);
                if (decodeResp.isSuccess()) {
                    ToastUtils.showShort(decodeResp.text);
                }
            } else {
                DDLog.d(TAG, resp.msg);
            }
        }
    }

    private void onDecodeClick(View v) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShort("还没有选择图片、视频");
            return;
        }

        if (isVideoMode) {
            // Decodes the selected file as it is; a failed decode shows no message.
            DecodeResponse decodeResp = DMetadata.VIDEO.getMetadataImpl().decode(filePath);
            if (decodeResp.isSuccess()) {
                ToastUtils.showShort(decodeResp.text);
            }
        } else {
            DecodeResponse decodeResp = DMetadata.IMAGE.getMetadataImpl().decode(filePath);
            if (decodeResp.isSuccess()) {
                ToastUtils.showShort(decodeResp.text);
            }
        }
    }

    /**
     * Opens the local data picker for a single item whose type follows isVideoMode. The result
     * returns under SELECT_PIC_REQUESTCODE.
     */
    private void openPicker() {
        // Data type 254 selects videos, 253 selects wallpapers
        LocalDataOption option = new LocalDataOption()
                .setPageType(LocalDataOption.EPageType.SELECT)
                .setDataType(isVideoMode ? 254 : 253)
                .setContainWallpaperCache(true)
                .setSelectMaxSize(1);
        LocalDataActivity.startForResult(mActivity, SELECT_PIC_REQUESTCODE, option);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MetadataActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PIC_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // Only the first selected item is used. WallpaperData supplies localPath and VideoData
            // supplies path; any other type leaves filePath empty.
            ArrayList selectDatas = data.getParcelableArrayListExtra("key_select_datas");
            if (selectDatas != null && selectDatas.size() > 0) {
                BaseData baseData = (BaseData) selectDatas.get(0);
                if (baseData instanceof WallpaperData) {
                    WallpaperData wallpaperData = (WallpaperData) baseData;
                    filePath = wallpaperData.localPath;
                    pathTv.setText(filePath);
                } else if (baseData instanceof VideoData) {
                    VideoData videoData = (VideoData) baseData;
                    filePath = videoData.path;
                    pathTv.setText(filePath);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_metadata_test);

        findViewById(R.id.select_image_btn).setOnClickListener(this::onSelectImageClick);
        findViewById(R.id.select_video_btn).setOnClickListener(this::onSelectVideoClick);
        textEdit = findViewById(R.id.text_edt);
        // Moves the cursor to the end of any text the layout preloads.
        textEdit.setSelection(textEdit.getText().length());
        pathTv = findViewById(R.id.select_path_tv);
        findViewById(R.id.encode_btn).setOnClickListener(this::onEncodeClick);
        findViewById(R.id.decode_btn).setOnClickListener(this::onDecodeClick);
    }
}
