/*
 * pause records the position and playing state, then stops playback outright, so play always seeks
 * back and starts the video. A one-time didPlay listener then seeks again and pauses if the saved
 * state was paused, which leaves the video on its saved frame.
 */
package com.eh.jm.exercises.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveVideoView;

public class GingerbreadVideoManager extends BrightcoveVideoManager {
	
	public GingerbreadVideoManager(BrightcoveVideoView videoView) {
		super(videoView);
	}

	@Override
	public void play() {
		// The listener is dropped after the first didPlay event it receives.
		videoView.getEventEmitter().once("didPlay", new EventListener() {
			
			@Override
			public void processEvent(Event event) {
				if (!isPlaying) {
					videoView.seekTo(currentPosition);
					videoView.pause();
				}
			}
		});
		videoView.seekTo(currentPosition);
		videoView.start();
	}

	@Override
	public void pause() {
		isPlaying = videoView.isPlaying();
		currentPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

	protected GingerbreadVideoManager(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GingerbreadVideoManager> CREATOR
         = new Parcelable.Creator<GingerbreadVideoManager>() {
			 
			 @Override
			 public GingerbreadVideoManager createFromParcel(Parcel in) {
			     return new GingerbreadVideoManager(in);
			 }
			     
			 @Override
			 public GingerbreadVideoManager[] newArray(int size) {
			     return new GingerbreadVideoManager[size];
			 }
			 
    };
}
