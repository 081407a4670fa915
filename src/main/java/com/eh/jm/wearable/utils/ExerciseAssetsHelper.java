/*
 * Loads a bitmap from the app's assets under the exercise_images folder by file name, and returns
 * null instead of throwing when it cannot.
 */
package com.eh.jm.wearable.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Load exercises images from assets. Images should be inside '/assets/exercise_images/'
 */
public class ExerciseAssetsHelper {

    private static final String EXERCISE_IMAGES_ASSETS_PATH = "exercise_images/";

    public static Bitmap getExerciseBitmap(final Context context, String imageName) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageName) && context != null && context.getAssets() != null) {
            final AssetManager am = context.getAssets();
            // For example, "squat.png" becomes "exercise_images/squat.png", relative to the assets
            // root.
            final String imagePath = EXERCISE_IMAGES_ASSETS_PATH + imageName;
            InputStream is = null;
            try {
                is = am.open(imagePath, AssetManager.ACCESS_BUFFER);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and bitmap stays null. It also
                // stays null when decodeStream cannot decode the data.
                Logger.LOG.w("getExerciseBitmap(): Failed to load image: "+imagePath, e);
            } finally {
                if (is != null) {
                    try {
                        // Closing runs on both success and failure; a close error is ignored
                        // because the bitmap, if any, is already decoded.
                        is.close();
                    } catch (IOException ignored) {}
                }
            }
        }

        return bitmap;
    }

}
