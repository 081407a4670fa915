/*
 * Base for video controllers that keep a Brightcove view's playback position and playing state
 * across pause and play. Only those two values go into a parcel, so a restored manager has no view
 * until init is called.
 */
package com.eh.jm.exercises.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brightcove.player.view.BrightcoveVideoView;

public abstract class BrightcoveVideoManager implements Parcelable {
	
	protected BrightcoveVideoView videoView;
	protected boolean isPlaying = true;
	protected int currentPosition = 1;
	
	/**
	 * Reads in the same order that writeToParcel writes: the position, then the playing flag as 1
	 * or 0.
	 */
	protected BrightcoveVideoManager(Parcel in) {
		this.currentPosition = in.readInt();
		this.isPlaying = in.readInt() == 1;
	}
		
	public BrightcoveVideoManager(BrightcoveVideoView videoView) {
		this.videoView = videoView;
	}
	
	public void init(BrightcoveVideoView videoView) {
		this.videoView = videoView;
	}
	
	public abstract void play();
	
	public abstract void pause();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(currentPosition);
		dest.writeInt(isPlaying ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
