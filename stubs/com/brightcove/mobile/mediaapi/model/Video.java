// Stand-in for the Brightcove Media API SDK's Video: a video known here by its reference id.
package com.brightcove.mobile.mediaapi.model;

public class Video {
    private final String referenceId;

    public Video(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public String toString() {
        return "Video{" + referenceId + "}";
    }
}
