/*
 * Blinks the back camera torch on its own thread until released: run() loops 500 ms on and 300 ms
 * off, then switches the torch off and frees any legacy Camera it opened. On API 24 (N) and later
 * it toggles every back-facing camera that has a flash through CameraManager. Earlier levels open
 * the legacy Camera and change its flash mode. Call start() to begin and release() to stop.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class FlashLightCompat extends Thread {
    @Nullable
    private Camera camera;
    @Nullable
    private CameraManager cameraManager;

    /**
     * Volatile so that the loop thread sees the stop flag set by release() from another thread.
     */
    private volatile boolean released;

    public FlashLightCompat(@Nullable Context context) {
        super("flash_light_thread");
        // cameraManager stays null with a null context or below API 24, and setTorchCamera2 then
        // does nothing.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    private void setTorch(boolean flag) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTorchCamera2(flag);
        } else {
            setTorchLegacy(flag);
        }
    }

    private void setTorchLegacy(boolean flag) throws Exception {
        // The legacy camera is opened lazily on first use and stays open between toggles until
        // releaseCamera runs in run's finally.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters param = camera.getParameters();
        if (flag) {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(param);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setTorchCamera2(boolean flag) throws Exception {
        if (cameraManager != null) {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics =
                        cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable =
                        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing =
                        characteristics.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null &&
                        flashAvailable &&
                        facing != null &&
                        facing == CameraCharacteristics.LENS_FACING_BACK) {
                    // Every id that passes the check is toggled, so a device with two back cameras
                    // that have flashes blinks both.
                    cameraManager.setTorchMode(id, flag);
                }
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void release() {
        // The interrupt wakes a sleeping loop, but the catch in run swallows InterruptedException,
        // which clears the interrupt status, so the released flag is what ends the loop.
        interrupt();
        released = true;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted() && !released) {
                setTorch(true);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setTorch(false);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                setTorch(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                setTorch(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseCamera();
        }
    }
}
