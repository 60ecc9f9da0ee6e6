package com.soldaren.player;

import com.melnodex.media.decoder.Decoder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads PCM samples from a WAV (RIFF) file, or from a headerless ".raw" file (16-bit mono
 * 44100 Hz, as the recorder writes it).
 */
class WavDecoder implements Decoder {
    private static final String[] formats = new String[]{"wav", "raw"};
    private static final int SAMPLES_PER_FRAME = 1024;

    private RandomAccessFile file;
    private long dataStart;
    private long dataLength;
    private int channels;
    private int sampleRate;
    private int bitsPerSample;
    private boolean finished;

    @Override
    public int load(String path) {
        release();
        try {
            file = new RandomAccessFile(path, "r");
            if (path.toLowerCase().endsWith(".raw")) {
                channels = 1;
                sampleRate = 44100;
                bitsPerSample = 16;
                dataStart = 0;
                dataLength = file.length();
            } else if (!readHeader()) {
                release();
                return -1;
            }
            file.seek(dataStart);
            finished = false;
            return 0;
        } catch (IOException e) {
            release();
            return -1;
        }
    }

    private boolean readHeader() throws IOException {
        byte[] id = new byte[4];
        file.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            return false;
        }
        readLE32();
        file.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            return false;
        }
        boolean fmt = false;
        while (file.getFilePointer() + 8 <= file.length()) {
            file.readFully(id);
            long size = readLE32();
            String chunk = new String(id, "US-ASCII");
            if ("fmt ".equals(chunk)) {
                int audioFormat = readLE16();
                channels = readLE16();
                sampleRate = (int) readLE32();
                readLE32();
                readLE16();
                bitsPerSample = readLE16();
                file.seek(file.getFilePointer() + size - 16);
                fmt = audioFormat == 1;
            } else if ("data".equals(chunk)) {
                dataStart = file.getFilePointer();
                dataLength = Math.min(size, file.length() - dataStart);
                return fmt && channels > 0 && sampleRate > 0 && (bitsPerSample == 8 || bitsPerSample == 16);
            } else {
                file.seek(file.getFilePointer() + size + (size & 1));
            }
        }
        return false;
    }

    private int readLE16() throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        return b0 | (b1 << 8);
    }

    private long readLE32() throws IOException {
        long b0 = file.read();
        long b1 = file.read();
        long b2 = file.read();
        long b3 = file.read();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    @Override
    public int readSamples(short[] samples) {
        if (file == null) {
            return 0;
        }
        try {
            long remaining = dataStart + dataLength - file.getFilePointer();
            int bytesPerSample = bitsPerSample / 8;
            int count = (int) Math.min(samples.length, remaining / bytesPerSample);
            if (count <= 0) {
                finished = true;
                return 0;
            }
            byte[] buf = new byte[count * bytesPerSample];
            file.readFully(buf);
            for (int i = 0; i < count; i++) {
                if (bytesPerSample == 2) {
                    samples[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
                } else {
                    samples[i] = (short) (((buf[i] & 0xff) - 128) << 8);
                }
            }
            return count;
        } catch (IOException e) {
            finished = true;
            return 0;
        }
    }

    @Override
    public int readSamples(float[] samples) {
        short[] pcm = new short[samples.length];
        int n = readSamples(pcm);
        for (int i = 0; i < n; i++) {
            samples[i] = pcm[i] / 32768f;
        }
        return n;
    }

    @Override
    public boolean isFinished() {
        return finished || file == null;
    }

    @Override
    public boolean isReleased() {
        return file == null;
    }

    @Override
    public void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (file == null) {
            return;
        }
        long frame = (long) pos * sampleRate / 1000L;
        long offset = Math.min(dataLength, frame * channels * (bitsPerSample / 8));
        try {
            file.seek(dataStart + offset);
            finished = false;
        } catch (IOException ignored) {
        }
    }

    @Override
    public int getBitrate() {
        return sampleRate * channels * bitsPerSample;
    }

    @Override
    public int getChannelNum() {
        return channels;
    }

    @Override
    public int getCurrentPosition() {
        if (file == null || sampleRate == 0) {
            return 0;
        }
        try {
            long bytes = file.getFilePointer() - dataStart;
            return (int) (bytes * 1000L / ((long) sampleRate * channels * (bitsPerSample / 8)));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Seconds (at least 1 for a non-empty file). */
    @Override
    public int getDuration() {
        int ms = getDurationInMs();
        return ms == 0 ? 0 : Math.max(1, ms / 1000);
    }

    public int getDurationInMs() {
        if (sampleRate == 0 || channels == 0 || bitsPerSample == 0) {
            return 0;
        }
        return (int) (dataLength * 1000L / ((long) sampleRate * channels * (bitsPerSample / 8)));
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public int getSamplePerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int getSamplerate() {
        return sampleRate;
    }

    @Override
    public String[] getFormats() {
        return formats;
    }
}
