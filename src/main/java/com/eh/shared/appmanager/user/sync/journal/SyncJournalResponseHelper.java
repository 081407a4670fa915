/*
 * Sync reply with an extra journals list, which the task fills after writing the reply to the
 * database.
 */
package com.eh.shared.appmanager.user.sync.journal;

import com.eh.shared.appmanager.journal.model.Journal;

import java.util.List;

public class SyncJournalResponseHelper extends SyncJournalResponse {
    public List<Journal> journals;
}
