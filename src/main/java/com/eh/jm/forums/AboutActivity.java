/*
 * Displays an about page whose title and HTML copy come from settings, inside a transparent
 * WebView that hands every link to an external viewer. onCreate registers the activity as the
 * current tab activity, and the first onResume builds the content once, guarded by firstLaunch.
 * The first "%@" in the copy is replaced with an img tag that points at an image file under the
 * app's assets, and a style rule that removes link underlines is put in front before the HTML is
 * loaded.
 */
package com.eh.jm.forums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eh.jm.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutActivity extends ModuleActivity {
	/**
	 * Makes init run on the first resume only, after the layout set in onCreate is in place.
	 */
	boolean firstLaunch = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getIntent(), R.layout.about, "main_setting_name");
		BaseApplication.setCurrentActivity(this, getModulePrefSetName());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstLaunch) {
			init();
			firstLaunch = false;
		}
	}

	private void init() {
		getHelper().setTextViewStyledText(
				R.id.title,
				getSbdSettings().getString(getActivityPrefSet(), "title",
						"South Beach Diet"), "title_font", "title_font_color",
				"title_font_size");

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setBackgroundColor(0);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each URL the WebView is asked to load is sent out as an ACTION_VIEW intent, and
				// returning true stops the WebView from loading it itself.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		String temp = getHelper().getString("copy", "<p>About South Beach Diet.</p>");
		String aboutContentResourceFilName = getHelper().getString("about_content_image", null);
		// The resource id is used only to ask settings for the asset folder, and the file name is
		// appended to that folder path to build the image path.
		int resourceId = BaseApplication.getResourceFromDrawableName(aboutContentResourceFilName, this);
		String path = getSbdSettings().getAssetFilepathForResourceId(resourceId);
	
		String aboutContentImageAssetFilepath = path + aboutContentResourceFilName;
		// Only one replacement is given, so only the first placeholder becomes the img tag, and
		// any later "%@" stays in the text.
		StringBuffer copy = new IosStringFormatFilter(temp, new String[] { "<img style=\"margin-left : 8px;padding:2px;\"src=\"file:///android_asset/" + aboutContentImageAssetFilepath + "\"/>" }).filter();
		copy.insert(0, "<style> a { text-decoration: none; } </style>");
		webview.loadDataWithBaseURL("dummyscheme://dummypath", copy.toString(), "text/html", "utf-8", "");
	
	}

	public boolean handleBackButton() {
		return false;
	}

	@Override
	public boolean showAds() {
		return true;
	}

	// Replaces iOS-style "%@" placeholders, in order, with the given replacements
	public static class IosStringFormatFilter {

		private static final String PATTERN_STR = "%@";

		private static final Pattern PATTERN = Pattern.compile(PATTERN_STR);

		private StringBuffer buffer = new StringBuffer();

		private Matcher matcher;

		private List<String> replacements;

		public IosStringFormatFilter(String source, List<String> replacements) {
			matcher = PATTERN.matcher(source);
			this.replacements = replacements;
		}

		public IosStringFormatFilter(String source, String[] replacements) {
			this(source, Arrays.asList(replacements));
		}

		/**
		 * Copies the text before each match and then its replacement into buffer. When the list
		 * runs out, the loop stops and appendTail copies the rest unchanged; for "a %@ b %@" with
		 * ["X"] the result is "a X b %@". appendReplacement treats "$" and "\" in a replacement
		 * specially.
		 */
		public StringBuffer filter() {
			int i = 0;
			while (matcher.find()) {
				if (i >= replacements.size()) {
					break;
				}
				String replacement = replacements.get(i);
				matcher.appendReplacement(buffer, replacement);
				i++;
			}
			return matcher.appendTail(buffer);
		}
	}

}
