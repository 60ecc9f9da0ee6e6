package com.tencent.qcloud.tim.uikit.component.face;

import com.soldaren.common.BaseApplication;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情：应用 assets/emoji 下的表情图片
 */
public class FaceManager {
    private static final String TAG = FaceManager.class.getSimpleName();
    private static final String FACE_DIR = "emoji";
    private static final List<String> sFaceFiles = new ArrayList<>();

    /**
     * Lists the face images once; later calls return at once. An app without the folder has none.
     */
    public static synchronized void loadFaceFiles() {
        if (!sFaceFiles.isEmpty()) {
            return;
        }
        try {
            String[] names = BaseApplication.getContext().getAssets().list(FACE_DIR);
            if (names != null) {
                for (String name : names) {
                    sFaceFiles.add(FACE_DIR + "/" + name);
                }
            }
        } catch (IOException e) {
            TUIKitLog.e(TAG, "loadFaceFiles failed: " + e.getMessage());
        }
    }
}
