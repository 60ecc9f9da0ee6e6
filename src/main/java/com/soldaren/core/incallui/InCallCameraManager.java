package com.soldaren.core.incallui;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Which camera a video call uses, front or back.
 */
public class InCallCameraManager {
    public interface Listener {
        void onActiveCameraSelectionChanged(boolean isUsingFrontFacingCamera);
    }

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean useFrontFacingCamera = true;
    private String frontCameraId;
    private String rearCameraId;

    public InCallCameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setUseFrontFacingCamera(boolean useFrontFacingCamera) {
        this.useFrontFacingCamera = useFrontFacingCamera;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onActiveCameraSelectionChanged(useFrontFacingCamera);
        }
    }

    public boolean isUsingFrontFacingCamera() {
        return useFrontFacingCamera;
    }

    /** The id of the camera in use, or null when the device has none on that side. */
    public String getActiveCameraId() {
        if (frontCameraId == null && rearCameraId == null) {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                for (String id : manager.getCameraIdList()) {
                    Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT && frontCameraId == null) {
                        frontCameraId = id;
                    } else if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && rearCameraId == null) {
                        rearCameraId = id;
                    }
                }
            } catch (Exception e) {
                Log.e(this, "Could not read the cameras.", e);
            }
        }
        return useFrontFacingCamera ? frontCameraId : rearCameraId;
    }

    public void addCameraSelectionListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCameraSelectionListener(Listener listener) {
        listeners.remove(listener);
    }
}
