package com.eh.jm.forums;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The forum module's settings: the application pref set, one pref set per module and the pref
 * sets of the module's screens, read from the asset forums/settings.properties, whose keys are
 * "&lt;set name&gt;.&lt;key&gt;". A module set names each screen's set under the screen's
 * setting-name key (e.g. list_setting_name). It also holds the forum and topic being viewed.
 */
public class SbdSettings {

	private static final String LOGTAG = "EDH::BaseApplication::SbdSettings";
	/** Asset folder of the forum settings and of the images the forum pages show. */
	static final String ASSET_FOLDER = "forums/";
	private static final String APPLICATION_SET = "application";
	/** The module the navigation opens, which passes no module name. */
	private static final String DEFAULT_MODULE = "community";

	private final Context context;
	private final EHPropertiesList sets = new EHPropertiesList("settings");
	private SbdFeedParserHandlerForums.Entry currentForumEntry;
	private SbdFeedParserHandlerPosts.Entry currentPostEntry;

	public SbdSettings(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void initialize() {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(ASSET_FOLDER + "settings.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(LOGTAG, "no forum settings", e);
		}
		for (String name : properties.stringPropertyNames()) {
			int dot = name.indexOf('.');
			if (dot > 0) {
				getSet(name.substring(0, dot)).putString(name.substring(dot + 1), properties.getProperty(name));
			}
		}
		getApplicationPrefSet().setStore(context.getSharedPreferences("SbdSettings", Context.MODE_PRIVATE));
	}

	/** The set of that name, made empty if the settings hold none. */
	private EHPropertiesList getSet(String name) {
		EHPropertiesList set = sets.getDict(name);
		return set != null ? set : sets.dictStarted(name);
	}

	public EHPropertiesList getApplicationPrefSet() {
		return getSet(APPLICATION_SET);
	}

	public EHPropertiesList getModulePrefSet(String module) {
		return getSet(module != null ? module : DEFAULT_MODULE);
	}

	/** The set of a module's screen, named in the module set under activitySettingNameKey. */
	public EHPropertiesList getModulePrefSet(String module, String activitySettingNameKey) {
		return getSet(getModulePrefSet(module).getString(activitySettingNameKey, activitySettingNameKey));
	}

	public EHPropertiesList getPrefSetForNonModule(String activitySettingNameKey) {
		return getSet(getApplicationPrefSet().getString(activitySettingNameKey, activitySettingNameKey));
	}

	public String getString(EHPropertiesList set, String key, String def) {
		return set != null ? set.getString(key, def) : def;
	}

	public void setUserNotLoggedIn() {
		getApplicationPrefSet().putBoolean("isUserLogedIn", false);
	}

	public void setCurrentForumEntry(SbdFeedParserHandlerForums.Entry entry) {
		currentForumEntry = entry;
	}

	public SbdFeedParserHandlerForums.Entry getCurrentForumEntry() {
		return currentForumEntry;
	}

	public void setCurrentPostEntry(SbdFeedParserHandlerPosts.Entry entry) {
		currentPostEntry = entry;
	}

	public SbdFeedParserHandlerPosts.Entry getCurrentPostEntry() {
		return currentPostEntry;
	}

	/**
	 * The folder, under the app's assets, of the image a page names; the caller appends the file
	 * name. All forum page images are kept in one asset folder, whatever drawable the name also
	 * matches.
	 */
	public String getAssetFilepathForResourceId(int resId) {
		return ASSET_FOLDER;
	}
}
