/*
 * Shows the user's saved forum drafts as a list split into topic drafts and reply drafts, with an
 * image toggle to switch between the two and an edit button to switch into delete mode. Each
 * onResume reloads all drafts from the application database and sorts them into two lists. The
 * static BaseApplication.topicsSelected flag decides which list is shown, and it is also read by
 * the row adapter to label rows. In normal mode a tap opens an editor activity pre-filled from the
 * draft. In edit mode a tap saves the position, asks for confirmation in a dialog, and on OK
 * deletes the draft from the database and rebuilds the list.
 */
package com.eh.jm.forums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.jm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** 
 * 
 * Activity which displays a list of drafts
 */
public class DraftsActivity extends ModuleListActivity {

	/**
	 * Every draft row returned by the database, refreshed on each onResume; topicItems and
	 * replyItems hold the same map objects split by their "type" value.
	 */
	private ArrayList<Map<String,Object>> listItems = null;
	/**
	 * Decides both the row layout used by ImageRowAdapter and whether a tap opens the draft or
	 * asks to delete it.
	 */
	protected boolean inEditMode = false;
	private static final int DIALOG_REMOVE_CONFIRM = 0;
	private static final int DIALOG_NETWORK_ERROR = 0;
	/**
	 * Carries the tapped row index from onListItemClick to OkClickListener, since the dialog
	 * callback receives no position of its own.
	 */
	private int itemClickPosition;

    /**
     * Drafts whose "type" is 0; when there is more than one, an empty map is appended as a blank
     * bottom gap row.
     */
    protected ArrayList<Map<String,Object>> topicItems;
    /**
     * Drafts whose "type" is 1, padded with the same kind of blank trailing row as topicItems.
     */
    protected ArrayList<Map<String,Object>> replyItems;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getIntent(), R.layout.module_drafts, "drafts_setting_name");
        setContentView(R.layout.module_drafts);
        
        getActivityPrefSet();
        final ImageView draftsTopicsRepliesSelector = (ImageView)findViewById(R.id.drafts_topics_replies_selector);
        String topicsIconName = "topics_replies_topics.png";

        String repliesIconName = "topics_replies_replies.png";
        final Drawable topicsDrawable = BaseApplication.getDrawableFromResourceName(topicsIconName,this);
        final Drawable repliesDrawable = BaseApplication.getDrawableFromResourceName(repliesIconName,this);
        // Resets the shared flag so every newly created activity starts on the topics list,
        // matching the topics icon set on the next line.
        BaseApplication.topicsSelected=true;
        draftsTopicsRepliesSelector.setImageDrawable(topicsDrawable);
        draftsTopicsRepliesSelector.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                // Flips the shared flag, swaps the icon and rebinds the other list, keeping the
                // current edit mode so rows keep the matching layout.
                if (BaseApplication.topicsSelected) {
                    BaseApplication.topicsSelected=false;
                    ((ImageView)v).setImageDrawable(repliesDrawable);
                    setListAdapter(DraftsActivity.this,replyItems,inEditMode);
                    
                } else {
                    BaseApplication.topicsSelected=true;
                    ((ImageView)v).setImageDrawable(topicsDrawable);
                    setListAdapter(DraftsActivity.this,topicItems,inEditMode);
                }
               
            }
        });
        String editIconName ="edit_button.png";
        final Drawable editDrawable = BaseApplication.getDrawableFromResourceName(editIconName, this);
        
        String doneIconName = "done_button.png";
        final Drawable doneDrawable = BaseApplication.getDrawableFromResourceName(doneIconName, this);
        
		final ImageView editButton = (ImageView) findViewById(R.id.edit_button);
		editButton.setImageDrawable(editDrawable);

		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles edit mode and swaps the edit and done icons; the adapter must then be
				// rebuilt, because each ImageRowAdapter captures the mode when it is created.
				if (inEditMode) {
					((ImageView) v).setImageDrawable(editDrawable);
					inEditMode = false;
				} else {
					((ImageView) v).setImageDrawable(doneDrawable);
					inEditMode = true;

				}
				if (BaseApplication.topicsSelected)
		        {   
		            setListAdapter(DraftsActivity.this,topicItems,inEditMode);
		        }
		        else
		        {
		            setListAdapter(DraftsActivity.this,replyItems,inEditMode);
		        }

			}
		});

    }
    public void onResume() {
        super.onResume();
    
        // Reloading here rather than in onCreate means drafts saved or changed in an editor
        // activity show up when the user returns to this list.
        listItems = BaseApplication.getInstance().getSbdDatabase().getDrafts(-1);
        
        replyItems = new ArrayList<Map<String,Object>>();
        topicItems = new ArrayList<Map<String,Object>>();
       
        // Drafts with any "type" other than 0 or 1 go into neither list and are not shown.
        for(Map<String, Object>item : listItems)
        {
        	if(((Integer)item.get("type")) ==0)
        	{
        		topicItems.add(item);
        	}
        	if(((Integer)item.get("type")) ==1)
        	{
        		replyItems.add(item);
        	}
        }
        // Only lists with at least two drafts get the blank trailing row; for example, 3 drafts
        // become 4 rows, and the adapter draws the last one as invisible so the real last row
        // keeps its bottom background.
        if(replyItems.size() > 1)
        {
        	Map<String, Object> emptyItemForBottomPageGap = new HashMap<String, Object>();
    		replyItems.add(emptyItemForBottomPageGap);
        }
        if(topicItems.size() > 1)
        {
        	Map<String, Object> emptyItemForBottomPageGap = new HashMap<String, Object>();
        	topicItems.add(emptyItemForBottomPageGap);
        }
        
        
       
        
        if (BaseApplication.topicsSelected)
        {   
            setListAdapter(this,topicItems,inEditMode);
        }
        else
        {
            setListAdapter(this,replyItems,inEditMode);
        }
        
    }

    protected void onListItemClick (ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// In edit mode the row is not opened; its position is kept so the confirmation dialog's OK
		// handler knows which draft to delete.
		if (inEditMode == true) {
			itemClickPosition = position;
			showDialog(DIALOG_REMOVE_CONFIRM);
		} else {
			Map<String, Object> item;
	        if (BaseApplication.topicsSelected)
	        {   
	            item=topicItems.get(position);
	        }
	        else
	        {
	            item=replyItems.get(position);
	        }
	        String topicName = (String) item.get("topicName");
	        // Rows whose topic name is the "No drafts found." placeholder are ignored; a null
	        // topic name still passes this check.
	        if (topicName == null || !topicName.equalsIgnoreCase("No drafts found.")) {
		        String parentId = (String) item.get("parentId");
				Intent i;
		
	
		        // A non-empty parentId marks the draft as a reply, so the reply editor is opened;
		        // otherwise the new-topic editor is used.
		        if (parentId != null && parentId.length() > 0) {
					i = new Intent(this, PostNewReplyActivity.class);
				}
		        else {
					i = new Intent(this, PostNewActivity.class);
				}
		        // Both editors receive the same extras; DraftId lets the editor refer back to this
		        // stored draft.
		        i.putExtra("FolderIds", (String) item.get("folderIds"));
		        i.putExtra("FolderNames", (String) item.get("folderNames"));
		        i.putExtra("FolderDisplayNames", (String) item.get("folderDisplayNames"));
		        i.putExtra("FolderIndex", (Integer) item.get("folderIdIndex"));
		        i.putExtra("TopicName", (String) item.get("topicName"));
		        i.putExtra("PostMessage", (String) item.get("body"));
		        i.putExtra("DraftId",(Long)item.get("id"));
	
		        // Reply fields
		        i.putExtra("post_message_id", parentId);
		        i.putExtra("post_creator", (String) item.get("creator"));
		        i.putExtra("reply_to", (String) item.get("repliedTo"));
		        i.putExtra("post_author", (String) item.get("author"));
		        i.putExtra("glossary_list_item_title", topicName);
		        i.putExtra("ForumLink",(String)item.get("link"));
		        i.putExtra("module_pname",(String)item.get("module"));
		        
	
	
		        startActivity(i);
	        }
		}
	}
    /**
     * Binds a new ImageRowAdapter when the list has rows; for an empty list it clears the adapter
     * and shows the no_items panel with a message chosen by the shared topics flag.
     */
    protected void setListAdapter(ListActivity context, ArrayList<Map<String,Object>> items, boolean inEditMode) {
		LinearLayout noItems = (LinearLayout)findViewById(R.id.no_items);
        
        if (items.size() != 0) {

			noItems.setVisibility(View.INVISIBLE);
			setListAdapter(new ImageRowAdapter(context, items, inEditMode));
		}
		else {
			setListAdapter(null);
			
			String backgroundName = getSbdSettings().getApplicationPrefSet().getString("list_item_single", null);
			Drawable background = BaseApplication.getDrawableFromResourceName(backgroundName,this);
			noItems.setBackgroundDrawable(background);
			// Set the title.
			TextColorTextView textView = (TextColorTextView)noItems.findViewById(R.id.item_title);
			if(BaseApplication.topicsSelected)
			{
			    SbdActivityHelper.setTextViewStyledText(this, textView, "No Topics Drafted", "list_title_font", "list_title_font_color", "list_title_font_size");
			}
			else
			{
			    SbdActivityHelper.setTextViewStyledText(this, textView, "No Replies Drafted", "list_title_font", "list_title_font_color", "list_title_font_size");
			}
			noItems.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Deletes the draft at itemClickPosition from the database and from whichever list is showing,
     * then rebinds it.
     */
    protected DialogInterface.OnClickListener OkClickListener=new DialogInterface.OnClickListener() 
	   {
	      public void onClick(DialogInterface arg0, int arg1)
	      {
	         
	          if (BaseApplication.topicsSelected)
		        {   
		            
		            BaseApplication.getInstance().getSbdDatabase().deleteDraft((Long)topicItems.get(itemClickPosition).get("id"));
		            topicItems.remove(itemClickPosition);
		            // If only one draft plus the blank gap row are left, the gap row at index 1 is
		            // dropped so the remaining row gets the single-item background; for example, 2
		            // drafts plus gap make 3 rows, one delete leaves 2, and removing index 1
		            // leaves 1.
		            if(topicItems.size() == 2)
		            {
		            	topicItems.remove(1);
		            }
		            setListAdapter(DraftsActivity.this,topicItems,inEditMode);
		            
		        }
		        else
		        {       
		            BaseApplication.getInstance().getSbdDatabase().deleteDraft((Long)replyItems.get(itemClickPosition).get("id"));
		            replyItems.remove(itemClickPosition);
		            if(replyItems.size() == 2)
		            {
		            	replyItems.remove(1);
		            }
		            setListAdapter(DraftsActivity.this,replyItems,inEditMode);
		        }

	
	         
	      }
	};

    /**
     * Builds the delete confirmation dialog; Cancel has no listener, so it only closes the dialog
     * and keeps the draft.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
			case DIALOG_REMOVE_CONFIRM:
				dialog = new AlertDialog.Builder(this)
					.setMessage("Would you like to delete this draft?")
					.setPositiveButton("OK",OkClickListener )
					.setNegativeButton("Cancel",null)
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
    }
 
	

    /**
     * The row adapter; the list is shared by reference with the activity, so removals done in the
     * activity appear after rebinding.
     */
    public static class ImageRowAdapter extends ArrayAdapter<Map<String,Object>> {
	//    Adapter that populates the custom row layout for each draft.
        final android.app.ListActivity context;
		final ActivityModuleHost activityModuleHost;
        final ArrayList<Map<String,Object>> items;
        final boolean inEditMode;
       
        ImageRowAdapter(android.app.ListActivity context, ArrayList<Map<String,Object>> items, boolean inEditMode) {
            super(context, R.layout.list_row_title_image, items);

            this.context = context;
			// The cast on the next line needs the context to implement ActivityModuleHost, which
			// supplies the preference set for the remove button icon.
			assert(context instanceof ActivityModuleHost);
			this.activityModuleHost = (ActivityModuleHost) context;
            this.items = items;
            this.inEditMode = inEditMode;

        }
        
        /**
         * A new row is inflated on every call instead of reusing convertView, with a shorter title
         * layout in edit mode to leave room for the remove button.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, Object> item = items.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            
			View view;
			if(inEditMode){
				view = inflater.inflate(R.layout.list_row_shorttitle_subtitle, null, false);
			}
			else{
				view = inflater.inflate(R.layout.list_row_title_subtitle, null, false);
			}
			
			ImageView removeButton = (ImageView)view.findViewById(R.id.remove_button);
			String removeButtonName = activityModuleHost.getActivityPrefSet().getString("remove_button", null);
			Drawable removeButtonDrawable = BaseApplication.getDrawableFromResourceName(removeButtonName, (Context) activityModuleHost);
			removeButton.setImageDrawable(removeButtonDrawable);
			
			// The remove button is only made visible in edit mode; otherwise it keeps the
			// visibility set by the layout.
			if(inEditMode){
				removeButton.setVisibility(View.VISIBLE);
			}
			    			
			boolean blankCell=false;
			
            // Set the background for the item.
            if (items.size() == 1) {
                // Single
                String backgroundName = ModuleListActivity.getSbdSettings().getApplicationPrefSet().getString("list_item_single", null);
                Drawable background = BaseApplication.getDrawableFromResourceName(backgroundName, getContext());
                view.setBackgroundDrawable(background);
			}
            else {
            	// With more than one row, backgrounds form a grouped box: first is top, the row at
            	// count minus 2 is bottom, the row at count minus 1 is the blank gap, and the rest
            	// are middle; for 4 rows, 0 is top, 1 middle, 2 bottom, 3 blank.
            	if (position == 0) {
                    // Top
                    String backgroundName = ModuleListActivity.getSbdSettings().getApplicationPrefSet().getString("list_item_top", null);
                    Drawable background = BaseApplication.getDrawableFromResourceName(backgroundName, getContext());
                    view.setBackgroundDrawable(background);
                }

            	else if (position >= context.getListAdapter().getCount()-2) {
                	
                    // Bottom
                	if(position==context.getListAdapter().getCount()-2){
	                    String backgroundName = ModuleListActivity.getSbdSettings().getApplicationPrefSet().getString("list_item_bottom", null);
	                    Drawable background = BaseApplication.getDrawableFromResourceName(backgroundName, getContext());
	                    view.setBackgroundDrawable(background);
                	}
                	else{
                		
                		blankCell=true;
                		view.setBackgroundColor(Color.TRANSPARENT);
                		
                	}
                }
                else {
                    String backgroundName = ModuleListActivity.getSbdSettings().getApplicationPrefSet().getString("list_item_middle", null);
                    Drawable background = BaseApplication.getDrawableFromResourceName(backgroundName, getContext());
                    view.setBackgroundDrawable(background);
                }
            }
            // The blank gap row has no dateCreated, so its text is skipped and the row is hidden
            // while still taking up space.
            if(blankCell)
            {
            	view.setVisibility(View.INVISIBLE);
            }
            else{
            // Set the text content for the item's layout.
			Date date = new Date(((Long)item.get("dateCreated")).longValue());
	       
	        setupListItemView(view, (String) item.get("topicName"), date, activityModuleHost);
            }
            return view;
        }
        
        /**
         * The draft's topic name goes into the subtitle view, and the title view gets a Topic: or
         * Reply: label, chosen by the shared flag, with the formatted creation date.
         */
        protected void setupListItemView(View view, String title, Date date, ActivityModuleHost activityModuleHost) {
			
			
			//set the subtitle
			TextView textView;
			textView = (TextView)view.findViewById(R.id.item_subtitle);
			textView.setText(title);

			//set the title
			textView = (TextView)view.findViewById(R.id.item_title);
			// getView always passes a date, so the GONE branch only applies to other callers that
			// pass null.
			if (date != null) {
				SimpleDateFormat formatterDate = SbdActivityHelper.getDraftsDateFormat();
				String formattedDate = formatterDate.format(date);
				textView.setText((BaseApplication.topicsSelected ? "Topic:" : "Reply:")+" drafted [" + formattedDate + "]");
				textView.setVisibility(View.VISIBLE);
			}
			else {
				textView.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * Always returns true, so ads are enabled for this screen.
     */
    public boolean showAds() {
		return true;
	}
    /**
     * Closes the activity on back and returns true, telling the caller that the back press has
     * been handled.
     */
    public boolean handleBackButton()
    {
    	finish();
    	return true;
    }
}
