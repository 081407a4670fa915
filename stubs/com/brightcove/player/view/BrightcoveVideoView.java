// Stand-in for the Brightcove player SDK's BrightcoveVideoView: a plain black view with a playlist
// and the player's play/pause/seek state. It plays no real media: start() marks the first video
// of the list as playing and emits "didPlay"; nothing ever emits "completed".
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveVideoView extends View {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> list = new ArrayList<Video>();
    private boolean playing;
    private int position;

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** No media, so no controls to show. */
    public void setMediaController(MediaController controller) {
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public List<Video> getList() {
        return list;
    }

    public void add(Video video) {
        list.add(video);
    }

    public void clear() {
        stopPlayback();
        list.clear();
    }

    public void start() {
        if (!list.isEmpty()) {
            playing = true;
            eventEmitter.emit("didPlay");
        }
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    public void seekTo(int msec) {
        position = msec;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }
}
