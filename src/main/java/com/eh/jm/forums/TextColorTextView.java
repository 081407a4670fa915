package com.eh.jm.forums;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView of the forum screens whose font, colour and size come from the settings, through
 * SbdActivityHelper.setTextViewStyledText.
 */
public class TextColorTextView extends TextView {

	public TextColorTextView(Context context) {
		super(context);
	}

	public TextColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
