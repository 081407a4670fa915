package com.eh.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

public class CameraUtils {

    /**
     * Check the device to make sure it has a camera.
     * 
     * @param context
     *            - The application context
     * @return - True if the device has a camera
     */
    public static boolean isDeviceHasCamera(Context context) {
        // The checks short-circuit, so once one reports a camera the later ones, including the
        // camera count query, are not run.
        boolean hasCamera = false;

        PackageManager pm = context.getPackageManager();

        // does the device report a camera feature?
        hasCamera = hasCamera || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // does the device report a front camera feature?
        hasCamera = hasCamera || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        // are any cameras available at all?
        hasCamera = hasCamera || Camera.getNumberOfCameras() > 0;

        return hasCamera;
    }

    /***
     * Barcode scanning is not supported on the Samsung Tab3 7" and 10".
     * 
     * @return - true if the device is supported
     */
    public static boolean isDeviceBarcodeScanSupported(Context context) {
        // Samsung Tab3 - SM-T210R and GT-P5210
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("samsung") 
                && Build.MODEL != null) {
            final String modelTab3_7Inch = "SM-T210R";
            final String modelTab3_10Inch = "GT-P5210";

            // Matching is exact apart from case; any other model, another manufacturer or a null
            // model falls through to true.
            if (Build.MODEL.equalsIgnoreCase(modelTab3_7Inch) 
                    || Build.MODEL.equalsIgnoreCase(modelTab3_10Inch)) {
                return false;
            }
        }

        return true;
    }
}
