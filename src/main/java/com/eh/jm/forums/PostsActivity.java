/*
 * Shows the posts of the current forum as a list that grows a page at a time, with a button to
 * start a new topic. startPostsListFetch runs a FetchPostsListTask for one page. setResponse
 * appends the returned entries, keeps the folder data for the new-topic screen, and shows a more
 * button for the next page. The running task sits in the fetch field until its answer arrives;
 * across a configuration change onRetainNonConfigurationInstance hands it over with its listener
 * detached, and onCreate reattaches it. Tapping a row stores that entry in the shared settings and
 * opens PostDescriptionActivity.
 */
package com.eh.jm.forums;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;

public class PostsActivity extends ModuleListActivity implements FetchPostsListTask.Listener {

	/**
	 * Request code for the new-topic screen; a RESULT_OK coming back reloads the list from the
	 * first page.
	 */
	private static final int REQUEST_POST_NEW = 0;
	private static final int REQUEST_LOGIN = 1;
	private static final String LOGTAG = "EDH::BaseApplication::PostsActivity";

	private static final int DIALOG_NETWORK_ERROR = 0;
	private static final int DIALOG_ERROR = 1;
	private static final int DIALOG_LOGOUT_VERIFY = 2;

	/**
	 * Rows shown, in page order. It starts empty, and its length tells setResponse whether a
	 * response is the first page or a later one.
	 */
	private SbdFeedParserHandlerPosts.Entry[] listItems = new SbdFeedParserHandlerPosts.Entry[] {};

	private FetchPostsListTask fetch;
	private ProgressDialog dialog;
	/**
	 * Last page merged into the list. The first request sends no page number and counts as page 1;
	 * the more button asks for pageNumber + 1.
	 */
	protected int pageNumber = 1;
	private int itemIndex;
	private SbdSettings settings;
	private SbdFeedParserHandlerForums.Entry forumEntry;
	protected EHPropertiesList myPrefs;

	private boolean showingDialog;
	/**
	 * Folder data from the latest successful response, passed on to PostNewActivity; null until
	 * such a response arrives.
	 */
	private String folderids;
	private String foldernames;
	private String folderdisplaynames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getIntent(), R.layout.forum_list, "list_setting_name");

		setContentView(R.layout.forum_list);
		BaseApplication.setCurrentSubActivity(this);
		Intent i = getIntent();
		TextView txt = (TextView) findViewById(R.id.window_title_text);

		if (txt != null) {
			// update screen title text
			txt.setText(getSbdSettings().getCurrentForumEntry().getTitle());
		}

		// resume a fetch retained across a configuration change
		FetchPostsListTask fetch = (FetchPostsListTask) getLastNonConfigurationInstance();
		// Page 0 fetches the forum's plain posts link with no page query.
		startPostsListFetch(fetch, 0);

		// set up list
		itemIndex = i.getIntExtra("glossary_list_item_index", 0);

		settings = getSbdSettings();
		// The adapter starts on the empty array; setResponse replaces it once rows arrive.
		setListAdapter(new ImageRowAdapter(PostsActivity.this, listItems));

		myPrefs = getActivityPrefSet();
		ImageView button = (ImageView) findViewById(R.id.post_new_topic_button);
		// The button image comes from a resource name in the activity's preferences; when none
		// resolves, the layout's image stays.
		String resourceName = myPrefs.getString("post_new_topic_button", null);
		Drawable d = BaseApplication.getDrawableFromResourceName(resourceName, PostsActivity.this);

		if (d != null) {
			button.setImageDrawable(d);
		}

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the subscription is checked here, not login.
				if (UserManager.isSubscribed()) {
					Intent i = new Intent(PostsActivity.this, PostNewActivity.class);
					i.putExtra("module_pname", PostsActivity.this.getModulePrefSetName());
					i.putExtra("item_index", itemIndex);
					i.putExtra("FolderIds", folderids);
					i.putExtra("FolderNames", foldernames);
					i.putExtra("FolderDisplayNames", folderdisplaynames);
					forumEntry.getForumPostsLink();
					startActivityForResult(i, REQUEST_POST_NEW);

				} else
					UpsellActivity.startWithSubscriptionUpsell(PostsActivity.this, LocationFrom.COMMUNITY);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_POST_NEW:
				if (resultCode == RESULT_OK) {
					// the first page again, in place of the rows shown
					listItems = new SbdFeedParserHandlerPosts.Entry[] {};
					// Clearing listItems first makes setResponse treat the reply as the first
					// page, so pageNumber stays 1.
					pageNumber = 1;
					startPostsListFetch(null, 0);
				}
				break;

			case REQUEST_LOGIN:
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * The pageNumber parameter hides the field: it only picks the page to request, while the field
	 * moves in setResponse. Example: with two pages shown, the more button passes 3, the link gets
	 * ?page=3, and the field becomes 3 when that page arrives.
	 */
	protected void startPostsListFetch(FetchPostsListTask fetch, int pageNumber) {

		if (NetworkUtils.hasNetworkConnection(PostsActivity.this)) {
			// The spinner waits 200 ms and then checks the fetch field, which setResponse clears,
			// so an answer that comes sooner never shows it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// a fetch already answered needs no spinner
					if (PostsActivity.this.fetch == null) {
						return;
					}
					dialog = new ProgressDialog(PostsActivity.this);
					dialog.setIndeterminate(true);
					dialog.show();
					showingDialog = true;
				}
			}, 200);

			// reattach a retained fetch, otherwise start a new one
			if (fetch != null && fetch instanceof FetchPostsListTask) {
				// A retained fetch keeps running; only its listener is restored, and no new
				// request is made.
				this.fetch = fetch;
				fetch.setListener(this);
				forumEntry = getSbdSettings().getCurrentForumEntry();
			} else {
				forumEntry = getSbdSettings().getCurrentForumEntry();
				assert (forumEntry != null);
				// Without a current forum there is no link to fetch, so the screen closes.
				if (forumEntry == null) {
					finishWithoutTransition();
				} else {
					String postfetchLink = forumEntry.getForumPostsLink() + (pageNumber > 0 ? "?page=" + pageNumber : "");
					this.fetch = new FetchPostsListTask(this);
					this.fetch.execute(postfetchLink);
				}
			}
		} else {
			JMAlertDialog.showNoConnectionAlertDialog(PostsActivity.this);
		}

	}

	@Override
	public void setResponse(FetchPostsListTask.Response response) {
		// dialog is still null when the answer arrived before the 200 ms spinner delay ran out.
		if (dialog != null) {
			dialog.dismiss();
			showingDialog = false;
		}

		if (response == null || response.error) {
			if (response != null) {
				// Logs at most 500 characters of the body, all of it when shorter.
				// A null body logs three characters of "null".
				Log.w(LOGTAG, "listener reponse error=" + response.error + " response=" + String.valueOf(response.rawResponse).substring(0, Math.min(500, response.rawResponse != null ? response.rawResponse.length() : 3)) + "... listItems="
						+ response.listItems);
			} else {
				Log.w(LOGTAG, "unknown error in PostsActivity setResponse");
			}

			// A failure shows an alert and leaves the shown rows and the page number unchanged.
			new AlertDialog.Builder(this).setMessage(R.string.posts_fetch_failed).setPositiveButton("OK", null).create().show();

		} else {

			if (response != null) {

				Log.i(LOGTAG, "listener reponse error=" + response.error + " response=" + String.valueOf(response.rawResponse).substring(0, Math.min(500, response.rawResponse != null ? response.rawResponse.length() : 3)) + "... listItems="
						+ response.listItems);

				if (!response.error && response.listItems != null) {
					// Populate list here

					// rows already shown mean this response is the next page
					if (listItems.length > 0) {
						pageNumber++;
					}

					// Appends the new page after the old rows by copying both arrays into one of
					// their combined length.
					SbdFeedParserHandlerPosts.Entry[] newListItems = new SbdFeedParserHandlerPosts.Entry[listItems.length + response.listItems.length];
					System.arraycopy(listItems, 0, newListItems, 0, listItems.length);
					System.arraycopy(response.listItems, 0, newListItems, listItems.length, response.listItems.length);

					listItems = newListItems;

					// An empty first page gets one placeholder row, which onListItemClick ignores
					// by its title.
					if (listItems.length == 0) {
						listItems = new SbdFeedParserHandlerPosts.Entry[] { new SbdFeedParserHandlerPosts.Entry() };
						listItems[0].setTitle("No posts available.");
					}

					folderids = response.folderids;
					foldernames = response.foldernames;
					folderdisplaynames = response.folderdisplaynames;

					setListAdapter(new ImageRowAdapter(PostsActivity.this, listItems));

					// Scrolls near the end of the previous page. Example: after page 2 arrives
					// pageNumber is 2, so the selection is row 18 of the first 20.
					setSelection((pageNumber - 1) * 20 - 2);

					// Set up any "more" button if appropriate

					LinearLayout moreButtonLayout = (LinearLayout) findViewById(R.id.ForumListMoreButtonLayout);

					// Counts only the rows of the last page.
					if (response.listItems.length >= 19) {
						// A page of 19 or more rows may have a next page, so the button shows; a
						// shorter page hides it.
						moreButtonLayout.setVisibility(View.VISIBLE);

						ImageView postsMoreButton = (ImageView) moreButtonLayout
								.findViewById(R.id.ForumListMoreButtonImageView);

						postsMoreButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// This returns the task retained at the last configuration change,
								// if there is one; a non-null task is reattached instead of
								// requesting a new page.
								FetchPostsListTask fetch = (FetchPostsListTask) getLastNonConfigurationInstance();
								// The page number advances only once the next page has arrived.
								startPostsListFetch(fetch, pageNumber + 1);
							}

						});

					} else {
						moreButtonLayout.setVisibility(View.GONE);
					}

				}
			}
		}

		// Clearing the field marks no fetch in flight, so the delayed spinner skips itself and
		// onRetainNonConfigurationInstance hands over null.
		fetch = null;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (fetch != null) {
			// The task loses its listener here and gets the new activity as its listener again in
			// startPostsListFetch.
			fetch.setListener(null);
		}
		return fetch;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The bounds check and the placeholder title keep the "No posts available." row from
		// opening a detail screen.
		if (position <= listItems.length - 1 && !listItems[position].getTitle().equalsIgnoreCase("No posts available.")) {
			// The chosen entry goes into the shared settings before the detail screen starts.
			getSbdSettings().setCurrentPostEntry(listItems[position]);
			Intent i = new Intent(PostsActivity.this, PostDescriptionActivity.class);
			i.putExtra("module_pname", this.getModulePrefSetName());
			i.putExtra("glossary_list_item_index", position);
			i.putExtra("glossary_list_item_title", ((SbdFeedParserHandlerPosts.Entry) getListAdapter().getItem(position)).getTitle());
			startActivity(i);
		}

	}

	/**
	 * Populates Array which is used for the controlling content displayed on each list item of the posts list.
	 */
	public class ImageRowAdapter extends ArrayAdapter<SbdFeedParserHandlerPosts.Entry> {
		final ListActivity context;
		final ActivityModuleHost activityModuleHost;

		ImageRowAdapter(ListActivity context, SbdFeedParserHandlerPosts.Entry[] listItems) {
			super(context, R.layout.list_row_title_subtitle, listItems);
			this.context = context;

			assert (context instanceof ActivityModuleHost);
			activityModuleHost = (ActivityModuleHost) context;
		}

		/**
		 * Each row is read from the activity's current list adapter, not from this adapter's own
		 * array. A failed lookup gives a blank entry, so a row is still returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SbdFeedParserHandlerPosts.Entry feedItem;
			try {
				feedItem = (SbdFeedParserHandlerPosts.Entry) context.getListAdapter().getItem(position);
			} catch (Exception e) {
				feedItem = new SbdFeedParserHandlerPosts.Entry();
			}

			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.list_row_title_subtitle, null, false);

			// set title text
			try {
				// Title and date are set only when present, so a missing value keeps the layout's
				// text.
				if (feedItem.getTitle() != null) {
					TextView title = (TextView) rowView.findViewById(R.id.item_title);
					title.setText(feedItem.getTitle());
				}
				// set date
				if (feedItem.getPubDate() != null) {
					TextView subTitle = (TextView) rowView.findViewById(R.id.item_subtitle);
					subTitle.setText(feedItem.getPubDate());
				}
			} catch (Exception e) {
				// the row keeps the layout's default text
			}

			return rowView;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

	@Override
	public boolean handleBackButton() {
		finishWithoutTransition();
		return true;
	}

	@Override
	public boolean showAds() {

		return true;
	}

	@Override
	public String getWindowTitleText() {
		// Falls back to the inherited title when no forum is current.
		SbdFeedParserHandlerForums.Entry forumEntry = getSbdSettings().getCurrentForumEntry();
		return (forumEntry != null ? forumEntry.getTitle() : super.getWindowTitleText());
	}

}
