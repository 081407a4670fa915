/*
 * Weight selector built from three NumberPicker columns (whole number, tenth digit, unit) that
 * init inflates from a layout, and every constructor runs init. Callers first install the column
 * strings with setDisplayedValues or setDefaultDisplayedValues. Those arrays are kept in fields
 * because each picker's value is treated as an index into them. setWeight turns a double into an
 * index for each column, and one shared listener turns any later column change back into numbers
 * by reading all three columns. Both paths report to the single OnWeightChangeListener, if one is
 * set.
 */
package com.eh.android.utils.uicomponents.pickers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eh.android.utils.R;
import com.eh.android.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * @description Weight picker, allows to select weight value like "86.2 lbs"
 */
public class WeightPicker extends LinearLayout {
	
	/**
	 * Formats a weight with one decimal and a unit, e.g. 86.2 and "lbs" give "86.2 lbs"; the
	 * integer pattern gives "86 lbs" for 86.
	 */
	public static final String CURRENT_WEIGHT_TEXT_PATTERN = "%.1f %s";
	public static final String CURRENT_WEIGHT_INTEGER_TEXT_PATTERN = "%d %s";
	
	/**
	 * Default weight unit
	 */
	public static final String DEFAULT_UNIT = "lbs";
	
	/**
	 * Inclusive bounds of the strings built by generateWeightIntegerValues: 100 to 1000 gives 901
	 * entries.
	 */
	public static final int MAX_WEIGHT = 1000;
	public static final int MIN_WEIGHT = 100;

	/**
	 * Logger
	 */
    private static final Logger LOG = Logger.getLogger(WeightPicker.class);
		
	/**
	 * Weight integer part
	 */
	private NumberPicker integerPartPicker;
	
	/**
	 * Weight fractional part
	 */
	private NumberPicker fractionPartPicker;
	
	/**
	 * Weight units part
	 */
	private NumberPicker unitsPartPicker;
	
	/**
	 * Listener for weight changing
	 */
	private OnWeightChangeListener weightChangeListener;
	 
	/**
	 * Integer values 
	 */
	private String[] intValues;
	
	/**
	 * Fraction values 
	 */
	private String[] fractValues;
	
	/**
	 * Available units 
	 */
	private String[] unitsValues;
	
    /**
     * {@inheritDoc}
     */
	public WeightPicker(Context context) {
		super(context);
		// Every constructor ends with init, so the three picker fields are set before any other
		// method of this view can touch them.
		init(context);
	}
	
    /**
     * {@inheritDoc}
     */
	public WeightPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    /**
     * {@inheritDoc}
     */
	public WeightPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Applies the same color to all three columns; the pickers must already have been found by
	 * init.
	 */
	public void setTextColor(int color) {
		integerPartPicker.setTextColor(color);
		fractionPartPicker.setTextColor(color);
		unitsPartPicker.setTextColor(color);
	}
    
	/**
	 * Set listener for weight change event
	 * @param changeListener listener for weight change event
	 */
	public void setOnWeightChangeListener(OnWeightChangeListener changeListener) {
		weightChangeListener = changeListener;
	}
	
	/**
	 * Set default values to display
	 */
	public void setDefaultDisplayedValues() {
		// Uses the generated arrays: 100 to 1000, 0 to 9 and the single default unit, with wheel
		// wrapping off.
		setDisplayedValues(generateWeightIntegerValues(), generateWeightFractionValues(), generateUnitValues(), false);
	}
	
	/**
	 * Set values to display
	 * @param integerValues values for integer part
	 * @param fractionalValues values for fractional part
	 * @param unitsValues values for units part
	 */
	public void setDisplayedValues(String[] integerValues, String[] fractionalValues, String[] unitsValues) {
		setDisplayedValues(integerValues, fractionalValues, unitsValues, false);
	}
	
	/**
	 * Set values to display
	 * @param integerValues values for integer part
	 * @param fractionalValues values for fractional part
	 * @param unitsValues values for units part
	 */
	public void setDisplayedValues(String[] integerValues, String[] fractionalValues, String[] unitsValues, boolean wrapSelectorWheel) {
		// The arrays are stored here, not only handed to the pickers, because setWeight and the
		// change listener map between picker values and these strings; they must be set before
		// either runs.
		intValues = integerValues;
		fractValues = fractionalValues;
		
		this.unitsValues = unitsValues;
		
		integerPartPicker.setDisplayedValues(intValues);
		fractionPartPicker.setDisplayedValues(fractValues);
		unitsPartPicker.setDisplayedValues(unitsValues);
		
		integerPartPicker.setWrapSelectorWheel(wrapSelectorWheel);
		fractionPartPicker.setWrapSelectorWheel(wrapSelectorWheel);
		unitsPartPicker.setWrapSelectorWheel(wrapSelectorWheel);	
	}
	
	/**
	 * Set current value
	 * @param currentWeight current weight
	 * @param currentUnit current units
	 */
	public void setWeight(double currentWeight, String currentUnit) {
		LOG.d("setWeight(): %.1f %s", currentWeight, currentUnit);
		// The cast truncates toward zero, so 86.27 gives 86 and a remainder of about 0.27; the
		// remainder is then formatted to one decimal, giving "0.3".
		int integerWeightPart = (int)currentWeight;
		double fractionalWeightPart = currentWeight - (int)currentWeight;

		String intPart = Integer.toString(integerWeightPart);
		String fractPart = String.format("%.1f", fractionalWeightPart);

		int intIndex = (Arrays.asList(intValues)).indexOf(intPart);
		int unitsIndex = (Arrays.asList(unitsValues)).indexOf(currentUnit);
		// substring(1) drops the leading digit, so "0.3" becomes ".3" before it is looked up in
		// fractValues; indexOf returns -1 when no entry is equal.
		int fractIndex = (Arrays.asList(fractValues)).indexOf(fractPart.substring(1));

		// no matching fraction value, fall back to the first one
		if (fractIndex < 0) {
			fractIndex = 0; // default value
		}
		
		// Indices are passed, not weights, because each picker's value selects an entry in its
		// displayed array.
		integerPartPicker.setValue(intIndex);
		fractionPartPicker.setValue(fractIndex);
		unitsPartPicker.setValue(unitsIndex);
		
		// The listener receives the caller's own numbers, not values read back from the pickers,
		// so the fraction is reported as given even when the fallback index 0 was selected.
		if (weightChangeListener != null) {
			weightChangeListener.onWeightChange(integerWeightPart, fractionalWeightPart, currentUnit);
		}
	}
	
	private void init(Context context) {
		LOG.d("init()");
		
		// Inflates the three-column layout into this LinearLayout; the findViewById calls below
		// depend on its ids.
		inflate(context, R.layout.weight_picker, this);
		
		integerPartPicker = (NumberPicker) findViewById(R.id.integer_part);
		fractionPartPicker = (NumberPicker) findViewById(R.id.fractional_part);
		unitsPartPicker = (NumberPicker) findViewById(R.id.units);
		
		// One listener serves all three pickers and ignores which one changed and its old and new
		// values; it rebuilds the whole weight from the current value of every column.
		NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {

            /**
             * {@inheritDoc}
             */
			@Override
			public void onValueChange(NumberPicker picker,
					int oldVal, int newVal) {

				String integer = intValues[integerPartPicker.getValue()];
				String fraction = fractValues[fractionPartPicker.getValue()];
				String units = unitsValues[unitsPartPicker.getValue()];
				
				// Every integer string must parse as an int, or parseInt throws; an empty fraction
				// string counts as 0, and any other fraction string is parsed as a double as
				// written.
				int integerWeightPart = Integer.parseInt(integer);
				double fractionalWeightPart = TextUtils.isEmpty(fraction) ? 0 : Double.parseDouble(fraction);
				
				// When no listener is set, nothing is logged or reported.
				if (weightChangeListener != null) {
				    LOG.d("onValueChange(): %.1f %s", integerWeightPart + fractionalWeightPart, units);
					weightChangeListener.onWeightChange(integerWeightPart, fractionalWeightPart, units);
				}
			}
		};
		
		integerPartPicker.setOnValueChangedListener(onValueChangeListener);
		fractionPartPicker.setOnValueChangedListener(onValueChangeListener);
		unitsPartPicker.setOnValueChangedListener(onValueChangeListener);
	}
	
	/**
	 * Builds "100" through "1000" in ascending order, so index 0 is "100" and index 900 is "1000".
	 */
	public static String[] generateWeightIntegerValues() {
		List<String> values = new ArrayList<String>();
		for (int i = MIN_WEIGHT; i <= MAX_WEIGHT; i++) {
			values.add(Integer.toString(i));
		}
		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Ten single-digit strings "0" to "9", so each index equals its digit.
	 */
	public static String[] generateWeightFractionValues() {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i <= 9; i++) {
			values.add("" + Integer.toString(i));
		}
		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Returns a one-entry array holding DEFAULT_UNIT.
	 */
	public static String[] generateUnitValues() {
		List<String> values = new ArrayList<String>();
		values.add(DEFAULT_UNIT);
		return values.toArray(new String[values.size()]);
	}

	/************** inner classes section **************/

	public interface OnWeightChangeListener {
		/**
		 * Called from setWeight and from every picker change, with the whole part, the fractional
		 * part and the unit string passed separately.
		 */
		void onWeightChange(int integerWeightPart, double fractionalWeightPart, String units);
	}
}
