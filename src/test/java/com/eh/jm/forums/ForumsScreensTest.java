/*
 * Exercises the forum screens as a user moves through them: opening Community from the navigation
 * arrays, picking a forum and a topic, paging with the More controls, posting topics and replies,
 * and keeping drafts. setUp restarts the backend and app, closes the forum database of any earlier
 * BaseApplication instance, clears that static instance by reflection, and saves a signed-out user
 * with id 4242. The community, forum and topic helpers open each screen from the one before by
 * clicking a list row and showing the started intent. listed, page and message poll or read what
 * is on screen, while post seeds topics and replies straight on the server.
 */
package com.eh.jm.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.login.LoginFragment;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The community forums jobs, from the "Community" navigation entry on. */
@RunWith(RobolectricTestRunner.class)
public class ForumsScreensTest {

    /**
     * Application context, used for resources, system services and the intents the tests build.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend starts first so the feeds the screens fetch are served.
        AppTestSupport.startBackend();
        AppTestSupport.resetApp();
        // the forum module's state is process-wide; each test starts it again
        if (BaseApplication.getInstance() != null) {
            // The previous instance's forum database is closed before the reference to that
            // instance is dropped, so it is not left open.
            BaseApplication.getInstance().getSbdDatabase().close();
        }
        // setAccessible lets the test write the static instance field whatever its access
        // modifier; writing null with a null target clears the static field.
        Field instance = BaseApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a user of the app, signed out
        UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(app));
        // This id is what the thread shows as Member 4242 once this user posts a reply.
        UserManager.user.sUserId = 4242;
        UserManager.user.email = "fran@example.com";
        UserManager.save();
    }

    @Test
    public void forumsListLoadsFromTheFeed() {
        // Waits for at least the three forums; the first row is General Fitness.
        ListAdapter rows = listed(community(), 3);
        assertEquals("General Fitness", ((SbdFeedParserHandlerForums.Entry) rows.getItem(0)).getTitle());
    }

    @Test
    public void failedFeedShowsNoForumsAndNetworkDialog() {
        ForumsActivity forums = community();
        listed(forums, 3);
        // The activity itself serves as the task's listener, pointed at a feed path that yields no
        // forums.
        new FetchForumsListTask(forums).execute("http://www.fitness-forums.example/forums/none/rss");
        // While the lambda returns null the wait goes on, so the titles are rechecked until the
        // single placeholder row replaces the three forums.
        AppTestSupport.waitFor(() -> titles(forums.getListAdapter()).equals(Arrays.asList("No forums found.")) ? true : null);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Network Status"));
    }

    @Test
    public void noConnectionShowsTheNetworkDialog() {
        // With no active network info the screen sees no connection and shows the no-connection
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        community();
        assertEquals(app.getString(R.string.AlertDialogNoConnectionSubTitle), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void forumListsTopicsNewestFirstAndMoreLoadsNextPage() throws Exception {
        // A base-36 nanosecond stamp keeps this run's topic titles apart from any others on the
        // server.
        String run = Long.toString(System.nanoTime(), 36);
        // Twenty-one topics is one more than the 20-row first page, so the second page holds
        // exactly one.
        for (int i = 1; i <= 21; i++) {
            post("success-stories", "forums_topic[title]=Milestone+" + run + "+" + i + "&forums_topic[content]=Done");
            // The short pause puts each topic's creation after the previous one, so newest first
            // runs from Milestone 21 down to 1.
            Thread.sleep(2);
        }
        PostsActivity topics = forum("Success Stories");
        ListAdapter rows = listed(topics, 20);
        // Idling the main looper lets pending work, such as dismissing the loading dialog, run
        // before the dialogs are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog belongs to this screen when its context wraps the PostsActivity; none of
            // those may still be showing.
            assertFalse("no spinner once the page is shown", ((ContextWrapper) d.getContext()).getBaseContext() == topics && d.isShowing());
        }
        // Newest first, so number 21, posted last, heads the page.
        assertEquals("Milestone " + run + " 21", ((SbdFeedParserHandlerPosts.Entry) rows.getItem(0)).getTitle());
        View more = topics.findViewById(R.id.ForumListMoreButtonLayout);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The tap goes to the image inside the More layout; the next page is appended, so the list
        // grows to 21 rows with the oldest topic last.
        more.findViewById(R.id.ForumListMoreButtonImageView).performClick();
        rows = listed(topics, 21);
        assertEquals("Milestone " + run + " 1", ((SbdFeedParserHandlerPosts.Entry) rows.getItem(20)).getTitle());
        // The second page held one row, fewer than a full page, so More is hidden.
        assertEquals("the last page was not full", View.GONE, more.getVisibility());
    }

    @Test
    public void topicShowsThreadAndMoreLoadsFurtherPosts() throws Exception {
        // post returns the new topic's id, which forms the topic path the replies go to.
        String id = post("nutrition", "forums_topic[title]=Long+thread&forums_topic[content]=Opening+post");
        // The opening post plus twenty answers make 21 posts, one more than the first page shows.
        for (int i = 2; i <= 21; i++) {
            post("nutrition/topic/" + id, "forums_response[content]=Answer+" + i);
        }
        PostDescriptionActivity thread = topic(forum("Nutrition and Recipes"), "Long thread");
        // Waits until the loaded HTML contains Post #20, the last post of the first page.
        String html = page(thread, "Post #20");
        // Posts sent through post carry creator 7 and are shown as Member 7.
        assertTrue(html.contains("From: Member 7"));
        assertTrue(html.contains("Opening post"));
        assertTrue(html.contains("file:///android_res/drawable/reply_button.png"));
        // Post dates render as a three-letter month, day, comma, four-digit year, and 12-hour time
        // with AM or PM.
        assertTrue(html.matches("(?s).*[A-Z][a-z]{2} \\d{1,2}, \\d{4} \\d{1,2}:\\d\\d [AP]M.*"));
        // The moreButton marker shows the thread has posts beyond this page.
        assertTrue(html.contains("moreButton"));
        // A tap while offline does not skip the page that the next tap loads.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The More link is handled by the WebViewClient as a URL with the morebutton path; this
        // first tap is made while offline.
        shadowOf(web(thread)).getWebViewClient().shouldOverrideUrlLoading(web(thread), "dummyscheme://dummypath/morebutton");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Back online, the second tap must still load the page right after the first, which holds
        // Post #21.
        shadowOf(web(thread)).getWebViewClient().shouldOverrideUrlLoading(web(thread), "dummyscheme://dummypath/morebutton");
        assertTrue(page(thread, "Post #21").contains("Answer 21"));
    }

    @Test
    public void newTopicNeedsSignInAndSubscriptionThenPostsAndReloads() {
        // The user is still signed out and no subscription status has been set, so the new-topic
        // tap starts UpsellActivity instead of the form.
        PostsActivity topics = forum("Nutrition and Recipes");
        listed(topics, 1);
        topics.findViewById(R.id.post_new_topic_button).performClick();
        assertEquals(UpsellActivity.class.getName(), AppTestSupport.nextStartedActivity(topics).getComponent().getClassName());

        // Once subscribed, the tap opens the form even though the user is signed out, passing this
        // forum's folder ids.
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        topics.findViewById(R.id.post_new_topic_button).performClick();
        Intent request = AppTestSupport.nextStartedActivity(topics);
        // Nutrition and Recipes has folders 21 and 22.
        assertEquals("21,22", request.getStringExtra("FolderIds"));
        PostNewActivity form = (PostNewActivity) AppTestSupport.show(request);
        // Posting with an empty topic and message is refused with a dialog.
        form.findViewById(R.id.post_button).performClick();
        assertEquals("Please fill in all the required fields before posting.", message(ShadowDialog.getLatestDialog()));

        ((EditText) form.findViewById(R.id.post_topic)).setText("Overnight oats");
        ((EditText) form.findViewById(R.id.post_message)).setText("Soak them\nin milk");
        form.findViewById(R.id.post_button).performClick();
        // With the fields filled but no sign-in, posting shows the LoginFragment, found by the tag
        // made from its class's toString.
        AppTestSupport.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString()));

        // Signed in but unsubscribed, posting leads to the upsell screen again, so the checks run
        // in the order: fields, sign-in, subscription.
        UserManager.signIn();
        UserManager.setSubscriptionStatus(SubscriptionStatus.Unsubscribed);
        form.findViewById(R.id.post_button).performClick();
        assertEquals(UpsellActivity.class.getName(), AppTestSupport.nextStartedActivity(form).getComponent().getClassName());

        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        // Every check now passes, so the form posts the topic and finishes with RESULT_OK.
        form.findViewById(R.id.post_button).performClick();
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Delivering the form's result to the topics screen makes it reload its list.
        shadowOf(topics).receiveResult(request, Activity.RESULT_OK, null);
        // the first page again, newest first, in place of the rows shown before
        AppTestSupport.waitFor(() -> titles(topics.getListAdapter()).indexOf("Overnight oats") == 0 ? true : null);
        List<String> titles = titles(topics.getListAdapter());
        // No title appears twice, so the reloaded first page replaced the earlier rows instead of
        // being added after them.
        assertEquals(titles.size(), new HashSet<String>(titles).size());
    }

    @Test
    public void failedReplyPostIsReported() {
        UserManager.signIn();
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        PostNewReplyActivity reply = (PostNewReplyActivity) AppTestSupport.show(new Intent(app, PostNewReplyActivity.class)
                .putExtra("post_creator", "chef-lena").putExtra("post_message_id", "1")
                .putExtra("ForumLink", "http://127.0.0.1:9/forums/services/nutrition/topic/1"));
        ((EditText) reply.findViewById(R.id.reply)).setText("Hello");
        reply.findViewById(R.id.post_button).performClick();
        // The "Posting..." progress dialog is an AlertDialog too: wait for the failure's own.
        AppTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so both checks are needed to skip the
            // "Posting..." dialog.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? true : null;
        });
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Posting reply failed."));
    }

    @Test
    public void replyToAllIsPostedAndThreadReloads() {
        UserManager.signIn();
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        // Signed in and subscribed, the reply link goes straight to the editor.
        PostDescriptionActivity thread = topic(forum("Nutrition and Recipes"), "Quick high-protein breakfasts");
        page(thread, "Post #1");
        // The reply_to link with index 0 targets the first post; the started intent carries that
        // post's author and creator.
        shadowOf(web(thread)).getWebViewClient().shouldOverrideUrlLoading(web(thread), "dummyscheme://reply_to/0");
        Intent request = AppTestSupport.nextStartedActivity(thread);
        assertEquals("Lena K.", request.getStringExtra("post_author"));
        assertEquals("chef-lena", request.getStringExtra("post_creator"));
        PostNewReplyActivity reply = (PostNewReplyActivity) AppTestSupport.show(request);
        // The editor starts out replying to the author only; the test switches it to all.
        assertTrue(((RadioButton) reply.findViewById(R.id.author_radio)).isChecked());
        ((RadioButton) reply.findViewById(R.id.all_radio)).setChecked(true);
        ((EditText) reply.findViewById(R.id.reply)).setText("Chia seeds work too");
        // Saving shows a dialog; cancelling it returns to the editor, with the draft stored.
        reply.findViewById(R.id.save_draft_button).performClick();
        ShadowDialog.getLatestDialog().cancel();  // back to the reply, to post it after all
        reply.findViewById(R.id.post_button).performClick();
        AppTestSupport.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // getDrafts(-1) lists drafts of every type, so an empty list shows the draft saved a
        // moment ago was removed once the reply was posted.
        assertEquals("the posted reply's draft is gone", 0, BaseApplication.getInstance().getSbdDatabase().getDrafts(-1).size());
        shadowOf(thread).receiveResult(request, Activity.RESULT_OK, null);
        // The reloaded thread shows the new reply under this user's id, 4242.
        assertTrue(page(thread, "Chia seeds work too").contains("From: Member 4242"));
    }

    @Test
    public void draftsAreSavedListedReopenedAndDeleted() {
        UserManager.signIn();
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        PostsActivity topics = forum("General Fitness");
        listed(topics, 1);
        topics.findViewById(R.id.post_new_topic_button).performClick();
        PostNewActivity form = (PostNewActivity) AppTestSupport.show(AppTestSupport.nextStartedActivity(topics));
        ((EditText) form.findViewById(R.id.post_topic)).setText("Rowing");
        ((EditText) form.findViewById(R.id.post_message)).setText("Intervals?");
        // Stores a topic draft holding the form's topic and message.
        form.findViewById(R.id.savedraft_button).performClick();
        assertEquals("Post saved in drafts.", message(ShadowDialog.getLatestDialog()));

        PostDescriptionActivity thread = topic(topics, "Best shoes for circuit training?");
        page(thread, "Post #1");
        shadowOf(web(thread)).getWebViewClient().shouldOverrideUrlLoading(web(thread), "dummyscheme://reply_to/0");
        PostNewReplyActivity reply = (PostNewReplyActivity) AppTestSupport.show(AppTestSupport.nextStartedActivity(thread));
        ((EditText) reply.findViewById(R.id.reply)).setText("Cross trainers");
        // Adds a reply draft to the first post of another topic, so two drafts now exist.
        reply.findViewById(R.id.save_draft_button).performClick();

        ForumsActivity forums = community();
        View unpublished = forums.findViewById(R.id.unpublished_posts);
        // With drafts stored, the Community screen shows the unpublished-posts entry.
        assertEquals(View.VISIBLE, unpublished.getVisibility());
        unpublished.performClick();
        DraftsActivity drafts = (DraftsActivity) AppTestSupport.show(AppTestSupport.nextStartedActivity(forums));
        // The drafts screen first lists topic drafts, and row 0 is the Rowing draft.
        assertEquals("Rowing", ((TextView) row(drafts, 0).findViewById(R.id.item_subtitle)).getText().toString());
        click(drafts, 0);
        Intent topicDraft = AppTestSupport.nextStartedActivity(drafts);
        assertEquals(PostNewActivity.class.getName(), topicDraft.getComponent().getClassName());
        assertEquals("Intervals?", topicDraft.getStringExtra("PostMessage"));
        // The reopened draft keeps the link of its forum, General Fitness.
        assertEquals("http://www.site.example/forums/services/general-fitness", topicDraft.getStringExtra("ForumLink"));
        PostNewActivity reopened = (PostNewActivity) AppTestSupport.show(topicDraft);
        assertEquals("Rowing", ((EditText) reopened.findViewById(R.id.post_topic)).getText().toString());

        // The selector switches the list to reply drafts.
        drafts.findViewById(R.id.drafts_topics_replies_selector).performClick();
        click(drafts, 0);
        Intent replyDraft = AppTestSupport.nextStartedActivity(drafts);
        assertEquals(PostNewReplyActivity.class.getName(), replyDraft.getComponent().getClassName());
        assertEquals("runner-joe", replyDraft.getStringExtra("post_creator"));
        assertTrue(replyDraft.getStringExtra("ForumLink").matches("http://www.fitness-app.example/forums/services/general-fitness/topic/\\d+"));

        // In edit mode a row tap asks for confirmation, and the positive button deletes that reply
        // draft.
        drafts.findViewById(R.id.edit_button).performClick();
        click(drafts, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // no_items becomes visible once the reply list is empty.
        AppTestSupport.waitFor(() -> drafts.findViewById(R.id.no_items).getVisibility() == View.VISIBLE ? true : null);
        // Only the topic draft remains.
        assertEquals(1, BaseApplication.getInstance().getSbdDatabase().getDrafts(-1).size());
    }

    // ---- the app's way in and between the screens

    private ForumsActivity community() {
        // Names and activity classes are parallel arrays, so the class at Community's index in the
        // names is the one started.
        String[] names = app.getResources().getStringArray(R.array.navigation_names);
        String[] classes = app.getResources().getStringArray(R.array.navigation_activity_class);
        Intent nav = new Intent().setClassName(app, classes[Arrays.asList(names).indexOf("Community")]);
        return (ForumsActivity) AppTestSupport.show(nav);
    }

    private PostsActivity forum(String title) {
        ForumsActivity forums = community();
        // The forum row is found by its title among at least three forums; the intent its click
        // starts is then shown as PostsActivity.
        click(forums, titles(listed(forums, 3)).indexOf(title));
        return (PostsActivity) AppTestSupport.show(AppTestSupport.nextStartedActivity(forums));
    }

    private PostDescriptionActivity topic(PostsActivity topics, String title) {
        // The topic row is found by title once at least one row is listed; a title not on the
        // first page gives index -1.
        click(topics, titles(listed(topics, 1)).indexOf(title));
        return (PostDescriptionActivity) AppTestSupport.show(AppTestSupport.nextStartedActivity(topics));
    }

    /**
     * Returns the adapter once it holds at least atLeast rows; while it is missing or shorter the
     * lambda yields null and waitFor keeps polling.
     */
    private static ListAdapter listed(final ListActivity screen, final int atLeast) {
        return AppTestSupport.waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() >= atLeast
                ? screen.getListAdapter() : null);
    }

    private static List<String> titles(ListAdapter rows) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object e = rows.getItem(i);
            // Rows are forum entries or topic entries; any other item type fails the cast.
            titles.add(e instanceof SbdFeedParserHandlerForums.Entry ? ((SbdFeedParserHandlerForums.Entry) e).getTitle()
                    : ((SbdFeedParserHandlerPosts.Entry) e).getTitle());
        }
        return titles;
    }

    private static void click(ListActivity screen, int position) {
        // Clicks the row with a null view and the position as the id, which runs the screen's list
        // click handling.
        screen.getListView().performItemClick(null, position, position);
    }

    private static View row(ListActivity screen, int position) {
        // Builds a new row view for position so its text can be read without a laid-out list.
        return screen.getListAdapter().getView(position, null, screen.getListView());
    }

    private static WebView web(PostDescriptionActivity thread) {
        // The WebView is the first child of the container view.
        return (WebView) ((ViewGroup) thread.findViewById(R.id.WebViewContainer)).getChildAt(0);
    }

    /** The thread page shown, once it holds the text. */
    private static String page(final PostDescriptionActivity thread, final String text) {
        return AppTestSupport.waitFor(() -> {
            // Only the latest loadDataWithBaseURL counts, so an earlier load without the text
            // keeps the wait going.
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web(thread)).getLastLoadDataWithBaseURL();
            return loaded != null && loaded.data.contains(text) ? loaded.data : null;
        });
    }

    private static String message(Dialog dialog) {
        // The dialog must exist and be showing, and the cast fails for a dialog that is not an
        // AlertDialog.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** Posts to the forum server as another member (id 7) would; returns the new message's id. */
    private static String post(String path, String form) throws Exception {
        // Posts go straight to the forum server, not through the app's screens.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.site.example/forums/services/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A path with a slash is a reply to a topic, so the creator field is
            // forums_response[creator], otherwise forums_topic[creator]; for nutrition/topic/5 the
            // body gains forums_response%5Bcreator%5D=7.
            out.write((form + "&" + URLEncoder.encode(path.contains("/") ? "forums_response[creator]" : "forums_topic[creator]", "UTF-8") + "=7").getBytes("UTF-8"));
        }
        // The \A delimiter makes next return the whole response body as one token.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Keeps only the digits of the "id" field: a body with "id":"42" in it yields 42.
        return body.replaceAll(".*\"id\":\"(\\d+)\".*\\s*", "$1");
    }
}
