/*
 * Round-trips drafts through SbdDatabase as plain maps: a topic draft is inserted, changed in the
 * same map and updated, then a reply draft is inserted, and all are read back, filtered by type,
 * and one is deleted. The id check shows insertDraft puts the new row id back into the map, which
 * updateDraft then uses. getDrafts(-1) returns both types and getDrafts(1) only replies, with the
 * later-created reply listed first.
 */
package com.eh.jm.forums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The drafts store, as the editors save drafts and the drafts screen reads them back. */
@RunWith(RobolectricTestRunner.class)
public class SbdDatabaseTest {

    @Test
    public void savesUpdatesListsAndDeletesDrafts() {
        SbdDatabase db = new SbdDatabase(RuntimeEnvironment.getApplication());
        Map<String, Object> topic = new HashMap<String, Object>();
        topic.put("type", 0);
        topic.put("topicName", "Legs");
        topic.put("body", "first");
        topic.put("folderIdIndex", 1);
        topic.put("dateCreated", 1000L);
        db.insertDraft(topic);
        // a second save of the same map (the editor's) updates the stored draft
        topic.put("body", "second");
        db.updateDraft(topic);
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("type", 1);
        reply.put("parentId", "5");
        reply.put("dateCreated", 2000L);
        db.insertDraft(reply);

        List<Map<String, Object>> all = db.getDrafts(-1);
        assertEquals(2, all.size());
        assertEquals("5", all.get(0).get("parentId"));
        Map<String, Object> saved = all.get(1);
        assertEquals(topic.get("id"), (Long) saved.get("id"));
        assertEquals(0, ((Integer) saved.get("type")).intValue());
        assertEquals(1, ((Integer) saved.get("folderIdIndex")).intValue());
        assertEquals(1000L, ((Long) saved.get("dateCreated")).longValue());
        assertEquals("second", saved.get("body"));
        assertEquals(1, db.getDrafts(1).size());

        db.deleteDraft((Long) saved.get("id"));
        assertEquals(1, db.getDrafts(-1).size());
    }
}
