// Stand-in for the Brightcove player SDK's Catalog (the remote video catalog). No catalog server is
// reachable and the player stand-in plays no media, so a lookup answers on the main thread with a
// Video that carries the reference id it was asked for.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

public class Catalog {

    public Catalog(String token) {
    }

    public void findVideoByReferenceID(final String referenceId, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onVideo(new Video(referenceId));
            }
        });
    }
}
