// Stand-in for the Brightcove player SDK's Video: a catalog video, its reference id and media URL.
package com.brightcove.player.model;

public class Video {
    private final String referenceId;
    private final String url;

    public Video(String referenceId, String url) {
        this.referenceId = referenceId;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Video{" + referenceId + ", " + url + "}";
    }
}
