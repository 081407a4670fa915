/*
 * Gson shape of the sync service reply: the inherited base response fields plus the syncDto
 * payload that JournalSyncHelper maps back into local records.
 */
package com.eh.shared.appmanager.user.sync.journal;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.user.sync.journal.dto.SyncDto;
import com.google.gson.annotations.SerializedName;

public class SyncJournalResponse extends BaseServiceResponse {
    @SerializedName("syncDto")
    public SyncDto syncDto;
}
