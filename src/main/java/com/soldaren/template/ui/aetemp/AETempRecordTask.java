/*
 * Renders an AE template into a video file on its own thread and reports progress and results to a
 * listener on the main thread. Setters fill in the layers and replacements, and then start()
 * decrypts the template JSON into a temp file and loads it asynchronously. Only after loading does
 * the real thread start. run() applies image and text replacements to the loaded drawable and
 * stacks the background video, drawable, MV color/mask and music into a composition. It then
 * starts the export, whose callbacks rename the output onto destFile. The cancelled flag is
 * checked between steps and inside the progress callback.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.LSOLoadAeJsons;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.videoeditor.AECompositionExecute;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;

import java.io.File;
import java.io.IOException;

public class AETempRecordTask extends Thread {
    private static final String TAG = "AETempRecordTask";
    /**
     * Base path of the temp json; each task appends its own thread id so tasks do not share a file.
     */
    private static final String AE_JSON_TEMP_PATH = App.getConfig().config().getAEJsonTempDir() + "ae_json_data.tmp";
    /**
     * Written by start() and deleted again at the top of run().
     */
    private final String jsonTempPath = AE_JSON_TEMP_PATH + "." + getId();
    private File bgVideoFile;
    private File fontFile;// font used for the replaced texts
    /**
     * Passed to FontLibrary.getFontFile when text elements are drawn; set through
     * setReplaceImages.
     */
    private int fontType;
    private File jsonFile;
    private String[] replaceTextKeys;
    private String[] replaceTextValues;
    private String[] replaceImageKeys;
    private OnRecordListener recordListener;
    private File mvColorFile;
    private File mvMaskFile;
    /**
     * Matched to replaceImageKeys by index. Each item's posX and posY are passed as the bitmap
     * width and height.
     */
    private AERangeElementLayout.ElementItem[] replaceImageElements;
    private File destFile;
    private AECompositionExecute compositionExecute;
    private LSOAeDrawable[] drawables;
    private boolean cancelled;
    private File musicFile;

    /**
     * Spaces are stripped from dest, and null becomes an empty path. Example: "my out.mp4" gives
     * "myout.mp4".
     */
    public AETempRecordTask(File json, String dest) {
        if(dest == null) dest = "";
        dest = dest.replace(" ", "");
        jsonFile = json;
        destFile = new File(dest);
        cancelled = false;
    }

    public void setFontFile(File ttf) {
        fontFile = ttf;
    }

    public void setMvColorFile(File mvColorFile) {
        this.mvColorFile = mvColorFile;
    }

    public void setMvMaskFile(File mvMaskFile) {
        this.mvMaskFile = mvMaskFile;
    }

    /**
     * Unlike the constructor, this keeps spaces in the path.
     */
    public void setDestPath(String path) {
        destFile = new File(path);
    }

    public void setBgVideoFile(File bgVideoFile) {
        this.bgVideoFile = bgVideoFile;
    }

    public void setMusicFile(File musicFile) {
        this.musicFile = musicFile;
    }

    /**
     * Keys and values are paired by index; entries beyond the shorter array are ignored.
     */
    public void setReplaceTexts(String[] key, String[] values) {
        this.replaceTextKeys = key;
        this.replaceTextValues = values;
    }

    public void setReplaceImages(String[] key, AERangeElementLayout.ElementItem[] items, int fontType) {
        this.fontType = fontType;
        this.replaceImageKeys = key;
        this.replaceImageElements = items;

    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    /**
     * The notify methods call the listener directly; the post methods below queue them on the main
     * thread. The listener is checked both when posting and when the task runs.
     */
    private void notifyCancel() {
        if (recordListener != null) {
            recordListener.onCancel();
        }
    }

    private void notifyProgress(int progress) {
        if (recordListener != null) {
            recordListener.onProgress(progress);
        }
    }

    private void notifyFinish(String path) {
        if (recordListener != null) {
            recordListener.onFinish(path);
        }
    }

    private void notifyFailed(String msg) {
        if (recordListener != null) {
            recordListener.onFailed(msg);
        }
    }

    private void postCancel() {
        if (recordListener != null) {
            AppExecutors.getInstance().mainThread().execute(this::notifyCancel);
        }
    }

    private void postFailed(String msg) {
        if (recordListener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyFailed(msg));
        }
    }

    private void postProgress(int progress) {
        if (recordListener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyProgress(progress));
        }
    }

    private void postFinish(String path) {
        if (recordListener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyFinish(path));
        }
    }

    public String getFontPath() {
        return fontFile.toString();
    }

    /**
     * Sets the cancel flag and then releases the composition, only printing any error. Clearing
     * compositionExecute makes later progress and completion callbacks return early.
     */
    public void release() {
        cancel();
        if(compositionExecute != null) {
            try {
                compositionExecute.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            compositionExecute = null;
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Clears the cancel flag and the replacement values but keeps the keys. replaceTexts and
     * replaceImages then do nothing until the values are set again.
     */
    public void reset() {
        cancelled = false;
        replaceTextValues = null;
        replaceImageElements = null;
    }

    @Override
    public synchronized void start() {
        try {
            final String decryptedJson = AEZipParserManager.getAEZipParser().decryptionJson(jsonFile);
            FileUtils.deleteFile(jsonTempPath);
            if (!FileUtils.writeString2SDCardFile(jsonTempPath, decryptedJson)) {
                DDLog.e(TAG, "start: json file decryption failed!");
                postFailed("\u6a21\u677f\u5408\u6210\u5931\u8d25");
                return;
            }
            // the thread itself is started once the drawables are loaded
            LSOLoadAeJsons.loadAsync(BaseApplication.getContext(), new String[]{
                    jsonTempPath}, drawable -> onDrawablesLoaded(drawable));
        } catch (Exception e) {
            e.printStackTrace();
            postFailed("\u6a21\u677f\u5408\u6210\u5931\u8d25");
        }
    }

    private void onDrawablesLoaded(LSOAeDrawable[] drawable) {
        drawables = drawable;
        // Thread.start is reached only from the load callback; if the callback never fires, run()
        // never executes.
        super.start();
    }

    @Override
    public void run() {
        try {
            // The drawables are already loaded from the temp JSON, so the file is no longer
            // needed.
            FileUtils.deleteFile(jsonTempPath);

            if (cancelled) {
                postCancel();
                return;
            }

            if (drawables == null || drawables.length == 0) {
                postFailed("\u6a21\u677f\u5408\u6210\u5931\u8d25");
                return;
            }
            // Only the first loaded drawable is rendered; the array reference is dropped.
            LSOAeDrawable drawable = drawables[0];
            drawables = null;
            if(fontFile != null) {
                drawable.setFontFilePath(fontFile.toString());
            }
            // Images are replaced before texts, with a cancel check after each step.
            replaceImages(drawable);
            if (cancelled) {
                postCancel();
                return;
            }

            replaceTexts(drawable);
            if (cancelled) {
                postCancel();
                return;
            }

            File jsonOutput = destFile;

            if(jsonOutput == null) {
                DDLog.e(TAG, "run: dest file is null");
                postFailed("\u6a21\u677f\u5408\u6210\u5931\u8d25");
                return;
            }

            // A failure to create the file is only printed. The completion callback deletes
            // destFile before renaming the output onto it.
            if (!jsonOutput.exists()) {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Layers are added only when their inputs exist; the MV layer needs both the color and
            // mask files.
            this.compositionExecute = new AECompositionExecute(BaseApplication.getContext());
            // first layer: background video
            if(bgVideoFile != null) {
                compositionExecute.addFirstLayer(bgVideoFile.toString());
            }

            // second layer: the AE drawable
            if (drawable != null) {
                compositionExecute.addSecondLayer(drawable);
            }
            // third layer: mv color and mask videos
            if (mvColorFile != null && mvMaskFile != null) {
                compositionExecute.addThirdLayer(mvColorFile.toString(), mvMaskFile.toString());
            }

            // background music
            if (FileUtils.fileExists(musicFile)) {
                compositionExecute.addAudioLayer(musicFile.getAbsolutePath());
            }

            compositionExecute.setOnAERenderProgressListener(new OnAERenderProgressListener() {
                @Override
                public void onProgress(long totalFrames, int currFrame) {
                    if (compositionExecute == null) {
                        return;
                    }
                    if (cancelled) {
                        postCancel();
                        release(); // stops the export; later frames then return above
                        return;
                    }
                    // Progress is the share of frames rendered. For example, frame 50 of 98
                    // gives ceil(52.04) = 53. Values above 100 are clamped to 100.
                    int progress = (int) Math.ceil(100.0 * (currFrame + 1) / totalFrames);
                    if (progress > 100) {
                        progress = 100;
                    }
                    postProgress(progress);
                }
            });
            compositionExecute.setOnAERenderCompletedListener(new OnAERenderCompletedListener() {
                @Override
                public void onCompleted(String destPath) {
                    // After release() the field is null, so a late completion reports nothing.
                    if (compositionExecute == null) {
                        return;
                    }
                    if (cancelled) {
                        postCancel();
                        return;

                    }
                    // The export writes to its own destPath. On success the old destFile is
                    // deleted and the output renamed onto it. A missing output and a failed rename
                    // both post the same failure.
                    if (!FileUtils.fileExists(destPath)) {
                        postFailed("\u6a21\u677f\u5408\u6210\u9519\u8bef\uff01-9001");
                        return;
                    } else {
                        FileUtils.deleteFile(destFile);
                        if (!FileUtils.rename(destPath, destFile.getAbsolutePath())) {
                            postFailed("\u6a21\u677f\u5408\u6210\u9519\u8bef\uff01-9001");
                            return;
                        }
                        postFinish(destFile.getAbsolutePath());
                    }
                }

            });
            compositionExecute.setOnAERenderErrorListener(new OnAERenderErrorListener() {
                @Override
                public void onError(String errMsg) {
                    // Errors are posted without checking the cancel flag or whether the task was
                    // released.
                    postFailed("\u6a21\u677f\u5408\u6210\u9519\u8bef\uff01" + errMsg);
                }
            });
            // Last cancel check before export; after this, cancellation is picked up only in the
            // progress callback.
            if (cancelled) {
                postCancel();
                return;
            }
            if (!compositionExecute.startExport()) {
                postFailed("\u5408\u6210\u5931\u8d25\uff01");
            }

        } catch (Exception e) {
            e.printStackTrace();
            postFailed("\u6a21\u677f\u5408\u6210\u5931\u8d25");
        }
    }

    /**
     * Needs both arrays; a missing one keeps the template's texts. Exceptions are printed and the
     * render continues, so texts after the failing one keep their defaults.
     */
    private void replaceTexts(LSOAeDrawable drawable) {
        try {
            if (replaceTextKeys == null) {
                return;
            }
            if (replaceTextValues == null) {
                return ;// keep the default texts
            }
            int len = Math.min(replaceTextKeys.length, replaceTextValues.length);
            if (len <= 0) return;
            for (int i = 0; i < len; i++) {
                drawable.updateTextWithJsonText(replaceTextKeys[i], replaceTextValues[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replaceImages(LSOAeDrawable drawable) {
        try {
            if (replaceImageKeys == null) {
                return;
            }
            if (replaceImageElements == null) {
                return ;// keep the default images
            }

            // A null item keeps the template's image for that key. Keys and items are cleared only
            // after every replacement succeeds.
            int len = Math.min(replaceImageElements.length, replaceImageKeys.length);
            for (int i = 0; i < len; i++) {
                if (replaceImageElements[i] == null) continue;
                drawable.updateBitmap(replaceImageKeys[i], createElementBitmap(replaceImageElements[i].element, replaceImageElements[i].posX, replaceImageElements[i].posY));
            }
            this.replaceImageKeys = null;
            this.replaceImageElements = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Type 0 elements are image files scaled to the given size, and a non-empty crop path takes
     * precedence. Other types are drawn as text onto a transparent ARGB_8888 bitmap.
     */
    private Bitmap createElementBitmap(AEConfigData.Element element, int viewWidth, int viewHeight) {
        if(element.getType() == 0) {
            Bitmap bitmap;
            String cropPath = element.getCropPath();
            if(!StringUtils.isEmpty(cropPath)) {
                bitmap = BitmapUtils.zoomImg(cropPath, viewWidth, viewHeight);
            } else {
                bitmap = BitmapUtils.zoomImg(element.getImagePath(), viewWidth, viewHeight);
            }
            return bitmap;
        }

        Bitmap  tmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        TextPaint mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        if(!StringUtils.isEmpty(element.getTextColor())) {
            try {
                // Example: "0xFF112233" becomes "#FF112233". An empty value or a parse failure
                // falls back to black.
                mPaint.setColor(Color.parseColor(element.getTextColor().replace("0x", "#")));
            } catch (Exception e) {
                mPaint.setColor(Color.BLACK);
            }
        } else {
            mPaint.setColor(Color.BLACK);
        }
        if(element.getW() > 0) {
            // The font size is scaled from the element's design width to the bitmap width.
            // Example: size 20, w 200, viewWidth 400 gives 40. If w is 0 or less, the size is used
            // as is.
            mPaint.setTextSize(element.getFontSize() * 1.0f * viewWidth / element.getW());
        } else {
            mPaint.setTextSize(element.getFontSize());
        }
        // With no font file found, the paint keeps its default typeface.
        File fontFile = FontLibrary.getFontFile(element.getFontName(), fontType);
        if(fontFile != null) {
            Typeface typeface = Typeface.createFromFile(fontFile);
            mPaint.setTypeface(typeface);
        }
        // Rotates by the element's angle in degrees around the bitmap centre, so the text is drawn
        // rotated.
        canvas.rotate(element.getAngle(), (int)(viewWidth / 2.f), (int)(viewHeight / 2.f));
        // center the text block vertically
        StaticLayout layout = new StaticLayout(element.getText(), mPaint, viewWidth, Layout.Alignment.ALIGN_CENTER, 1.f, 1.f, false);
        // The integer offset is clamped to 0, so text taller than the bitmap starts at the top.
        // Example: height 300 with a layout 100 tall shifts the text down 100.
        canvas.translate(0, Math.max(0, (viewHeight - layout.getHeight()) / 2));
        layout.draw(canvas);
        return tmp;
    }

    /**
     * Callbacks arrive on the main thread through the post methods. Only one of onFinish, onFailed
     * or onCancel is normally posted per run, while a cancel noticed during progress and a later
     * error can both be posted.
     */
    public interface OnRecordListener {

        void onFinish(String path);

        void onProgress(int progress);

        void onFailed(String msg);

        void onCancel();
    }
}
