// Stand-in for LanSoSDK (not served here): the shared "export" of the stand-in executors. Nothing is rendered or encoded: it reports progress in ten steps from a worker thread, then writes the output file (a copy of the base video when there is one, else an empty file) and reports completion or failure on the main thread.
package com.lansosdk.box;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StandInJob {
    public interface Step {
        /** On the worker thread; percent runs 10, 20 ... 100. */
        void onStep(int percent);
    }

    public interface Done {
        void onDone(String outputPath);
    }

    public interface Failed {
        void onFailed(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private boolean started;

    /** A new mp4 name in the folder of nearPath (so a later rename stays on one file system), else in the app cache. */
    public static File tempOutput(Context context, String nearPath) {
        File dir = null;
        if (nearPath != null) {
            dir = new File(nearPath).getAbsoluteFile().getParentFile();
        }
        if (dir == null || !dir.canWrite()) {
            dir = context != null ? context.getExternalCacheDir() : null;
        }
        if (dir == null && context != null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        return new File(dir, "lansong_" + System.nanoTime() + ".mp4");
    }

    /** Runs once; later calls return false. */
    public synchronized boolean start(final String copyFrom, final File output, final Step step,
                                      final Done done, final Failed failed) {
        if (started || cancelled || output == null) {
            return false;
        }
        started = true;
        new Thread("LanSongStandIn") {
            @Override
            public void run() {
                for (int percent = 10; percent <= 100; percent += 10) {
                    if (cancelled) {
                        return;
                    }
                    if (step != null) {
                        step.onStep(percent);
                    }
                }
                try {
                    writeOutput(copyFrom, output);
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (failed != null) {
                                failed.onFailed(e.getMessage());
                            }
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            done.onDone(output.getAbsolutePath());
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    /** Runs r on the main thread unless the job was cancelled by then. */
    public void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private static void writeOutput(String copyFrom, File output) throws IOException {
        File parent = output.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        if (copyFrom == null || !new File(copyFrom).isFile()) {
            new FileOutputStream(output).close();
            return;
        }
        try (InputStream in = new FileInputStream(copyFrom); OutputStream out = new FileOutputStream(output)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
