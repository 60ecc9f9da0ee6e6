package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.graphics.Canvas;

import com.lansosdk.videoeditor.VideoOneDo2;

/**
 * One-pass video processing for the editor, with the stickers drawn on each output frame by the
 * sticker listener.
 */
public class WallPaperVideoOneDo2 extends VideoOneDo2 {
    private StickerListener stickerListener;

    public WallPaperVideoOneDo2(Context context, String srcPath) throws Exception {
        super(context, srcPath);
    }

    public void setSticker(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }


    public interface StickerListener {
        /**
         * @param ptsUS the frame time in microseconds
         */
        void onDraw(Canvas canvas, long ptsUS);
    }
}
