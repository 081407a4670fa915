/*
 * Restores playback on a Brightcove view that is only paused, not stopped. pause records the
 * position and playing state, and play seeks to the saved position, starting the video only if it
 * was playing before.
 */
package com.eh.jm.exercises.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brightcove.player.view.BrightcoveVideoView;

public class HoneycombVideoManager extends BrightcoveVideoManager {
	
	public HoneycombVideoManager(BrightcoveVideoView videoView) {
		super(videoView);
	}

	@Override
	public void play() {
		videoView.seekTo(currentPosition);
		if (isPlaying) {
			videoView.start();
			// Seeks a second time after start, so a video that was playing resumes at the saved
			// position.
			videoView.seekTo(currentPosition);
		}
	}

	@Override
	public void pause() {
		isPlaying = videoView.isPlaying();
		currentPosition = videoView.getCurrentPosition();
		videoView.pause();
	}
	
	protected HoneycombVideoManager(Parcel in) {
		super(in);
	}
					
	public static final Parcelable.Creator<HoneycombVideoManager> CREATOR
	         = new Parcelable.Creator<HoneycombVideoManager>() {
				 
				 @Override
				 public HoneycombVideoManager createFromParcel(Parcel in) {
				     return new HoneycombVideoManager(in);
				 }
				     
				 @Override
				 public HoneycombVideoManager[] newArray(int size) {
				     return new HoneycombVideoManager[size];
				 }
				 
	};
}
