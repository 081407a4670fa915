// Stand-in for the Brightcove player SDK's Video: a catalog video, known here by its reference id.
package com.brightcove.player.model;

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
