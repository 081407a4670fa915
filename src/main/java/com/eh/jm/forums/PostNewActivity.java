/*
 * Provides the screen for writing a new forum topic and for saving it as a local draft. onCreate
 * reads comma-separated folder lists and an optional topic, message and draft id from the
 * launching intent, then wires the spinner and buttons. Posting checks connectivity, then the
 * form, then login and subscription, before postNewTopic sends the form fields through
 * ForumsPostTopicTask. The task reports back to setResponse, which deletes any draft and finishes
 * with RESULT_OK on success. The listeners and helpers share mFolderSelectedPosition, mDraftId,
 * mCurrentDraft and the lazily cached mForumLink.
 */
package com.eh.jm.forums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * Allows user to post a new topic on the Forums.
 */
public class PostNewActivity extends ModuleActivity implements ForumsPostTopicTask.Listener
{

    /**
     * Intent extra keys for callers. The three folder extras are comma-separated lists that are
     * split position by position, so index i in each list is taken to describe the same folder.
     */
    public static final String INTENT_EXTRA_FORUM_LINK = "ForumLink";
    public static final String INTENT_EXTRA_FOLDER_INDEX = "FolderIndex";
    public static final String INTENT_EXTRA_FOLDER_IDS = "FolderIds";
    public static final String INTENT_EXTRA_FOLDER_NAMES = "FolderNames";
    public static final String INTENT_EXTRA_FOLDER_DISPLAY_NAMES = "FolderDisplayNames";
    public static final String INTENT_EXTRA_TOPIC_NAME = "TopicName";
    public static final String INTENT_EXTRA_POST_MESSAGE = "PostMessage";
    public static final String INTENT_EXTRA_DRAFT_ID = "DraftId";

    /**
     * Ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    private static final int DIALOG_POST_ERROR = 0;
    private static final int DIALOG_INVALID_DATA = 1;
    private static final int DIALOG_POSTING_TOPIC = 3;
    private static final int DIALOG_DRAFT_SAVED = 4;
    private static final int DIALOG_NETWORK_ERROR = 5;

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 0;

    private EHPropertiesList activityPrefSet;

    private String mForumLink;
    private Button mPostButton;
    private Button mCancelButton;
    private Spinner mFolder;
    private String[] mFolderIds;
    private String[] mFolderNames;
    private String[] mFolderDisplayNames;
    /**
     * Spinner position of the chosen folder, or -1 when nothing is selected; getFolderId turns -1
     * into a null id, which makes formValid fail.
     */
    private int mFolderSelectedPosition;
    private EditText mPost;
    private EditText mTopicName;
    private Button mSaveDraftButton;

    /**
     * The raw CSV strings are kept so a saved draft can store the folder lists exactly as they
     * arrived and rebuild the spinner when reopened.
     */
    private String mFolderIdCsv;
    private String mFolderNameCsv;
    private String mFolderDisplayNamesCsv;

    /**
     * Null until the first Save Draft press; the same map is then reused for later saves on this
     * screen.
     */
    private Map<String, Object> mCurrentDraft = null;
    /**
     * -1 means no stored draft. It comes from the intent or from insertDraft, and setResponse
     * deletes this draft after a successful post.
     */
    private long mDraftId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, getIntent(), R.layout.module_generic, "new_topic_setting_name");
        setContentView(R.layout.module_generic);

        // Set the title:
        TextView title = (TextView) findViewById(R.id.window_title_text);
        if (title != null)
        {
            title.setText("New Post");
        }

        // Any exit other than a successful post reports RESULT_CANCELED; only setResponse switches
        // the result to RESULT_OK.
        setResult(RESULT_CANCELED);

        // Get data passed from previous activity:
        mFolderSelectedPosition = -1;
        Intent intent = getIntent();

        // A missing extra becomes "" so split cannot fail on null. "12,34" splits into two ids,
        // while "" splits into a one-element array holding "", giving a spinner with one blank
        // entry.
        mFolderIdCsv = intent.getStringExtra(INTENT_EXTRA_FOLDER_IDS);
        if (mFolderIdCsv == null)
        {
            mFolderIdCsv = "";
        }
        mFolderIds = mFolderIdCsv.split(",");

        mFolderNameCsv = intent.getStringExtra(INTENT_EXTRA_FOLDER_NAMES);
        if (mFolderNameCsv == null)
        {
            mFolderNameCsv = "";
        }
        mFolderNames = mFolderNameCsv.split(",");

        mFolderDisplayNamesCsv = intent.getStringExtra(INTENT_EXTRA_FOLDER_DISPLAY_NAMES);
        if (mFolderDisplayNamesCsv == null)
        {
            mFolderDisplayNamesCsv = "";
        }
        mFolderDisplayNames = mFolderDisplayNamesCsv.split(",");

        // Defaults to the first folder. A draft id of -1 marks a brand-new topic rather than an
        // edited draft.
        mFolderSelectedPosition = intent.getIntExtra(INTENT_EXTRA_FOLDER_INDEX, 0);
        mDraftId = intent.getLongExtra(INTENT_EXTRA_DRAFT_ID, -1);
        mForumLink = intent.getStringExtra(INTENT_EXTRA_FORUM_LINK);

        activityPrefSet = getActivityPrefSet();

        // Populate the content area with the layout for this activity:
        ViewGroup vg = (ViewGroup) findViewById(R.id.body);
        // attachToRoot is true, so the form views become children of the body and the
        // vg.findViewById calls below can find them.
        getLayoutInflater().inflate(R.layout.post_new, vg, true);

        // Fill out the topic field if a topic name was passed in.
        String topicNameExtra = intent.getStringExtra(INTENT_EXTRA_TOPIC_NAME);
        mTopicName = (EditText) vg.findViewById(R.id.post_topic);
        // Only a non-empty extra overwrites the field, which lets a reopened draft restore its
        // title while a fresh topic starts blank.
        if ((topicNameExtra != null) && (topicNameExtra.length() > 0))
        {
            mTopicName.setText(topicNameExtra);
        }

        // Fill out the post field if a message was passed in.
        String postMessage = intent.getStringExtra(INTENT_EXTRA_POST_MESSAGE);
        mPost = (EditText) vg.findViewById(R.id.post_message);
        if ((postMessage != null) && (postMessage.length() > 0))
        {
            mPost.setText(postMessage);
        }

        // Build the folder spinner:
        mFolder = (Spinner) vg.findViewById(R.id.post_folder);

        // Change the background images for the spinner
        final String spinnerImageName = getHelper().getString("spinner_image", null);
        Drawable spinnerDrawable = BaseApplication.getDrawableFromResourceName(spinnerImageName, this);
        mFolder.setBackgroundDrawable(spinnerDrawable);

        // Set up folder spinner with the folder display names.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, mFolderDisplayNames);
        mFolder.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The selection is applied before the listener is attached, so the starting value of
        // mFolderSelectedPosition comes from the intent index read above.
        mFolder.setSelection(mFolderSelectedPosition);

        mFolder.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id)
                    {
                        mFolderSelectedPosition = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView)
                    {
                        mFolderSelectedPosition = -1;
                    }
                });

        // Set up buttons:

        // Post button:
        mPostButton = (Button) vg.findViewById(R.id.post_button);
        mPostButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Check for internet connection
                        if (!isOnline())
                        {
                            // Display error
                            JMAlertDialog.showNoConnectionAlertDialog(PostNewActivity.this);
                            return;
                        }

                        // Check the validity of the form:
                        String folderId = getFolderId();
                        String topicTitle = mTopicName.getText().toString();
                        // Same validation as Save Draft: a folder, a title and a message body are
                        // all required.
                        boolean formValid = formValid(folderId, topicTitle);

                        if (!formValid)
                        {
                            showDialog(DIALOG_INVALID_DATA);
                        }
                        else
                        {
                            getSbdSettings();

                            // Three outcomes: a logged-in subscriber posts at once, a logged-in
                            // non-subscriber is sent to the subscription upsell, and a logged-out
                            // user is shown the login fragment.
                            if ( UserManager.isLoggedIn() )
                            {
                                if ( UserManager.isSubscribed() )
                                {
                                    // post the content!
                                    postNewTopic();
                                }
                                else
                                {
                                    UpsellActivity.startWithSubscriptionUpsell(PostNewActivity.this, LocationFrom.COMMUNITY);
                                }
                            }
                            else
                            {
                            	// Login before posting a topic
                            	initWithFragment(PostNewActivity.this, new LoginFragment());
                            }
                        }
                    }
                });
        // Cancel button:
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Finishing here leaves the RESULT_CANCELED set in onCreate.
                        finishWithoutTransition();
                    }
                });

        // Set up the back button:
        String backButtonName = getHelper().getString("navigation_back_button", null);
        Drawable backDrawable = BaseApplication.getDrawableFromResourceName(backButtonName, this);
        setBackButton(backDrawable, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithoutTransition();
            }
        });

        // Save Draft button:
        mSaveDraftButton = (Button) findViewById(R.id.savedraft_button);
        // Drafts are stored locally, so unlike Post there is no connectivity or login check.
        mSaveDraftButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Check the validity of the form:
                        String folderId = getFolderId();
                        String topicTitle = mTopicName.getText().toString();
                        boolean formValid = formValid(folderId, topicTitle);

                        if (!formValid)
                        {
                            showDialog(DIALOG_INVALID_DATA);
                        }
                        else
                        {
                            // SAVE
                            String link = getLink();
                            getSbdSettings();
                            boolean insert = false;
                            // insert becomes true only when neither the intent's draft id nor the
                            // reused map supplies an "id". For example, opening draft 7 and saving
                            // puts id 7 into the map and updates that row.
                            if(mCurrentDraft == null)
                            {
                                mCurrentDraft = new HashMap<String, Object>();

                                if(mDraftId > -1)
                                    mCurrentDraft.put("id", mDraftId);
                                else
                                    insert = true;
                            } else if(!mCurrentDraft.containsKey("id"))
                            {
                                insert = true;
                            }

                            // All fields are rewritten on every save, and dateCreated is reset to
                            // the current time in milliseconds each time.
                            mCurrentDraft.put("type", 0);
                            mCurrentDraft.put("creator", String.valueOf(UserManager.getPreferencesUserId()));
                            mCurrentDraft.put("folderIds", mFolderIdCsv);
                            mCurrentDraft.put("folderNames", mFolderNameCsv);
                            mCurrentDraft.put("folderDisplayNames", mFolderDisplayNamesCsv);
                            mCurrentDraft.put("folderIdIndex", mFolderSelectedPosition);
                            mCurrentDraft.put("topicName", mTopicName.getText().toString());
                            mCurrentDraft.put("body", mPost.getText().toString());
                            mCurrentDraft.put("link", link);
                            mCurrentDraft.put("module", getModulePrefSetName());
                            mCurrentDraft.put("dateCreated", new Date().getTime());

                            // insertDraft's return value is kept in mDraftId so a later successful
                            // post can delete the new draft.
                            if(insert)
                                mDraftId = BaseApplication.getInstance().getSbdDatabase().insertDraft(mCurrentDraft);
                            else
                                BaseApplication.getInstance().getSbdDatabase().updateDraft(mCurrentDraft);

                            // The OK button of this dialog closes the screen.
                            showDialog(DIALOG_DRAFT_SAVED);
                        }
                    }
                });
    }

    @Override public boolean showAds()
    {
        return false;
    }

    @Override
    public boolean handleBackButton()
    {
        return false;
    }

    /**
     * Makes the API call to post a new topic
     */
    private void postNewTopic()
    {
        // Callers validate the form first, so folderId is non-null here.
        String folderId = getFolderId();
        String fullLink = getLink();

        // Build up task:
        ForumsPostTopicTask postTask = new ForumsPostTopicTask(this);
        getSbdSettings();

        // Build up post parameters.
        List<NameValuePair> postBody = new ArrayList<NameValuePair>();
        postBody.add(new BasicNameValuePair("forums_topic[creator]", String.valueOf(UserManager.getPreferencesUserId())));
        postBody.add(new BasicNameValuePair("forums_topic[category_id]", folderId));
        postBody.add(new BasicNameValuePair("forums_topic[title]", mTopicName.getText().toString()));
        // Newlines become HTML breaks, so "a\nb" is sent as "a<br/>b".
        postBody.add(new BasicNameValuePair("forums_topic[content]", mPost.getText().toString().replace("\n", "<br/>")));
        postBody.add(new BasicNameValuePair("forums_topic[device_type_used]", "Android"));
        
        logPostBody(postBody);

        Log.v("EDH::BaseApplication", String.format("Posting parameters for to %s:", fullLink));
        for (NameValuePair pair : postBody)
        {
            Log.v("EDH::BaseApplication", String.format("%s=%s", pair.getName(), pair.getValue()));
        }
        // Shown before the task starts and removed in setResponse once the task reports back.
        showDialog(DIALOG_POSTING_TOPIC);
        postTask.setBody(postBody);

        // Call API:
        postTask.execute(new String[]{fullLink.toString()});
    }

    /**
     * Logs post parameter body for debugging purposes
     */
    private static void logPostBody(List<NameValuePair> postBody)
    {
        // For two pairs the line reads "Post Data: [a=1] [b=2] ".
        StringBuffer sb = new StringBuffer();
        sb.append("Post Data: ");

        for (NameValuePair pair : postBody)
        {
            sb.append(String.format("[%s=%s] ", pair.getName(), pair.getValue()));
        }

        Log.v("EDH::BaseApplication", sb.toString());
    }

    /**
     * Gets the url for the post from either mForumLink or sbdSettings
     */
    private String getLink()
    {
        // The link is computed once and then cached in mForumLink; a non-empty link passed in the
        // intent skips the computation entirely.
        if ((mForumLink == null) || (mForumLink.length() == 0))
        {
            // The forum name is the second-to-last path segment of the current forum's posts link.
            String link = "http://www.site.example/forums/services/%@";
            SbdFeedParserHandlerForums.Entry forumEntry = getSbdSettings().getCurrentForumEntry();
            // The posts link must have at least two path segments. "x/cooking/posts" gives chunks
            // ending in "cooking", "posts", so forumName is "cooking"; a trailing slash gives the
            // same result because split drops trailing empty strings.
            final String[] chunks = forumEntry.getForumPostsLink().split("/");
            final String forumName = chunks[chunks.length - 2];
            // The filter substitutes forumName for the %@ placeholder in the template.
            StringBuffer fullLink = new AboutActivity.IosStringFormatFilter(link, new String[]{forumName}).filter();   // Turn formatted string into URL string
            
            mForumLink = fullLink.toString();
        }
        return mForumLink;
    }

    /**
     * Returns whether all fields that are needed have been filled
     */
    private boolean formValid(String folderId, String topicTitle)
    {
        // False when the folder id is null or the title or body is empty; text made only of spaces
        // still counts as filled.
        return !(folderId == null || (topicTitle.length() == 0) || (mPost.getText().toString().length() == 0));
    }

    /**
     * Gets the currently selected folder ID
     */
    private String getFolderId()
    {
        String folderId = null;
        // A negative position yields null, which formValid treats as no folder chosen.
        if (mFolderSelectedPosition >= 0)
        {
            folderId = mFolderIds[mFolderSelectedPosition];
        }
        return folderId;
    }

    /**
     * These are Activity-managed dialogs, so each id is built once and cached until removeDialog
     * is called for that id.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case DIALOG_POST_ERROR:
            dialog = new AlertDialog.Builder(this)
                            .setMessage("Creating new post failed. Check your network connection and try again.")
                            .setPositiveButton("OK", null)
                            .create();
            break;

        case DIALOG_INVALID_DATA:
            dialog = new AlertDialog.Builder(this)
                            .setMessage("Please fill in all the required fields before posting.")
                            .setPositiveButton("OK", null)
                            .create();
            break;

        case DIALOG_POSTING_TOPIC:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            // Not cancelable, so the user cannot dismiss the spinner while the request is still
            // running.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Posting...");
            break;

        case DIALOG_DRAFT_SAVED:
            // Confirming this dialog finishes the activity, which leaves the editor after every
            // successful draft save.
            dialog = new AlertDialog.Builder(this)
                            .setMessage("Post saved in drafts.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finishWithoutTransition();
                                }
                            })
                            .create();
            break;

        case DIALOG_NETWORK_ERROR:
            dialog = new AlertDialog.Builder(this)
                            .setMessage("Network Status - This feature requires a wifi or wireless connection to the internet.")
                            .setPositiveButton("OK", null)
                            .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // The result code is not checked: posting proceeds whenever the user is now subscribed,
        // and otherwise nothing happens.
        case REQUEST_CODE_LOGIN:
            // Post if the user is subscribed
            if (UserManager.isSubscribed())
            {
                postNewTopic();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by ForumsPostTopicTask with the outcome of the request.
     */
    @Override public void setResponse(ForumsPostTopicTask.Response response)
    {
        // Hide the progress dialog:
        removeDialog(DIALOG_POSTING_TOPIC);

        // Success requires a non-null response with no error flag and a raw body containing the
        // exact text "success":"true" with both words quoted; any other body shows the post-error
        // dialog.
        if ((response == null) || (response.error) || (!response.rawResponse.contains("\"success\":\"true\"")))
        {
            // Something bad happened...
            showDialog(DIALOG_POST_ERROR);
        }
        else
        {
            // Once the topic is posted, the draft it came from is removed so it no longer appears
            // among the saved drafts.
            if(mDraftId > -1)
            {
                SbdDatabase db = BaseApplication.getInstance().getSbdDatabase();
                db.deleteDraft(mDraftId);
            }
            setResult(RESULT_OK);
            finishWithoutTransition();
        }
    }

    /**
     * Before choosing a dialog, this marks the user as not logged in and logs them out. A null
     * response shows the post error and a network error shows the network dialog. Status 200 shows
     * the invalid-data dialog, and 500 shows the post error only when a raw body exists; other
     * codes show nothing.
     */
    private void handleFailedResponse(ForumsPostTopicTask.Response response)
    {
        SbdSettings settings = getSbdSettings();
        settings.setUserNotLoggedIn();
        BaseApplication.getInstance().getApplicationControlCenter().logoutUser();

        // Null response is unknown error:
        if (response == null)
        {
            showDialog(DIALOG_POST_ERROR);
        }
        else if(response.networkError)
        {
            showDialog(DIALOG_NETWORK_ERROR);
        }
        else
        {
            switch (response.responseStatusCode)
            {
            case 200:
                // Mis-formatted post:
                showDialog(DIALOG_INVALID_DATA);
                break;

            case 500:
                // Server error:
                if (response.rawResponse != null)
                {
                    showDialog(DIALOG_POST_ERROR);
                }
                break;
            }
        }
    }

}
