/*
 * Drives the three forum fetch tasks in the order the screens chain them, against the backend that
 * AppTestSupport starts. The forums feed yields a forum whose posts link feeds the topics task,
 * and a topic's description link, with a page query, feeds the thread task. Each task reports
 * through its Listener into an AtomicReference, and await polls that reference until a response is
 * stored, so the asynchronous execute calls can be checked one after another.
 */
package com.eh.jm.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eh.jm.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The forum feeds the stand-in serves, read by the fetch tasks into the entries the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ForumFeedsTest {

    @Test
    public void readsForumsTopicsWithFoldersAndThreadEntries() {
        // The backend has to be running before any execute, because every task here fetches an
        // http feed.
        AppTestSupport.startBackend();
        // The reference stays null until the listener's setResponse runs, which is what await
        // waits on.
        final AtomicReference<FetchForumsListTask.Response> forums = new AtomicReference<FetchForumsListTask.Response>();
        new FetchForumsListTask(new FetchForumsListTask.Listener() {
            public void setResponse(FetchForumsListTask.Response r) { forums.set(r); }
        }).execute("http://www.fitness-forums.example/forums/rss?productId=5");
        // await returns only after setResponse has stored the response, so listItems is read from
        // a parsed feed.
        SbdFeedParserHandlerForums.Entry forum = await(forums).listItems[0];
        assertEquals("General Fitness", forum.getTitle());
        assertEquals("http://www.fitness-forums.example/forums/general-fitness/rss", forum.getForumPostsLink());
        assertEquals(3, forums.get().listItems.length);

        final AtomicReference<FetchPostsListTask.Response> topics = new AtomicReference<FetchPostsListTask.Response>();
        new FetchPostsListTask(new FetchPostsListTask.Listener() {
            public void setResponse(FetchPostsListTask.Response r) { topics.set(r); }
        }).execute(forum.getForumPostsLink());
        FetchPostsListTask.Response page = await(topics);
        // Folder ids, names and display names are parallel comma-separated lists: folder 11 is
        // workouts shown as Workouts, and folder 12 is gear shown as Gear and Apps.
        assertEquals("11,12", page.folderids);
        assertEquals("workouts,gear", page.foldernames);
        assertEquals("Workouts,Gear and Apps", page.folderdisplaynames);
        SbdFeedParserHandlerPosts.Entry topic = null;
        // The topic is found by title, not position; if no title matches, topic stays null and the
        // assertion below throws a NullPointerException.
        for (SbdFeedParserHandlerPosts.Entry e : page.listItems) {
            if (e.getTitle().equals("How many rest days do you take?")) topic = e;
        }
        assertTrue(topic.getPubDate().endsWith("GMT"));
        assertTrue(topic.getPostDescriptionLink().matches("http://www.fitness-forums.example/forums/general-fitness/topic/\\d+"));

        final AtomicReference<FetchPostDescriptionTask.Response> thread = new AtomicReference<FetchPostDescriptionTask.Response>();
        new FetchPostDescriptionTask(new FetchPostDescriptionTask.Listener() {
            public void setResponse(FetchPostDescriptionTask.Response r) { thread.set(r); }
        }).execute(topic.getPostDescriptionLink() + "?page=1");
        SbdFeedParserHandlerPostDescription.Entry[] posts = await(thread).listItems;
        assertEquals("Coach Amy", posts[0].getAuthor());
        assertEquals("coach-amy", posts[0].getCreator());
        assertEquals("I rest twice a week. What works for you?", posts[0].getDescription());
        assertEquals(topic.getPostDescriptionLink(), posts[0].getLink());
        assertEquals("runner-joe", posts[1].getCreator());
        // Each post in the thread carries its own message id.
        assertFalse(posts[0].getMessageId().equals(posts[1].getMessageId()));
    }

    /**
     * Returns the first non-null value of ref, that is, the response a listener stored, by handing
     * AppTestSupport.waitFor a callable that reads it.
     */
    static <T> T await(final AtomicReference<T> ref) {
        return AppTestSupport.waitFor(new Callable<T>() {
            public T call() { return ref.get(); }
        });
    }
}
