/*
 * A compound view that inflates a promotion layout with a title, a subtitle, a play-audio button
 * and a get-coached button whose click handler the host supplies. init runs in every constructor
 * and must come before handleAttributes, which writes XML text into the inflated title views.
 * Tapping play disables the button and starts a fixed intro clip. The audio listener re-enables
 * the button on stop and reports each play under a label chosen by the hosting context.
 */
package com.eh.jm.upsell;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.audio.AudioPlayerFacade;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.tracking.flurry.FlurryHelper;

public class UpsellPromotionView extends RelativeLayout {
	private static final Logger LOG = Logger.getLogger(UpsellPromotionView.class);

	private TextView title;
	private TextView subtitle;
	private View playAudioBtn;
	private View getCoachedBtn;
	private AudioPlayerFacade audioFacade;

	private final AudioPlayerFacade.AudioListener listener = new AudioPlayerFacade.AudioListener() {

		@Override
		public void onStop() {
			if (playAudioBtn != null) {
				playAudioBtn.setEnabled(true);
			}
		}

		@Override
		public void onPlay() {
			String from = "Fitness-Plan";
			// A FitnessPlannerActivity host reports Fitness-Plan, and any other host reports
			// Meal-Plan.
			if (getContext() instanceof FitnessPlannerActivity) {
				from = "Fitness-Plan";
			} else {
				from = "Meal-Plan";
			}
			FlurryHelper.UpsellEventTracker.trackUpsellAudioClick(from);
			if (playAudioBtn != null) {
				playAudioBtn.setEnabled(false);
			}
		}

		@Override
		public void onPause() {
		}
	};

	public UpsellPromotionView(Context context) {
		super(context);
		init();
	}

	public UpsellPromotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		handleAttributes(attrs);
	}

	public UpsellPromotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		handleAttributes(attrs);
	}
	
	public void setOnUpsellClickListener(View.OnClickListener onClickListener) {
		getCoachedBtn.setOnClickListener(onClickListener);
	}

	/**
	 * true starts the intro clip, and false stops whatever is playing.
	 */
	public void playAudio(boolean playAudio) {
		if(playAudio) {
			LOG.d("onPlayAudioClick(): play");

			audioFacade.playAudio(getContext(), R.raw.intro);

		} else {
			audioFacade.stopAudio();
		}
	}
	
	
	private void init() {
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		View.inflate(getContext(), R.layout.upsell_promotion_view, this);
		title = (TextView) findViewById(R.id.title);
		subtitle = (TextView) findViewById(R.id.subtitle);
		playAudioBtn = findViewById(R.id.play_btn);
		getCoachedBtn = findViewById(R.id.get_coached_btn);
		playAudioBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playAudioBtn.setEnabled(false);
				LOG.d("playSoundBtn.onClick()");
				playAudio(true);
			}
		});

		audioFacade = new AudioPlayerFacade(listener);
	}

	private void handleAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UpsellPromotionViewSubtitle);
		// Index 0 is read as the title and 1 as the subtitle. Missing or empty values keep the
		// layout's text, and recycle releases the array.
		String titleValue = typedArray.getString(0);
		if(!TextUtils.isEmpty(titleValue)) {
			title.setText(titleValue);
		}
		String subtitleValue = typedArray.getString(1);
		if(!TextUtils.isEmpty(subtitleValue)) {
			subtitle.setText(subtitleValue);
		}
		typedArray.recycle();
	}


}
