/*
 * Lets a subscriber write a reply to a forum post, save it as a local draft, or send it to the
 * forum server. onCreate reads the post, parent message, creator and any earlier draft text from
 * the launching intent, then wires three buttons. Save writes the draft map through the app
 * database. Post passes the login and subscription checks and reaches postNewReply, which builds
 * the form fields and runs ForumsPostTopicRepyTask with the address from getLink. The task answers
 * through setResponse, which closes the progress dialog, reports failures, and on success deletes
 * the saved draft and returns RESULT_OK.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.login.LoginFragment;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostNewReplyActivity extends ModuleActivity implements ForumsPostTopicRepyTask.Listener {

    /**
     * Ids for showDialog; onCreateDialog builds the matching dialog for each one.
     */
    private static final int DIALOG_POSTING_TOPIC = 0;
    private static final int DIALOG_POST_ERROR = 1;
    private static final int DIALOG_NETWORK_ERROR = 2;
    private static final int DIALOG_DRAFT_SAVED = 3;

    /**
     * Request code checked in onActivityResult; a result for it reruns the login and subscription
     * checks of the Post button.
     */
    private static final int REQUEST_LOGIN = 0;

    private String postLink;

    private int itemIndex;
    private EditText mReplyEdiText;

    /**
     * Field map of the draft being edited. It stays null until the first Save, and it holds an id
     * key only when the activity was opened with a DraftId.
     */
    private Map<String, Object> mCurrentDraft = null;
    private String creator;
    private RadioButton authorRadio;
    private RadioButton allRadio;
    private String replyTo;
    /**
     * Database row of the draft, with -1 meaning none yet. It comes from the intent's DraftId or
     * from insertDraft on Save, and setResponse reads it to delete the draft once the reply is
     * posted.
     */
    private long mDraftId = -1;
    private String parentId;
    private String postTitle;

    /**
     * Posting address passed as ForumLink; when it is null, getLink builds one from postLink.
     */
    private String submitLink = null;


    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackButton();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getIntent(), R.layout.post_new_reply, "new_reply_setting_name");
        setContentView(R.layout.post_new_reply);

        // update screen title text
        TextView title = (TextView) findViewById(R.id.window_title);
        if (title != null) {
            title.setText("New Post");
        }

        Intent intent = getIntent();
        itemIndex = intent.getIntExtra("glossary_list_item_index", 0);
        final String author = intent.getStringExtra("post_author");
        postLink = intent.getStringExtra("post_link");
        submitLink = intent.getStringExtra("ForumLink");
        parentId = intent.getStringExtra("post_message_id");
        creator = intent.getStringExtra("post_creator");
    	mDraftId= intent.getLongExtra("DraftId", -1);
    	postTitle = intent.getStringExtra("glossary_list_item_title");
    	// reply_to names who the reply is addressed to; without it the post's creator is assumed,
    	// so the author radio starts checked.
    	replyTo  = intent.getStringExtra("reply_to");
    	if(replyTo == null)
    		replyTo = creator;


        // create a new activity result to be sent back when we return!!
        setResult(Activity.RESULT_CANCELED);


        authorRadio = (RadioButton) findViewById(R.id.author_radio);
        authorRadio.setText(author);
        allRadio = (RadioButton) findViewById(R.id.all_radio);

        // post_creator must be in the intent, since compareTo throws when either replyTo or
        // creator is null. Matching the creator checks the author radio; anything else, such as
        // "ALL", checks the everyone radio.
        if (replyTo.compareTo(creator) == 0){
        	authorRadio.setChecked(true);
        }else{
        	allRadio.setChecked(true);
        }



        // PostMessage carries the text of a reopened draft; a missing extra leaves the box empty.
        String replyText= intent.getStringExtra("PostMessage");
        if(replyText == null)
        	replyText = "";
        mReplyEdiText= (EditText) findViewById(R.id.reply);
        mReplyEdiText.setText(replyText);
        

   

    	Button btCancel = (Button) findViewById(R.id.cancel_button);
    	btCancel.setText("Cancel");
    	btCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finishWithoutTransition();
    		}
    	});

    	Button btSave= (Button) findViewById(R.id.save_draft_button);
    	btSave.setText("Save");
    	btSave.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    	    	// getLink runs before the draft is stored, so Save needs a ForumLink or a postLink
    	    	// with at least three path segments.
    	    	String link = getLink(postLink);
    			boolean insert = false;
    			// Picks insert or update. A draft id from the intent is copied into the map and
    			// that row is updated; with no id the map is inserted and the new row id is kept
    			// in mDraftId.
    			if(mCurrentDraft == null){
    				mCurrentDraft =new HashMap<String, Object>();
    				if(mDraftId > -1){
    					 mCurrentDraft.put("id", mDraftId);
    				}else{
    					insert = true;
    				}
    			}else if(!mCurrentDraft.containsKey("id")){
    				insert = true;
    			}
    			// The radio choice is copied into replyTo so the draft stores the same recipient
    			// postNewReply would send: the creator or the literal "ALL".
    			if (authorRadio.isChecked()){
    				replyTo = creator;
    			}else{
    				replyTo = "ALL";
    			}
    			
    			mCurrentDraft.put("type", 1);
    			mCurrentDraft.put("creator", creator);
    			mCurrentDraft.put("parentId", parentId);
    			mCurrentDraft.put("repliedTo", replyTo);
    			mCurrentDraft.put("body", mReplyEdiText.getText().toString());
    			mCurrentDraft.put("link", link);
    			mCurrentDraft.put("module", getModulePrefSetName());
    			mCurrentDraft.put("author", author);
    			mCurrentDraft.put("topicName", postTitle);
    			// Each save restamps dateCreated with the current time in milliseconds, updates
    			// included.
    			Date postDate = new Date();
    			mCurrentDraft.put("dateCreated",  postDate.getTime());
    			
    			
        		if(insert){
        			// insertDraft's return value becomes mDraftId, which a later successful post
        			// uses to delete this draft.
        			mDraftId = BaseApplication.getInstance().getSbdDatabase().insertDraft(mCurrentDraft);
        		}else{
        			BaseApplication.getInstance().getSbdDatabase().updateDraft(mCurrentDraft);
        		}
        		// The confirmation's OK button closes the activity, as set up in onCreateDialog.
        		showDialog(DIALOG_DRAFT_SAVED);
    		}
    	});
    	
    	Button btPost = (Button) findViewById(R.id.post_button);
    	btPost.setText("Post");
    	btPost.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Order of checks: offline shows the network dialog, a logged-in subscriber posts,
    			// a logged-in non-subscriber gets the subscription upsell, and anyone not logged
    			// in gets the login fragment.
    			if(!isOnline()){
        			showDialog(DIALOG_NETWORK_ERROR);
        		}else{
            		getSbdSettings();
            		if(UserManager.isLoggedIn()){
        				if(UserManager.isSubscribed()){
                        	postNewReply();
        				} else 
        					UpsellActivity.startWithSubscriptionUpsell(PostNewReplyActivity.this, LocationFrom.COMMUNITY);
                    }else {  
                    	initWithFragment(PostNewReplyActivity.this, new LoginFragment());
                    }
        		}
    		}
    	});
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_LOGIN:
        	// Same branch as the Post button but without the online check; postNewReply does its
        	// own connection check.
        	if(UserManager.isLoggedIn()){
				if(UserManager.isSubscribed()){
                	postNewReply();
				} else 
					UpsellActivity.startWithSubscriptionUpsell(PostNewReplyActivity.this, LocationFrom.COMMUNITY);
            }else {  
            	initWithFragment(PostNewReplyActivity.this, new LoginFragment());
            }
        	break;
            
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
    

private void postNewReply() {
	// Checked again here because onActivityResult reaches this method without isOnline; with no
	// connection only an alert is shown and nothing is sent.
	if (NetworkUtils.hasNetworkConnection(PostNewReplyActivity.this)) {
		getSbdSettings();
		
		// get postLink
		String link = getLink(postLink);
		
		ForumsPostTopicRepyTask replyTask = new ForumsPostTopicRepyTask(this);
		if (authorRadio.isChecked()){
			replyTo = creator;
		}else{
			replyTo = "ALL";
		}

		
		List<NameValuePair> postBody = new ArrayList<NameValuePair>();
		// The creator field sends the signed-in user's id, not the creator of the post being
		// answered.
		postBody.add(new BasicNameValuePair("forums_response[creator]", String.valueOf(UserManager.getPreferencesUserId())));
		postBody.add(new BasicNameValuePair("forums_response[parent_id]", parentId));
		// Line breaks become HTML breaks, so a reply typed as "a" and "b" on two lines goes out as
		// "a<br/>b".
		postBody.add(new BasicNameValuePair("forums_response[content]", mReplyEdiText.getText().toString().replace("\n","<br/>")));
		postBody.add(new BasicNameValuePair("forums_response[replied_to]", replyTo));
		postBody.add(new BasicNameValuePair("forums_response[device_type_used]", "Android"));

		// Log the parameters
		Log.v("EDH::BaseApplication", String.format("Posting parameters for to %s:", link));
		for (NameValuePair nvp : postBody) {
			Log.v("EDH::BaseApplication", String.format("%s=%s", nvp.getName(), nvp.getValue()));
		}
		
		// The progress dialog cannot be cancelled by the user and stays until setResponse removes
		// it.
		showDialog(DIALOG_POSTING_TOPIC);
		
		replyTask.setBody(postBody);
		replyTask.execute(link);
		
	} else {
		JMAlertDialog.showNoConnectionAlertDialog(PostNewReplyActivity.this);
	}
}

    
    /**
     * Returns submitLink when it is given; otherwise fills a fixed forum-service template with two
     * segments of the post's address. Example: for a/b/general/x/walking the segments are general
     * (third from last) and walking (last). A postLink with fewer than three segments throws
     * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException.
     */
    private String getLink(String postLink){
    	String sendLink;
    	if(submitLink == null){
    		String second_postLink = "http://www.fitness-app.example/forums/services/%@/topic/%@";
    		String[] arr = postLink.split("/");
    		String foldername = arr[arr.length - 3];
    		String topicname = arr[arr.length - 1];
        	AboutActivity.IosStringFormatFilter filter = new AboutActivity.IosStringFormatFilter(second_postLink, new String[]{foldername, topicname});
        	sendLink = filter.filter().toString();
    		
    	}else{
    		sendLink = submitLink;
    	}
    	
    	return sendLink;
    }
    

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_POSTING_TOPIC:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Posting...");
            dialog = progressDialog;
            break;
        case DIALOG_POST_ERROR:
            dialog = new AlertDialog.Builder(this)
                    .setMessage("Posting reply failed. Check your network connection and try again.")
                    .setPositiveButton("OK", null)
                    .create();
            break;
        case DIALOG_NETWORK_ERROR:
            dialog = new AlertDialog.Builder(this)
                    .setMessage("Network Status - This feature requires a wifi or wireless connection to the internet.")
                    .setPositiveButton("OK", null)
                    .create();
            break;
        case DIALOG_DRAFT_SAVED:
            dialog = new AlertDialog.Builder(this)
                    .setMessage("Post saved in drafts.")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener(){
						// Closing after the draft confirmation returns to the caller with the
						// RESULT_CANCELED set in onCreate.
						public void onClick(DialogInterface arg0, int arg1) {
							finishWithoutTransition();
						}
                    })
                    .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void setResponse(ForumsPostTopicRepyTask.Response response) {
        // removeDialog also drops the stored instance, so the next showDialog builds a fresh
        // progress dialog.
        removeDialog(DIALOG_POSTING_TOPIC);

        // Success needs the raw body to contain the exact text "success":"true", so a body like
        // {"success":true} with an unquoted boolean counts as a failure. Only a response flagged
        // networkError gets the network dialog; any other failure, a null response included, gets
        // the posting error.
        if (response == null || response.error || !response.rawResponse.contains("\"success\":\"true\"")) {
            if(response != null && response.networkError)
        		showDialog(DIALOG_NETWORK_ERROR);
            else
            	showDialog(DIALOG_POST_ERROR);
            return;
        }
    	
    	// A reply that came from a saved draft no longer needs it, so that row is deleted once the
    	// post succeeds.
    	if(mDraftId > -1){
    		SbdDatabase database = BaseApplication.getInstance().getSbdDatabase();
    		database.deleteDraft(mDraftId);
    	}
    	// RESULT_OK replaces the RESULT_CANCELED set in onCreate, telling the caller a reply was
    	// posted.
    	setResult(Activity.RESULT_OK);
    	finishWithoutTransition();
    }

	@Override
	public boolean handleBackButton() {
		// Back closes the screen like Cancel does, keeping whatever result was last set.
		finishWithoutTransition();
		return true;
	}
    
    public boolean showAds(){
    	return false;
    }
    
    
}
