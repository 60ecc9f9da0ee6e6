package com.melnodex.media.decoder;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.NativeLibLoadHelper;

/**
 * MP3 decoder over the native libmad library. Where the library cannot be loaded (no library for
 * this ABI, or not on Android), isLoadLibSuccess is false and load fails, so players fall back to
 * the system player.
 */
public class NativeMP3Decoder implements Decoder {
    private static final String TAG = NativeMP3Decoder.class.getSimpleName();
    private static final boolean loaded = NativeLibLoadHelper.load("mad");
    private static final String[] formats = new String[]{"mp3"};

    static {
        DDLog.d(TAG, "load mp3 codec, res:" + loaded);
    }

    private int handle = -1;

    public static boolean isLoadLibSuccess() {
        return loaded;
    }

    @Override
    public int load(String file) {
        if (!loaded) {
            return -1;
        }
        handle = openFile(file);
        return handle;
    }

    @Override
    public int readSamples(short[] samples) {
        if (handle == -1) {
            return 0;
        }
        int read = readSamples(handle, samples, samples.length);
        if (read == 0) {
            closeFile(handle);
            handle = -1;
        }
        return read;
    }

    @Override
    public int readSamples(float[] samples) {
        if (handle == -1) {
            return 0;
        }
        short[] pcm = new short[samples.length];
        int read = readSamples(pcm);
        for (int i = 0; i < read; i++) {
            samples[i] = pcm[i] / 32768f;
        }
        return read;
    }

    @Override
    public boolean isFinished() {
        return handle == -1 || isReadFinished(handle) != 0;
    }

    @Override
    public boolean isReleased() {
        return handle == -1;
    }

    @Override
    public void release() {
        if (handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (handle != -1) {
            seekTo(handle, pos);
        }
    }

    @Override
    public int getBitrate() {
        return handle == -1 ? 0 : getBitrate(handle);
    }

    @Override
    public int getChannelNum() {
        return handle == -1 ? 0 : getChannelNum(handle);
    }

    @Override
    public int getCurrentPosition() {
        return handle == -1 ? 0 : getCurrentPosition(handle);
    }

    @Override
    public int getDuration() {
        return handle == -1 ? 0 : getDuration(handle);
    }

    @Override
    public int getSamplePerFrame() {
        return handle == -1 ? 0 : getSamplePerFrame(handle);
    }

    @Override
    public int getSamplerate() {
        return handle == -1 ? 0 : getSamplerate(handle);
    }

    @Override
    public String[] getFormats() {
        return formats;
    }

    private native int openFile(String filePath);

    private native int readSamples(int handle, short[] samples, int sampleSize);

    private native int isReadFinished(int handle);

    private native void closeFile(int handle);

    private native int seekTo(int handle, int pos);

    private native int getBitrate(int handle);

    private native int getChannelNum(int handle);

    private native int getCurrentPosition(int handle);

    private native int getDuration(int handle);

    private native int getSamplePerFrame(int handle);

    private native int getSamplerate(int handle);
}
