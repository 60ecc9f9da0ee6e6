package com.melnodex.media.decoder;

/**
 * An audio file decoder that hands out 16-bit PCM samples (interleaved channels). load returns -1
 * on failure.
 */
public interface Decoder {
    int load(String file);

    /** Fills samples, returns how many were read; 0 at the end (or on failure). */
    int readSamples(short[] samples);

    int readSamples(float[] samples);

    boolean isFinished();

    boolean isReleased();

    void release();

    /** Position in ms. */
    void seekTo(int pos);

    int getBitrate();

    int getChannelNum();

    /** Current position in ms. */
    int getCurrentPosition();

    /** Duration in seconds. */
    int getDuration();

    int getSamplePerFrame();

    int getSamplerate();

    /** File name extensions this decoder reads. */
    String[] getFormats();
}
