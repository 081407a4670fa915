package com.eh.jm.exercises;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.exercises.video.BrightcoveVideoManager;
import com.eh.jm.exercises.video.GingerbreadVideoManager;
import com.eh.jm.exercises.video.HoneycombVideoManager;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;

/**
 * This activity is responsible for playing the video associated with an
 * exercise.<br/>
 * This activity expects an exercise id to passed as part of the launching
 * intent.
 */
public class ExerciseVideoActivity extends JMActivity {
	public static final String TAG = ExerciseVideoActivity.class.getName();
	/**
	 * This key carries an int extra. A missing extra reads as 0, and loadVideo() treats 0 as
	 * having no exercise.
	 */
	public final static String S_EXERCISE_ID_KEY = TAG + ".sExerciseId";
	private static final String VIDEO_MANAGER_KEY = TAG + ".VIDEO_MANAGER_KEY";
	private static final Logger LOG = Logger.getLogger(TAG);

	private BrightcoveVideoView player;
	private MediaController controller;

	private BrightcoveVideoManager videoManager;
	private String brightCoveApiKey;
	private String videoUrlPart;

	private int sExerciseId;
	private boolean hasFocus;
	private boolean onResumeCalled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_video_player);
		System.gc();

		init();
		initUI();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		LOG.d("onWindowFocusChanged(): hasFocus - " + hasFocus);

		this.hasFocus = hasFocus;

		// Playback deferred by onResume() starts on the next focus change, whether focus was
		// gained or lost, and only once.
		if(onResumeCalled) {
			LOG.d("onWindowFocusChanged(): resumePlayingVideo, hasFocus - " + hasFocus);
	
			onResumeCalled = false;
			resumePlayingVideo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LOG.d("onResume()");

		showActionBar(false);

		// hasFocus holds the last focus event, so it is false on the first resume and playback
		// waits for focus.
		if (hasFocus) {
			LOG.d("onResume(): hasFocus == true, load or play video");
			resumePlayingVideo();
		} else {
			onResumeCalled = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		LOG.d("onPause()");

		showActionBar(true);
		videoManager.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(VIDEO_MANAGER_KEY, videoManager);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		videoManager = (BrightcoveVideoManager) savedInstanceState.getParcelable(VIDEO_MANAGER_KEY);
		// This runs after onCreate(), so the restored manager replaces the one built in initUI().
		// It must be bound to the new player view.
		videoManager.init(player);
	}

	@Override
	protected void onDestroy() {
		// The playlist is cleared before super.onDestroy(), while the view still exists.
		player.clear();
		super.onDestroy();
	}

	/**
	 * Retrieve the Brightcove API keys from the AppProperties and retrieve the
	 * exercise id from the intent passed to the activity.
	 */
	private void init() {
		AppManager app = (AppManager) getApplication();
		AppProperties props = app.getAppProperties();
		brightCoveApiKey = props.getEnvProperty("brightcove.apicode");
		videoUrlPart = props.getEnvProperty("exercise.brightcove_exercise_prefix");

		Intent intent = getIntent();
		if (intent != null)
			sExerciseId = intent.getIntExtra(S_EXERCISE_ID_KEY, 0);
	}

	/**
	 * Initialises the UI to play a video. The manager that handles the video
	 * playback is dependent upon the Android version this activity is running
	 * on.
	 */
	private void initUI() {
		player = (BrightcoveVideoView) findViewById(R.id.exerciseVideoPlayer);
		controller = new MediaController(this);

		player.setMediaController(controller);

		// When the video finishes, playback stops and the activity closes.
		player.getEventEmitter().on("completed", new EventListener() {

			@Override
			public void processEvent(Event event) {
				player.stopPlayback();
				finish();
			}

		});

		// Devices at API 11 and above use the Honeycomb manager, and older ones use the
		// Gingerbread manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			videoManager = new HoneycombVideoManager(player);
		} else {
			videoManager = new GingerbreadVideoManager(player);
		}
	}

	private void resumePlayingVideo() {
		// An empty playlist means nothing has been fetched yet. Otherwise the loaded video resumes
		// without a second lookup.
		if (player.getList().isEmpty()) {
			loadVideo();
		} else {
			videoManager.play();
		}
	}

	/**
	 * If a network connection is present, a search is performed for the
	 * Brightcove exercise video id. If no network connection is present, an
	 * alert dialog is displayed and the activity is finished. If no exercise id
	 * was passed in the initiating intent or no exercise video was found, a
	 * toast is shown and the activity is finished.
	 */
	private void loadVideo() {
		if (sExerciseId == 0) {
			showVideoErrorToast();
			finish();
		} else if (!NetworkUtils.hasNetworkConnection(this)) {
			// Both confirming and cancelling the dialog close the activity.
			JMAlertDialog.showNoConnectionAlertDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		} else {
			Catalog catalog = new Catalog(brightCoveApiKey);

			// The reference id is the prefix followed by the exercise id. For example, prefix
			// "ex_" and id 42 give "ex_42".
			catalog.findVideoByReferenceID(videoUrlPart + sExerciseId, new VideoListener() {

				@Override
				public void onError(String errorResponse) {
					showVideoErrorToast();
					finish();
				}

				@Override
				public void onVideo(Video video) {
					// Clearing first leaves this video as the only playlist entry, which
					// resumePlayingVideo() relies on.
					player.clear();
					player.add(video);
					videoManager.play();
				}
			});
		}
	}

	private void showVideoErrorToast() {
		Toast.makeText(this, "Unable to display video", Toast.LENGTH_SHORT).show();
	}
}
