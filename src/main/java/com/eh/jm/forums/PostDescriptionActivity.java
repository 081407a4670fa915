/*
 * Shows the replies of the current forum post as one generated HTML page in a WebView, loading
 * them a page at a time through FetchPostDescriptionTask and appending each response to the rows
 * already held. Taps in the page are caught in shouldOverrideUrlLoading: reply links open
 * PostNewReplyActivity for subscribers or the subscription upsell for others, the more link
 * fetches the next page, and other URLs go to any activity that can view them. A State object
 * holds the page number, more flag, running task, scroll offset and rows, and is handed across
 * configuration changes. This lets a new instance reattach to a running fetch or redraw without
 * refetching. A successful reply clears the rows and reloads from page one.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;

public class PostDescriptionActivity extends ModuleActivity
implements FetchPostDescriptionTask.Listener {
	private static final String      LOGTAG = "EDH::BaseApplication::PostDescriptionActivity";
	
	/**
	 * Request code for the reply screen; onActivityResult matches it to reload the thread after a
	 * reply is posted.
	 */
	private static final int REQUEST_REPLY = 0;
	
	private String title;
	private int itemIndex;
	/**
	 * Every row shown so far, in display order; an entry's array index is the number used in its
	 * reply link, and its post number is that index plus one.
	 */
	private SbdFeedParserHandlerPostDescription.Entry[] listItems = new SbdFeedParserHandlerPostDescription.Entry[0];
	/**
	 * Created or restored in onCreate before any fetch or WebView callback reads it.
	 */
	private State state;
	private Handler handler = new Handler();
	private WebView mWebView;
	private ProgressDialog dialog;
	/**
	 * True only from the moment the delayed runnable shows the dialog until setResponse dismisses
	 * it, so dismiss is never called on a dialog that was never shown.
	 */
	private boolean showingDialog;
	private SbdFeedParserHandlerPosts.Entry postEntry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getIntent(), R.layout.post_description, "description_setting_name");
		setContentView(R.layout.post_description);
		Intent intent = getIntent();
		itemIndex = intent.getIntExtra("glossary_list_item_index", 0);
		title = intent.getStringExtra("glossary_list_item_title");
		TextView titleLabel = (TextView)findViewById(R.id.window_title_text);
		if(titleLabel != null) {
			titleLabel.setText(title);
		}
		LinearLayout webviewContainer = (LinearLayout)findViewById(R.id.WebViewContainer);
		mWebView = new WebView(this);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			// Returns true for every URL, so the WebView never navigates by itself; its content
			// only changes through loadDataWithBaseURL.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("POST", String.format("shouldOverrideUrlLoading(): url -%s", url));
				if (url.contains("/reply_to/")) {
					if(UserManager.isSubscribed()) {
						int index = 0;
						String author = "";
						String link = "";
						String messageId = "";
						String creator = "";
						String[] split = url.split("/");
						if(split.length > 0) {
							// If the segment is unparseable or out of range, -1 fails the bounds
							// check, and the reply screen still opens with index 0 and empty
							// author, link, message id and creator.
							int tempIndex = -1;
							try {
								tempIndex = Integer.parseInt(split[split.length-1]);
							} catch (NumberFormatException e) {
								Log.d(LOGTAG, "Unparseable reply index in url " + url);
							}
							if(tempIndex >= 0 && tempIndex < listItems.length) {
								index = tempIndex;
								author = listItems[index].getAuthor();
								link = listItems[index].getLink();
								messageId = listItems[index].getMessageId();
								creator = listItems[index].getCreator();
							}
						}
						Intent intent = new Intent(PostDescriptionActivity.this, PostNewReplyActivity.class);
						intent.putExtra("module_pname", getModulePrefSetName());
						intent.putExtra("glossary_list_item_index", index);
						intent.putExtra("post_author", author);
						intent.putExtra("post_link", link);
						intent.putExtra("post_message_id", messageId);
						intent.putExtra("post_creator", creator);
						intent.putExtra("glossary_list_item_title", title);
						// The result returns through onActivityResult under REQUEST_REPLY.
						startActivityForResult(intent, REQUEST_REPLY);
					} else {
						UpsellActivity.startWithSubscriptionUpsell(PostDescriptionActivity.this, LocationFrom.COMMUNITY);
					}
				} else if(url.endsWith("/morebutton")) {
					// The page number advances only once the next page has arrived.
					startPostDescriptionFetch();
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Starts the intent only when some activity resolves it; otherwise the tap
					// does nothing.
					if (getPackageManager().resolveActivity(browserIntent, 0) != null) {
						startActivity(browserIntent);
					}
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Saves the current scroll offset before the new HTML replaces the old, so an
				// appended page can return the reader to the same spot.
				state.y = view.getScrollY();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// restore the scroll position once the page has laid out
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWebView.scrollTo(0, state.y);
					}
				}, 200);
			}
		});
		mWebView.setBackgroundColor(getResources().getColor(R.color.ColorWhite));
		webviewContainer.addView(mWebView);
		// Holds a State only when this instance follows a configuration change; otherwise state
		// starts fresh at page 1 with no rows.
		final Object retainedState = getLastCustomNonConfigurationInstance();
		if(!(retainedState instanceof State)) {
			state = new State();
		}
		else {
			state = (State)retainedState;
			listItems = state.listItems;
		}
		
		// In-flight fetch: the listener is moved to this instance so the response reaches it.
		// Cached rows: the page is redrawn with the saved more flag. Neither: the first page is
		// fetched.
		if(state.fetch != null && state.fetch instanceof FetchPostDescriptionTask) {
			state.fetch.setListener(this);
		} else if(listItems.length > 0) {
			// Against this base URL, the page's relative '/morebutton' href resolves to a URL
			// ending in /morebutton, which shouldOverrideUrlLoading recognises.
			mWebView.loadDataWithBaseURL("dummyscheme://dummypath", convert(listItems, state.more), "text/html", "utf-8", "");
		} else {
			startPostDescriptionFetch();
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		switch (requestCode) {
		case REQUEST_REPLY:
			if(resultCode == Activity.RESULT_OK) {
				// Clearing the rows and resetting to page 1 makes the next request ask for ?page=1
				// and rebuild the whole thread, including the new reply.
				listItems = new SbdFeedParserHandlerPostDescription.Entry[0];
				state.page = 1;
				startPostDescriptionFetch();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
    }
	
	private void startPostDescriptionFetch() {
		if(NetworkUtils.hasNetworkConnection(this)) {
			// The spinner appears only if the fetch is still running after 100 ms, so a fast
			// response shows none.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// a fetch already answered needs no spinner
					if (state.fetch == null || state.fetch.getStatus() == AsyncTask.Status.FINISHED) {
						return;
					}
					dialog = new ProgressDialog(PostDescriptionActivity.this);
					dialog.setIndeterminate(true);
					dialog.show();
					showingDialog = true;
				}
			}, 100);
			
			postEntry = getSbdSettings().getCurrentPostEntry();
			assert(postEntry != null);
			
			// With rows shown, the next page is requested; for example, 40 rows with state.page 2
			// asks for ?page=3. With no rows it asks for state.page, which is 1 at that point.
			final String url = postEntry.getPostDescriptionLink() + "?page=" + (listItems.length > 0 ? state.page + 1 : state.page);
			// Stored in state so a recreated activity can find and reattach to it.
			state.fetch = new FetchPostDescriptionTask(this);
			state.fetch.execute(url);
		} else {
			JMAlertDialog.showNoConnectionAlertDialog(this);
		}
	}

	@Override
	public void setResponse(FetchPostDescriptionTask.Response response) {
		if(showingDialog) {
			dialog.dismiss();
			showingDialog = false;
		}
		// On failure a toast is shown and the existing rows stay; state.page does not advance, so
		// tapping more retries the same page.
		if(response == null || response.error || response.listItems == null) {
			Toast toast = Toast.makeText(this, "Network Status - " + "This feature requires a wifi or wireless connection to the internet.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			if(response.listItems == null) {
				response.listItems = new SbdFeedParserHandlerPostDescription.Entry[0];
			}
			// rows already shown mean this response is the next page
			if (listItems.length > 0) {
				state.page++;
			}
			// A page of 20 or more rows is taken to mean more may follow; 19 or fewer hides the
			// more link. For example, 20 rows gives true and 7 gives false.
			state.more = response.listItems.length <= 19 ? false: true;
			// Old rows are copied first, then new ones; 20 old plus 20 new gives 40, with the new
			// rows at 20..39 and shown as Post #21..#40.
			SbdFeedParserHandlerPostDescription.Entry[] newList = new SbdFeedParserHandlerPostDescription.Entry[listItems.length + response.listItems.length];
			int i = 0;
			while(i < listItems.length) {
				newList[i] = listItems[i];
				++i;
			}
			while(i < newList.length && i - listItems.length < response.listItems.length) {
				newList[i] = response.listItems[i-listItems.length];
				++i;
			}
			listItems = newList;
			final String html = convert(listItems, state.more);
			mWebView.loadDataWithBaseURL("dummyscheme://dummypath", html.toString(), "text/html", "utf-8", "");
		}
		// Cleared on success and on failure, so the spinner runnable and onCreate both see that no
		// fetch is running.
		state.fetch = null;
	}
	
	/**
	 * Builds the whole document: CSS with asset-based backgrounds, one entrybox div per entry, and
	 * the more image link only when moreEntries is true.
	 */
	public String convert(SbdFeedParserHandlerPostDescription.Entry[] entries, boolean moreEntries) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><style>");
		html.append("body { background: transparent url("); html.append(getHelper().getFileUrlForAsset("background")); html.append(") repeat left top; }");
		html.append("p { font-family: arial; }");
		String postHeaderImagePath = "file:///android_asset/";
		
		String name = getHelper().getString("post_header_background", null);
		int resId = BaseApplication.getResourceFromDrawableName(name, this);
		postHeaderImagePath += getSbdSettings().getAssetFilepathForResourceId(resId) + name;
		
		html.append(".entrybox { background: transparent url("); html.append(postHeaderImagePath); html.append(") repeat-x left top; background-color: #fff; -moz-border-radius: 10px; -webkit-border-radius: 10px; border: 1px solid #ccc; padding: 0px; }");
		html.append("</style>");
		// JavaScript is disabled in onCreate, so taps reach shouldOverrideUrlLoading through the
		// link's href, '/morebutton'.
		html.append("<script language=\"javascript\"> function more() { window.location = '/morebutton'; } </script>");
		html.append("</head><body>");
		html.append("<div id='stories'>");
		appendHtmlDivsForEntries(html, entries);
		html.append("</div>");
		
		if(moreEntries) {
			String imagePath = "file:///android_asset/";
			name = "white_more_button.png";
			resId = BaseApplication.getResourceFromDrawableName(name, this);
			imagePath += getSbdSettings().getAssetFilepathForResourceId(resId) + name;
			html.append("<center><a id='moreButton' href='/morebutton' onclick='more(); return false;'><img src='");
			html.append(imagePath);
			html.append("'></a></center>");
		}
		
		html.append("</body></html>");
		Log.d("HTML", html.toString());
		return html.toString();
	}
	
	/**
	 * Appends the divs in array order, passing each position as the entry number, and returns the
	 * same builder.
	 */
	public StringBuilder appendHtmlDivsForEntries(StringBuilder html, SbdFeedParserHandlerPostDescription.Entry[] entries) {
		int i = 0;
		while(i < entries.length) {
			html.append(makeHtmlDivForEntry(entries[i], i));
			++i;
		}
		return html;
	}
	
	/**
	 * Fonts, sizes and colours come from helper strings defaulting to "", so unset values leave
	 * empty CSS values. The author is HTML-escaped, while the description is inserted as markup.
	 * number is shown as Post #number+1 and used unchanged in the reply link.
	 */
	public String makeHtmlDivForEntry(SbdFeedParserHandlerPostDescription.Entry entry, int number) {
		String dateFont = getHelper().getString("post_date_font", "");
		String dateFontSize = getHelper().getString("post_date_font_size", "");
		String dateFontColor = getHelper().getString("post_date_font_color", "");
		String pubDate = SbdActivityHelper.feedToDisplayDate(entry.getPubDate());
		String numberFont = getHelper().getString("post_number_font", "");
		String numberFontSize = getHelper().getString("post_number_font_size", "");
		String numberFontColor = getHelper().getString("post_number_font_color", "");
		String authorFont = getHelper().getString("post_author_font", "");
		String authorFontSize = getHelper().getString("post_author_font_size", "");
		String authorFontColor = getHelper().getString("post_author_font_color", "");
		String author = TextUtils.htmlEncode(String.valueOf(entry.getAuthor())) + " ";
		return "<div class=\"entrybox\">" +
				"<p style=\"float:right; margin-top: 5px; margin-right: 5px; font-family:" + dateFont + "; font-size:" + dateFontSize + "px; color:#" + dateFontColor + ";\">" + pubDate + "<br/>" +
					"<span style=\"font-family:" + numberFont + "; font-size:" + numberFontSize + "px; color:#" + numberFontColor + ";\">Post #" + (number + 1) + "</span>" +
				"</p>" +
				"<p style=\"clear: left; margin-top: 5px; margin-left: 5px; font-family:" + authorFont + "; font-size:" + authorFontSize + "px; color:#" + authorFontColor + ";\">" +
					"From: " + author + 
					"<br/>" +
					"<a href='dummyscheme://reply_to/" + number + "'><img style=\"padding: 10px 0px 0px 0px; height: 31px; width: 59px; \" src=\"file:///android_res/drawable/reply_button.png\" border=\"0\" /></a>" +
				"</p>" +
				"<p style=\"clear: left; text-align: justify; margin-top: 15px; padding-left: 5px; padding-right: 5px; font-family:" + getHelper().getString("post_description_font", "") + "; font-size:" + getHelper().getString("post_description_font_size", "") + "px; color:#" + getHelper().getString("post_description_font_color", "") + ";\">" + entry.getDescription() + "</p>" +
			"</div>" +
			"<br/>"; 
	}
	
	private static class State {
		/**
		 * Last page number merged into the rows; it stays 1 until a second page arrives.
		 */
		public int page = 1;
		public boolean more = false;

		/**
		 * Task currently fetching, or null when none is running.
		 */
		public FetchPostDescriptionTask fetch = null;
		
		/**
		 * Scroll offset saved in onPageStarted and restored after onPageFinished.
		 */
		public int y = 0;

		public SbdFeedParserHandlerPostDescription.Entry[] listItems = new SbdFeedParserHandlerPostDescription.Entry[0];
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Copies the activity's field in, because setResponse replaces that array on every
		// response rather than updating state.
		state.listItems = listItems;
		return state;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean handleBackButton() {
		// Closes without an animation; returning true marks the back press as handled.
		finishWithoutTransition();
		return true;
	}
	
	@Override
	public boolean showAds() {
		return true;
	}
	
	@Override
	public String getWindowTitleText() {
		// Uses the current post's title when settings have one, otherwise the superclass title.
		SbdFeedParserHandlerPosts.Entry entry = getSbdSettings().getCurrentPostEntry();
		if(entry != null) {
			return entry.getTitle();
		} else {
			return super.getWindowTitleText();
		}
	}
}
