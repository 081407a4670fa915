/*
 * Mutable holder for one Brightcove lookup: the API key, the video reference id and an optional
 * Handler for the result. Each setter returns this, so a request can be built in one chained
 * expression and passed to BrightcoveVideoAsyncRequest.execute.
 */
package com.eh.shared.appmanager.video;

import android.os.Handler;

public class BrightcoveVideoRequest {
    private String apiKey, referenceId;
    /**
     * When this stays null, the task returns the video but posts no message.
     */
    private Handler handler = null;

    public String getAPIKey() {
        return apiKey;
    }

    public BrightcoveVideoRequest setAPIKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public String getVideoReferenceId() {
        return referenceId;
    }

    public BrightcoveVideoRequest setVideoReferenceId(String videoReferenceId) {
        this.referenceId = videoReferenceId;
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    public BrightcoveVideoRequest setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }
}
