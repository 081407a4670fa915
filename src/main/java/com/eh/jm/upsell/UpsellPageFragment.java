/*
 * Renders one upsell page from resource ids passed in its arguments: a title, body text, an image
 * and an optional audio clip with a play button. getInstance packs the ids and the page position
 * into a Bundle. onCreate unpacks them and creates the audio player, then onViewCreated binds the
 * views and applies each id that is set. Audio stops when the page pauses or leaves view in the
 * pager. The listener disables the play button while audio plays, re-enables it on stop and
 * reports each play with the page position.
 */
package com.eh.jm.upsell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.audio.AudioPlayerFacade;
import com.eh.shared.tracking.flurry.FlurryHelper;

public class UpsellPageFragment extends Fragment {
	private static final String TITLE_STRING_ID_KEY  = "TITLE_STRING_ID_KEY";
	private static final String TEXT_STRING_ID_KEY   = "TEXT_STRING_ID_KEY";
	private static final String AUDIO_RESOURCE_ID_KEY = "AUDIO_RESOURCE_ID_KEY";
	private static final String IMAGE_RESOURCE_ID_KEY  = "IMAGE_RESOURCE_ID_KEY";
	private static final String POSITION_KEY  = "POSITION_KEY";
	/**
	 * -1 marks an absent id: updateView skips such ids, and an absent audio id hides the play
	 * button.
	 */
	private static final int DEFAULT_RESOURCE_VALUE  = -1;
	
	private AudioPlayerFacade audioFacade;
	private TextView 	     titleView;
	private TextView 	     textView;
	private ImageView     imageView;
	private View 	     audioView;
	/**
	 * Page position taken from the arguments and sent with the audio tracking event. It stays 0
	 * when there are no arguments, and becomes -1 if the key is missing from them.
	 */
	protected int position;
	
	private int titleId = DEFAULT_RESOURCE_VALUE;
	private int textId  = DEFAULT_RESOURCE_VALUE;
	private int imageId = DEFAULT_RESOURCE_VALUE;
	private int audioId = DEFAULT_RESOURCE_VALUE;
	
	private final AudioPlayerFacade.AudioListener listener = new AudioPlayerFacade.AudioListener() {
		
		@Override
		public void onStop() {
			if(audioView != null) {
				audioView.setEnabled(true);
			}
		}
		
		@Override
		public void onPlay() {
			String from = "Upsell";
			if(audioView != null) {
				audioView.setEnabled(false);
			}
			FlurryHelper.UpsellEventTracker.trackUpsellAudioClick(from, position);
		}
		
		@Override
		public void onPause() {
		}
	};
	
	/**
	 * The three named factories differ only in title, text and image, and all use the same audio
	 * clip.
	 */
	public static final UpsellPageFragment getFitnessPlanInstance(int position) {
		return getInstance(R.string.UpsellPageFitnessPlanTitle, R.string.UpsellPageFitnessPlanText, R.drawable.upsell_fitness_plan_image, R.raw.get_started, position);
	}
	
	public static final UpsellPageFragment getMealPlanInstance(int position) {
		return getInstance(R.string.UpsellPageMealPlanTitle, R.string.UpsellPageMealPlanText, R.drawable.upsell_meal_plan_image, R.raw.get_started, position);
	}
	
	public static final UpsellPageFragment getCommunityInstance(int position) {
		return getInstance(R.string.UpsellPageCommunityTitle, R.string.UpsellPageCommunityText, R.drawable.upsell_community_image, R.raw.get_started, position);
	}
	
	public static final UpsellPageFragment getInstance(int titleId, int textStringId, int imageId, int audioId, int position) {
		UpsellPageFragment fragment = new UpsellPageFragment();
		// The capacity of 5 matches the five keys stored below.
		Bundle args = new Bundle(5);
		args.putInt(TITLE_STRING_ID_KEY, titleId);
		args.putInt(TEXT_STRING_ID_KEY, textStringId);
		args.putInt(IMAGE_RESOURCE_ID_KEY, imageId);
		args.putInt(AUDIO_RESOURCE_ID_KEY, audioId);
		args.putInt(POSITION_KEY, position);
		fragment.setArguments(args);
		return fragment;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read and the player is built here, so both are ready before onViewCreated
        // uses them.
        parseArgs(getArguments());
        audioFacade = new AudioPlayerFacade(listener);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upsell_page_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateView();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// The pager adapter calls this as pages change, so a page that scrolls away stops its
    	// audio.
    	if(!isVisibleToUser && audioFacade != null) {
    		audioFacade.stopAudio();
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(audioFacade != null) {
    		audioFacade.stopAudio();
    	}
    }
    
    private void parseArgs(Bundle args) {
    	if(args != null) {
    		titleId = args.getInt(TITLE_STRING_ID_KEY, DEFAULT_RESOURCE_VALUE);
    		textId = args.getInt(TEXT_STRING_ID_KEY, DEFAULT_RESOURCE_VALUE);
    		imageId = args.getInt(IMAGE_RESOURCE_ID_KEY, DEFAULT_RESOURCE_VALUE);
    		audioId = args.getInt(AUDIO_RESOURCE_ID_KEY, DEFAULT_RESOURCE_VALUE);
    		position = args.getInt(POSITION_KEY, DEFAULT_RESOURCE_VALUE);
    	}
    }

	private void initUI(View view) {
		titleView = (TextView) view.findViewById(R.id.upsell_page_title);
		textView = (TextView) view.findViewById(R.id.upsell_page_text);
		imageView = (ImageView) view.findViewById(R.id.upsell_page_image);
		audioView = view.findViewById(R.id.upsell_page_play_btn);
		
		// With no audio id the play button is hidden, and the click handler below also ignores
		// taps.
		if(audioId == DEFAULT_RESOURCE_VALUE) {
			audioView.setVisibility(View.GONE);
		}
		
		audioView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(audioId != DEFAULT_RESOURCE_VALUE) {
	                // The button is disabled at once to block repeat taps, and only the listener's
	                // onStop turns it back on.
	                audioView.setEnabled(false);
	                if (audioFacade.isPlaying()) {
						audioFacade.stopAudio();
					} else {
						audioFacade.playAudio(getActivity(), audioId);
					}					
	            }
			}
		});		
	}    

    private void updateView() {
    	if(titleId != DEFAULT_RESOURCE_VALUE) {
    		titleView.setText(titleId);
    	}
    	if(textId != DEFAULT_RESOURCE_VALUE) {
    		textView.setText(textId);
    	}
    	if(imageId != DEFAULT_RESOURCE_VALUE) {
    		imageView.setImageResource(imageId);
    	}
    }
}
