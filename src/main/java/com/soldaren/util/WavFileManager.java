package com.soldaren.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * WAV (RIFF, 16-bit PCM) file headers.
 */
public final class WavFileManager {
    private WavFileManager() {
    }

    /**
     * Writes the 44-byte header for pcmLength bytes of 16-bit PCM data.
     */
    public static void writeWaveFileHeader(OutputStream out, long pcmLength, int sampleRate, int channels)
            throws IOException {
        long byteRate = (long) sampleRate * channels * 2;
        long riffLength = pcmLength + 36;
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        le32(h, 4, riffLength);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        le32(h, 16, 16);
        h[20] = 1; h[21] = 0;
        h[22] = (byte) channels; h[23] = 0;
        le32(h, 24, sampleRate);
        le32(h, 28, byteRate);
        h[32] = (byte) (channels * 2); h[33] = 0;
        h[34] = 16; h[35] = 0;
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        le32(h, 40, pcmLength);
        out.write(h, 0, 44);
    }

    private static void le32(byte[] b, int off, long v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
        b[off + 2] = (byte) ((v >> 16) & 0xff);
        b[off + 3] = (byte) ((v >> 24) & 0xff);
    }
}
