package com.melnodex.media.decoder;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.NativeLibLoadHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Each instance holds one int handle to a native parser. -1 means nothing is open or the decoder
 * was released, and most methods then return 0 or do nothing.
 */
public class NativeAACDecoder implements Decoder {
    private static final String TAG = NativeAACDecoder.class.getSimpleName();
    /**
     * Static initialisers run in source order, so the library is loaded before the block below
     * logs the result and before formats is filled.
     */
    private static boolean loaded = NativeLibLoadHelper.load("opencore_aac");

    static {
        DDLog.d(TAG, "load aac codec, res:" + loaded);
    }

    static String[] formats;

    public static int getValidFramePosition(String filePath) {
        // Static, so it works on a path without an open handle.
        return native_get_valid_frame_position(filePath);
    }

    public static boolean isLoadLidSuccess() {
        return loaded;
    }

    public int downsampling(String savePath) {
        // Returns 0 when no file is open.
        if (handle != -1) {
            return downsampling(handle, savePath);
        }

        return 0;
    }

    private native int downsampling(int handle, String savePath);

    private int handle = -1;

    // 缓存的样本缓冲区，容量与上次读取的数组长度一致
    private FloatBuffer sampleBuffer;

    static {
        formats = new String[]{"aac", "m4a", "m4b", "mp4"};
    }

    /**
     * 获取码率
     */
    @Override
    public int getBitrate() {
        return getBitrate(handle);
    }

    /**
     * 获取通道数
     */
    @Override
    public int getChannelNum() {
        if (handle != -1) {
            return getChannelNum(handle);
        }
        return 0;
    }

    /**
     * 获取当前播放时间
     */
    @Override
    public int getCurrentPosition() {
        if (handle != -1) {
            return getCurrentPosition(handle);
        }
        return 0;
    }

    /**
     * 获取总时间
     */
    @Override
    public int getDuration() {
        if (handle != -1) {
            return getDuration(handle);
        }
        return 0;
    }

    /**
     * 获取支持格式
     */
    @Override
    public String[] getFormats() {
        return formats;
    }

    public int getHandle() {
        return this.handle;
    }

    @Override
    public int readSamples(short[] samples) {
        if (handle != -1) {
            return readSamples(handle, samples, samples.length);
        }
        return 0;
    }

    /**
     * 获取每帧样本数
     */
    @Override
    public int getSamplePerFrame() {
        return getSamplePerFrame(handle);
    }

    /**
     * 取得采样率
     */
    @Override
    public int getSamplerate() {
        return getSamplerate(handle);
    }

    /**
     * 返回是否读取完毕
     * 1.读取到文件末尾
     * 2.时间为总时间
     */
    @Override
    public boolean isFinished() {
        // A released decoder always counts as finished. Otherwise the native end-of-read flag must
        // equal 1.
        if (isReleased()) return true;
        if (isReadFinished(handle) == 1) {
            return true;
        } else {
            // Position is divided by 1000 with integer division before it is compared with
            // duration. For example, 95000 gives 95, which equals a duration of 95, so the read
            // counts as finished; 94999 gives 94, so it does not.
            if (getCurrentPosition() / 1000 != getDuration()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 返回释放状态
     */
    @Override
    public boolean isReleased() {
        return handle == -1;
    }

    /**
     * 加载文件
     */
    @Override
    public int load(String file) {
        // Whatever openFile returns becomes the handle; every other method treats -1 as released.
        handle = openFile(file);
        return handle;
    }

    /**
     * 读取samples
     */
    @Override
    public int readSamples(float[] samples) {
        FloatBuffer sampleBuffer = this.sampleBuffer;
        // Reallocated only when the array length changes. For example, 1024 floats need 1024 * 32
        // / 8 = 4096 bytes.
        if (sampleBuffer == null || sampleBuffer.capacity() != samples.length) {
            // The buffer is direct and in native byte order so the native read can fill it in
            // place as floats.
            ByteBuffer buffer = ByteBuffer.allocateDirect(samples.length * 32 / 8);
            buffer.order(ByteOrder.nativeOrder());
            this.sampleBuffer = buffer.asFloatBuffer();
        }

        // A zero read closes the native file, marks the decoder released and returns 0. After any
        // other read the buffer is rewound through Buffer, so the call binds to Buffer.position,
        // which exists on all runtimes. Only the samples read are copied, and their count is
        // returned.
        int read = readSamples(handle, this.sampleBuffer, samples.length);
        if (read == 0) {
            closeFile(handle);
            handle = -1;
            return 0;
        }

        ((Buffer) this.sampleBuffer).position(0);
        this.sampleBuffer.get(samples, 0, read);
        return read;
    }

    /**
     * 释放resource
     */
    @Override
    public void release() {
        // Safe to call twice; the second call sees -1 and does nothing.
        if (handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    /**
     * 跳转到某个位置
     */
    @Override
    public void seekTo(int pos) {
        if (handle != -1) {
            seekTo(handle, pos);
        }
    }

    private native int isReadFinished(int handle);

    /**
     * 初始化Parser
     *
     * @param filePath 音频文件绝对路径
     * @return 文件打开结果
     */
    private native int openFile(String filePath);

    /**
     * 获取采样率
     *
     * @param handle 当前parser指针
     * @return 采样率
     */
    private native int getSamplerate(int handle);

    /**
     * 获取通道数
     *
     * @param handle 当前parser指针
     * @return 通道数
     */
    private native int getChannelNum(int handle);

    /**
     * 获取每帧样本数
     *
     * @param handle 当前parser指针
     * @return 每帧样本数
     */
    private native int getSamplePerFrame(int handle);

    /**
     * 从当前位置读取样本数据
     *
     * @param handle     当前parser指针
     * @param samples    FloatBuffer对象
     * @param sampleSize 读取的sample数
     */
    public native int readSamples(int handle, FloatBuffer samples, int sampleSize);

    /**
     * 从当前位置读取样本数据
     *
     * @param handle     当前parser指针
     * @param samples    ShortBuffer对象
     * @param sampleSize 读取的sample数
     */
    public native int readSamples(int handle, ShortBuffer samples, int sampleSize);

    /**
     * 从当前位置读取样本数据
     *
     * @param handle     当前parser指针
     * @param samples    short[]对象
     * @param sampleSize 读取的sample数
     */
    public native int readSamples(int handle, short[] samples, int sampleSize);

    /**
     * 得到当前播放时间
     *
     * @param handle 当前parser指针
     * @return 当前播放时间
     */
    private native int getCurrentPosition(int handle);

    /**
     * 获取总播放时间
     *
     * @param handle 当前parser指针
     * @return 总播放时间
     */
    private native int getDuration(int handle);

    /**
     * 获取码率
     *
     * @param handle 当前parser指针
     * @return 码率
     */
    private native int getBitrate(int handle);

    /**
     * 关闭文件
     *
     * @param handle 当前parser指针
     */
    private native void closeFile(int handle);

    /**
     * 跳转制定位置
     *
     * @param handle 当前parser指针
     * @param pos    跳转位置
     */
    private native int seekTo(int handle, int pos);

    /**
     * 获取音频文件的有效帧位置
     */
    private static native int native_get_valid_frame_position(String filePath);
}
