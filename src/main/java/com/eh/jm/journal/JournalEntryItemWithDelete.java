/*
 * A list row showing a name and calorie count, with a delete button that slides in from the right
 * on long press and slides out on a click or a hideDeleteView call. The click and long-click
 * setters wrap the listeners they are given. A click is passed on only while the delete button is
 * gone and otherwise closes it; a long press toggles the button and then calls the given listener.
 * isDeleteViewShown tracks the requested state, while the button's visibility changes only when an
 * animation starts or ends.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eh.jm.R;

public class JournalEntryItemWithDelete extends LinearLayout {
	
	private OnClickListener onClickListener; 
	private OnLongClickListener onLongClickListener;
	
	private TextView nameView;
	private TextView caloriesView;
	/**
	 * Public so the adapter can tag it and attach its delete listener.
	 */
	public  View 	 deleteView;
	private View entryCaloriesContainer;
	
	/**
	 * Set at the start of each show or hide, before any animation runs, so a repeated call during
	 * an animation is ignored.
	 */
	private boolean isDeleteViewShown;

	private Animation hideAnimation;
	private Animation showAnimation;
	/**
	 * Width of the delete button in pixels, used as the slide distance.
	 */
	private int deleteViewWidht;
	
	private static final long ANIMATION_DURATION = 300;
	
	public JournalEntryItemWithDelete(Context context) {
		super(context);
		init();
	}

	public JournalEntryItemWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public JournalEntryItemWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflates the row layout into this view, so the child lookups below depend on its ids.
		inflate(getContext(), R.layout.journal_entry_item_with_delete, this);
		deleteViewWidht = getContext().getResources().
				getDimensionPixelSize(R.dimen.journal_entry_item_delete_btn_width);
		
		nameView = (TextView) findViewById(R.id.entry_name);
		caloriesView = (TextView) findViewById(R.id.entry_calories);
		deleteView = findViewById(R.id.entry_delete_btn);
		entryCaloriesContainer = findViewById(R.id.entry_calories_container);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Visibility decides here: during a hide animation the button is still visible, so
				// a click then does not reach the entry listener.
				if (deleteView.getVisibility() == View.GONE) {
					if (JournalEntryItemWithDelete.this.onClickListener != null) {
						JournalEntryItemWithDelete.this.onClickListener.onClick(v);
					}
				} else {
					hideDeleteView(true);
				}
			}
		});
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		onLongClickListener = l;
		super.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The toggle runs before the wrapped listener, so the adapter closes other rows
				// after this one has changed; with no listener the long press still counts as
				// handled.
				toggleDeleteView();
				return onLongClickListener != null ?
							onLongClickListener.onLongClick(v) : true;
			}
		});
	}
	
	public void updateView(String name, int calories) {
		nameView.setText(name);
		caloriesView.setText(Integer.toString(calories));
	}
	
	public void toggleDeleteView() {
		// During a hide animation the button is still visible, so a long press then calls
		// hideDeleteView, which returns at once.
		if (deleteView.getVisibility() == View.VISIBLE) {
			hideDeleteView(true);
		} else {
			showDeleteView(true);
		}
	}

	public void showDeleteView(boolean animation) {
		if (isDeleteViewShown) {
			return;
		}
		
		isDeleteViewShown = true;
		// Without animation the change is immediate, and any translation left over from an earlier
		// animation is cleared.
		if (!animation) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.clearAnimation();
			entryCaloriesContainer.clearAnimation();
		} else {
			if (showAnimation == null) {
				// Built once and reused for every later show.
				showAnimation = createShowAnimation(deleteViewWidht);
			}
			
			entryCaloriesContainer.startAnimation(showAnimation);
			deleteView.startAnimation(showAnimation);
		}
	}
	
	public void hideDeleteView(boolean animation) {
		if (!isDeleteViewShown) {
			return;
		}
		
		isDeleteViewShown = false;
		
		if (!animation) {
			deleteView.setVisibility(View.GONE);
			deleteView.clearAnimation();
			entryCaloriesContainer.clearAnimation();
		} else {
			if (hideAnimation == null) {
				hideAnimation = createHideAnimation(deleteViewWidht);
			}
			
			entryCaloriesContainer.startAnimation(hideAnimation);
			deleteView.startAnimation(hideAnimation);
		}
	}
	
	private Animation createShowAnimation(int deltaX) {
		// Moves from deltaX pixels right back to 0; e.g. a 120 px button makes the calories and
		// the button slide 120 px left into place.
		TranslateAnimation anim = new TranslateAnimation(deltaX, 0, 0, 0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				deleteView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				deleteView.clearAnimation();
				entryCaloriesContainer.clearAnimation();
			}
		});
		
		anim.setDuration(ANIMATION_DURATION);
		// Fill-after holds the end position until onAnimationEnd clears the animation.
		anim.setFillAfter(true);
		
		return anim;
	}
	
	private Animation createHideAnimation(int deltaX) {
		TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, 0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The button goes GONE only after the slide ends, so it stays visible while moving
				// out.
				deleteView.setVisibility(View.GONE);
				deleteView.clearAnimation();
				entryCaloriesContainer.clearAnimation();
			}
		});
		
		anim.setDuration(ANIMATION_DURATION);
		anim.setFillAfter(true);
		
		return anim;
	}
}
