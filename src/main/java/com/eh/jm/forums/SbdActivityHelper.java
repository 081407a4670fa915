package com.eh.jm.forums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings, asset and text-style helpers of a forum screen. Settings are looked up in the screen's
 * pref set, then its module's, then the application's.
 */
public class SbdActivityHelper {

	private final Activity activity;

	public SbdActivityHelper(Activity activity) {
		this.activity = activity;
		// A forum screen restored without the forums list before it still gets the module's state.
		if (BaseApplication.getInstance() == null) {
			new BaseApplication(activity.getApplicationContext());
		}
	}

	public static BaseApplication getSbdApp() {
		return BaseApplication.getInstance();
	}

	/** Null until BaseApplication exists and has loaded the settings. */
	public static SbdSettings getSbdSettings() {
		BaseApplication app = BaseApplication.getInstance();
		return app != null ? app.getSbdSettings() : null;
	}

	/** The image of a file under the forum asset folder, or null if there is none. */
	public static Bitmap getAssetContentBitmap(Context context, String assetFileName) {
		try {
			InputStream in = context.getAssets().open(SbdSettings.ASSET_FOLDER + assetFileName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public String getString(String key, String def) {
		return getString((ActivityModuleHost) activity, key, def);
	}

	private static String getString(ActivityModuleHost host, String key, String def) {
		EHPropertiesList[] sets = { host.getActivityPrefSet(), host.getModulePrefSet(),
				getSbdSettings() != null ? getSbdSettings().getApplicationPrefSet() : null };
		for (EHPropertiesList set : sets) {
			String value = set != null ? set.getString(key, null) : null;
			if (value != null) {
				return value;
			}
		}
		return def;
	}

	/** A colour setting written as hex, "RRGGBB" or "AARRGGBB" with or without '#'. */
	public int getIntFromColorString(String settingKey, int defaultArgb) {
		return parseColor(getString(settingKey, null), defaultArgb);
	}

	private static int parseColor(String value, int def) {
		if (value == null || value.length() == 0) {
			return def;
		}
		try {
			return Color.parseColor(value.startsWith("#") ? value : "#" + value);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/** The URL of a forum page image (PNG) in the forum asset folder. */
	public String getFileUrlForAsset(String name) {
		return "file:///android_asset/" + SbdSettings.ASSET_FOLDER + name + ".png";
	}

	/** An RSS (RFC 822) date shown in the device's time zone; other text is shown as it is. */
	public static String feedToDisplayDate(String pubDate) {
		if (pubDate == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US).parse(pubDate.trim());
			return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(date);
		} catch (ParseException e) {
			return pubDate;
		}
	}

	/** Sets the text with the font, colour and size (sp) the settings give under the keys. */
	public static void setTextViewStyledText(ActivityModuleHost host, TextView textView, String text,
			String fontKey, String colorKey, String sizeKey) {
		textView.setText(text);
		String font = getString(host, fontKey, null);
		if (font != null && font.length() > 0) {
			textView.setTypeface(Typeface.create(font, Typeface.NORMAL));
		}
		textView.setTextColor(parseColor(getString(host, colorKey, null), textView.getCurrentTextColor()));
		try {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getString(host, sizeKey, "")));
		} catch (NumberFormatException e) {
			// no size set: the layout's stays
		}
	}

	public void setTextViewStyledText(int viewId, String text, String fontKey, String colorKey, String sizeKey) {
		TextView textView = (TextView) activity.findViewById(viewId);
		if (textView != null) {
			setTextViewStyledText((ActivityModuleHost) activity, textView, text, fontKey, colorKey, sizeKey);
		}
	}

	public static SimpleDateFormat getDraftsDateFormat() {
		return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
	}
}
