package com.zalradex.pikkulab.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Camaras del dispositivo: las busca con Camera2 al arrancar la aplicacion.
 * Device cameras: looked up through Camera2 when the application starts and logged. Runs inside
 * Application.onCreate, so a device without cameras (or without access) only logs that.
 */
public class VideoTools {

    private static final String TAG = "VideoTools";

    private Context context;

    public VideoTools(Context context) {
        this.context = context;
    }

    /**
     * Lista las camaras y su orientacion (frontal/trasera) y nivel de hardware.
     * Lists the cameras with their facing and hardware level; never throws.
     */
    public void getCameraCapabilities() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                Log.d(TAG, "No camera service");
                return;
            }
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Log.d(TAG, "Camera " + cameraId + " facing:" + facing + " level:" + level);
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Camera capabilities: " + e.getMessage());
        }
    }
}
