/*
 * Loads a list of forums from an RSS feed in a background task and shows each entry's title.
 * Tapping a row opens the posts screen for that forum. onCreate checks for a connection and starts
 * the fetch, or reuses a task kept across a configuration change, while a progress dialog shows.
 * The task reports back through setResponse, which removes the dialog, replaces a failed or empty
 * result with a single "No forums found." row, and rebuilds the adapter. The task's listener is
 * detached in onPause and onRetainNonConfigurationInstance and reattached in onResume, so results
 * reach only the live activity.
 */
package com.eh.jm.forums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.forums.SbdFeedParserHandlerForums.Entry;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the forums read from the forums RSS feed.
 */
public class ForumsActivity extends ModuleListActivity implements FetchForumsListTask.Listener{
	
	/** Name of this class for logging purposes. */
	private static final String LOGTAG = "EDH::BaseApplication::ForumsActivity";
	
	/**
	 * Ids used with showDialog and removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_NETWORK_ERROR = 0;
	private static final int DIALOG_PROGRESS = 2;
	
	/**
	 * Set only when the progress dialog is created, so setResponse removes it only if it exists.
	 */
	private boolean showingDialog;	
	/**
	 * The running fetch; it is null once its response has been handled, so the lifecycle methods
	 * stop touching it.
	 */
	private FetchForumsListTask fetch;
	/**
	 * Starts empty so the adapter built in onCreate has an array before any response;
	 * onListItemClick indexes this same array, so it must always match what the adapter shows.
	 */
	private SbdFeedParserHandlerForums.Entry[] listItems = new Entry[0];
	
	private View mUnpublishedButton=null;
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getIntent(), R.layout.module_main,"main_setting_name");
		setContentView(R.layout.module_main);
		BaseApplication.setCurrentActivity(this, getModulePrefSetName());
		
		// Non-null only when a task was handed over by onRetainNonConfigurationInstance; on a
		// fresh launch a new task is started instead.
		FetchForumsListTask fetch = (FetchForumsListTask) getLastNonConfigurationInstance();
		startForumsListFetch(fetch);
		
		setListAdapter(new ImageRowAdapter(this, listItems));
			
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_NETWORK_ERROR:
			dialog = new AlertDialog.Builder(this)
				.setMessage("Network Status - This feature requires a wifi or wireless connection to the internet.")
				.setPositiveButton("OK", null)
				.create();
			break;
		case DIALOG_PROGRESS:			
			final ProgressDialog pdialog = new ProgressDialog(ForumsActivity.this);			
			dialog = pdialog;
			pdialog.setIndeterminate(true);			
			showingDialog = true;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void startForumsListFetch(FetchForumsListTask fetch) {
		// Without a connection no task is created, so fetch stays null, no progress dialog appears
		// and the list stays empty.
		boolean isConnected = NetworkUtils.hasNetworkConnection(this);
		if (isConnected) {
			showDialog(DIALOG_PROGRESS);
			String link;
			if (fetch != null && fetch instanceof FetchForumsListTask) {
				// Reattaches the retained task so its result reaches this new activity instance
				// rather than the old one.
				this.fetch = fetch;
				fetch.setListener(this);
			} else {
				link = "http://www.fitness-forums.example/forums/rss?productId=5";
				this.fetch = new FetchForumsListTask(this);
				this.fetch.execute(new String[] { link });
			}

		} else {
			JMAlertDialog.showNoConnectionAlertDialog(this);
		}
	}
	
	@Override
	public void setResponse(FetchForumsListTask.Response response) {
		// Removes the progress dialog first so it goes away on success and on failure alike.
		if (this.showingDialog) {
			removeDialog(DIALOG_PROGRESS);
			this.showingDialog = false;
		}
		
		if ( response != null && !response.error) {
			// Logs at most 500 characters; a null rawResponse becomes "null", and min(500, 3)
			// keeps all three characters.
			Log.i(LOGTAG, "listener reponse error=" + response.error 
					+ " response=" + String.valueOf(response.rawResponse).substring(0, Math.min(500, response.rawResponse != null ? response.rawResponse.length() : 3))
					+ "..."
					+ " listItems=" + String.valueOf(response.listItems));
			// A successful response with null listItems leaves the previous list in place.
			if (!response.error && response.listItems != null) {
				listItems = response.listItems;
				// An empty feed becomes one placeholder row, which onListItemClick recognises by
				// its title and ignores.
				if (listItems.length == 0) {
					listItems = new Entry[1];
					Entry entry = new Entry();
					entry.setTitle("No forums found.");
					listItems[0] = entry;
					showDialog(DIALOG_NETWORK_ERROR);
				}
			} 
		} else {
			// Both a null response and one with error set end with the same placeholder row and
			// error dialog.
			if (response != null) {
				Log.w(LOGTAG, "listener reponse error=" + response.error 
						+ " response=" + String.valueOf(response.rawResponse).substring(0, Math.min(500, response.rawResponse != null ? response.rawResponse.length() : 3))
						+ "..."
						+ " listItems=" + String.valueOf(response.listItems));
				
			}
			listItems = new Entry[1];
			Entry entry = new Entry();
			entry.setTitle("No forums found.");
			listItems[0] = entry;
			showDialog(DIALOG_NETWORK_ERROR);
			showDialog(DIALOG_NETWORK_ERROR);//really does it 2x
			
			

		}		
		// A new adapter is needed because listItems now refers to a different array.
		setListAdapter(new ImageRowAdapter(this, listItems));
		
		// After this, a configuration change retains null, so the next onCreate starts a fresh
		// fetch.
		this.fetch = null;
		
	}

	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the listener so a task that finishes during the change does not call into this
		// instance.
		if (fetch != null) {
			fetch.setListener(null);
		}
		return fetch;
	}
	
	@Override
	public void onPause() {		
		super.onPause();

		if (fetch != null) {
			fetch.setListener(null);
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
	    // When isUserLeaveHint is false, the navigation adapter stays, but this activity is no
	    // longer its callback.
	    if (!isUserLeaveHint) {
	    	getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), null);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Makes this activity the navigation callback and preselects "Community" when the helper
		// finds it; -1 means it was not found.
		getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);
		int index = SherlockActionBarHelper.getMenuIndex(this,"Community");
		if ( index != -1 ) {
			getSupportActionBar().setSelectedNavigationItem(index);
		}
		
		if (fetch != null) {
			fetch.setListener(this);
		}
		
		//check for unpublished posts, add button
		ArrayList<Map<String, Object>> drafts =  BaseApplication.getInstance().getSbdDatabase().getDrafts(-1);
		mUnpublishedButton=findViewById(R.id.unpublished_posts);
		if (drafts.size()>0) {
			TextView textPaddingView = (TextView) mUnpublishedButton.findViewById(R.id.item_title);
			final Map<String, Object> draft;
			draft=drafts.get(0);
			View.OnClickListener repliesListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// draft types 0 and 1 open the drafts list
					if (((Integer)draft.get("type")).intValue()==0||((Integer)draft.get("type")).intValue()==1) {
						Intent unIntent = new Intent(ForumsActivity.this, DraftsActivity.class);
			        	unIntent.putExtra("module_pname", getModulePrefSetName());
			    		startActivity(unIntent);
					}					
				}
			};
			mUnpublishedButton.setOnClickListener(repliesListener);
		    textPaddingView.setText("Unpublished Posts");
		    mUnpublishedButton.setVisibility(View.VISIBLE);		
		} else { //no drafts, hide View
			// With no drafts, the button is hidden and the list's top margin is set from
			// "list_margin_top" (default "10") scaled by density, e.g. 10 at density 1.5 gives 15
			// pixels.
			if (mUnpublishedButton!=null) {
				mUnpublishedButton.setVisibility(View.GONE);
				
				//reset top margin of ListView since now it's the top of the activity
				ListView mListView = getListView();
				if ( mListView != null ) {
					String strTopMargin = getActivityPrefSet().getString("list_margin_top", "10");
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
					
					lp.topMargin = (int)(Integer.parseInt(strTopMargin) * BaseApplication.getDensity());
				}
			}
			
		}
		
	}


	/**
	 * The ImageRowAdapter for forum title rows.
	 */
	public static class ImageRowAdapter extends ArrayAdapter<Entry> {
		
		/** The ListActivity context using this adapter. */
		final ListActivity context;
		
		/**
		 * The same object as context, cast to the host type; the assert runs only when assertions
		 * are enabled, so a context that is not a host fails here with ClassCastException.
		 */
		final ActivityModuleHost activityModuleHost;
		
		/**
		 * An ImageRowAdapter impl specific to the forums ListActivity,
		 * takes an array of forum entries and creates a title row
		 * for each of them.
		 * @param context The ListActivity handling the list.
		 * @param entries The list of forum entries to display.
		 */
		ImageRowAdapter(ListActivity context, SbdFeedParserHandlerForums.Entry[] entries) {
			super(context, R.layout.list_row_title_image, entries);
			this.context = context;
			assert this.context instanceof ActivityModuleHost;
    		this.activityModuleHost = (ActivityModuleHost)this.context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the entry through the activity's installed list adapter, which is this adapter
			// once setListAdapter has been called.
			Entry e = (Entry) context.getListAdapter().getItem(position);
			
			// convertView is ignored, so each call inflates a new row.
			View row = context.getLayoutInflater().inflate(R.layout.list_row_title_image, null, false );
			
			/* Title text. */
			TextView textView = (TextView)row.findViewById(R.id.item_title);
			textView.setText(e.getTitle());
			return row;
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The placeholder row is skipped by a case-insensitive title match; any other row is
		// stored as the current forum and its position is passed to PostsActivity.
		if(!listItems[position].getTitle().equalsIgnoreCase("No forums found.")) {
			getSbdSettings().setCurrentForumEntry(listItems[position]);
			
			Intent intent = new Intent(this, PostsActivity.class);
			intent.putExtra("module_pname", getModulePrefSetName());
			intent.putExtra("glossary_list_item_index", position);
			startActivity(intent);
		}
	}
	
	/**
	 * Hides the row image and styles the title using the host's list title font, colour and size
	 * preferences.
	 */
	private static void setupListItemView( View view, String title, ActivityModuleHost activityModuleHost ) {
		
		TextColorTextView tv = (TextColorTextView)view.findViewById(R.id.item_title);
		
		view.findViewById(R.id.item_image).setVisibility(View.GONE);
		
		SbdActivityHelper.setTextViewStyledText(activityModuleHost, tv, title, 
				"list_title_font", "list_title_font_color" , "list_title_font_size");
	}

	@Override
	public boolean handleBackButton() {
		return false;
	}


	@Override
	public boolean showAds() {
		return true;
	}


}
