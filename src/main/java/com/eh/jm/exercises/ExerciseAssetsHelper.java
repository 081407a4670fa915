/*
 * Loads exercise images from the app's bundled assets, as a Drawable or as a Bitmap, from the
 * folder named by the environment property exercise.exercise_image_asset_dir. Both loaders return
 * null when the name is empty, the context or asset manager is missing, or the file cannot be
 * opened; only the last case logs a warning.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;

import java.io.IOException;
import java.io.InputStream;

public class ExerciseAssetsHelper {
	
	public static final String TAG = ExerciseAssetsHelper.class.getName();
	
	public static Drawable getExerciseImage(
			Context context, String imageName, String srcName) {
		
		Drawable image = null;
		String assetsPath = null;
		InputStream stream = null;
		
		if (imageName != null && !TextUtils.isEmpty(imageName) && context != null) {
			AssetManager am = context.getAssets();
			
			if (am != null) {
				// The folder path already ends in "/", so the name is appended as is: folder "img"
				// and name "a.png" give "img/a.png".
				assetsPath = ExerciseAssetsHelper.getExerciseImagePath(context) + imageName;
				
				try {
					stream = am.open(assetsPath, AssetManager.ACCESS_BUFFER);
					image = Drawable.createFromStream(stream, srcName);
				} catch (IOException e) {
					Log.w(TAG, "Failed to load image: " + assetsPath, e);
				} finally {
					if (stream != null) {
						try {
							// Errors on close are ignored because the image has already been
							// built.
							stream.close();
						} catch (IOException e) {}
					}
				}
			}
			
		}
		
		return image;
	}
	
	public static Bitmap getExerciseBitmap(
			Context context, String imageName, String srcName) {
		
		Bitmap image = null;
		String assetsPath = null;
		InputStream stream = null;
		
		if (imageName != null && !TextUtils.isEmpty(imageName) && context != null) {
			AssetManager am = context.getAssets();
			
			if (am != null) {
				assetsPath = ExerciseAssetsHelper.getExerciseImagePath(context) + imageName;
				
				try {
					stream = am.open(assetsPath, AssetManager.ACCESS_BUFFER);
					// decodeStream returns null for data it cannot decode, and that null reaches
					// the caller.
					image = BitmapFactory.decodeStream(stream);
				} catch (IOException e) {
					Log.w(TAG, "Failed to load image: " + assetsPath, e);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {}
					}
				}
			}
			
		}
		
		return image;
		
	}
	
	public static String getExerciseImagePath(Context context) {
		String assetsPath = null;
		
		if (context != null && context.getAssets() != null) {
			// The application object must be an AppManager, or this cast throws
			// ClassCastException.
			AppManager app = (AppManager) context.getApplicationContext();
			AppProperties props = app.getAppProperties();
			assetsPath = props.getEnvProperty("exercise.exercise_image_asset_dir") + "/";
		}
		
		return assetsPath;
	}
}
