/*
 * Plays one audio resource at a time through a single MediaPlayer and reports playback to an
 * optional AudioListener. playAudio tears down any earlier player, creates a new one and installs
 * callbacks that start it on prepare and release it on completion; stopAudio releases it early.
 * mPlayer is shared by these methods and callbacks, and null means no player is held.
 */
package com.eh.jm.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.eh.android.utils.logger.Logger;

public class AudioPlayerFacade {
	private static final Logger LOG = Logger.getLogger(AudioPlayerFacade.class);
	private MediaPlayer mPlayer;
	private AudioListener listener;
	
	public static final int LEVEL_PLAY = 0;
	public static final int LEVEL_PAUSE = 1;
	
	public AudioPlayerFacade(AudioListener l) {
		LOG.d("AudioPlayerFacade.new()");
		listener = l;
	}
	
	public void playAudio(Context context, int resId) {
		LOG.d("AudioPlayerFacade.playAudio()");
		// Releasing the previous player first keeps at most one player alive, so a second call
		// restarts with the new resource.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}	
		mPlayer = MediaPlayer.create(context, resId);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LOG.d("AudioPlayerFacade.listener.onPrepared()");
				mPlayer.start();
				if (listener != null) {
					LOG.d("AudioPlayerFacade.listener.onPrepared()");
					listener.onPlay();
				} else {
					LOG.d("AudioPlayerFacade.listener.onPrepared(): listener is NULL");
				}
			}
		});
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LOG.d("AudioPlayerFacade.listener.onCompletion()");
				// Nulling the field after natural completion makes isPlaying report false and lets
				// stopAudio skip the release.
				mp.release();
				mPlayer = null;
				if (listener != null) {
					listener.onStop();
				} else {
					LOG.d("AudioPlayerFacade.listener.onCompletion(): listener is NULL");
				}
			}
		});
	}
	
	public void stopAudio() {
		LOG.d("AudioPlayerFacade.stopAudio(): mPlayer - " + mPlayer);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		// onStop is reported even when no player was held.
		if (listener != null) {
			listener.onStop();
		} else {
			LOG.d("AudioPlayerFacade.stopAudio(): listener is NULL");
		}
	}
	
	public boolean isPlaying() {
		LOG.d("AudioPlayerFacade.isPlaying(): mPlayer - " + mPlayer);
		// A missing player counts as not playing.
		return (mPlayer == null) ? false : mPlayer.isPlaying();
	}
	
	public interface AudioListener {
		void onPlay();
		void onPause();
		void onStop();
	}
}
