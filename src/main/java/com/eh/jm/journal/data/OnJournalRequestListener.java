/*
 * Callback contract through which the journal DB and sync wrappers report results to
 * JournalRequestsFacade.
 */
package com.eh.jm.journal.data;

import java.util.List;

public interface OnJournalRequestListener {

    void onDBRequestFinished(boolean status, List<?> list);

    void onSyncRequestFinished(boolean status,
                               boolean refresh, List<?> list);
}
