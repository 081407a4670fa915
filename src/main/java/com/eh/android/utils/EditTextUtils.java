package com.eh.android.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eh.android.utils.logger.Logger;

public class EditTextUtils {
    
    private static final Logger LOG = Logger.getLogger(EditTextUtils.class);
    
    /**
     * This can be used as a helper method for getting latest value of an edit text from the
     * UI.
     * 
     * @param et - edit text view
     * @return - value as string or null
     */
    public static String getStringFromEditText(EditText et) {
        // Leading and trailing whitespace is trimmed; a null view gives null.
        return et == null ? null : et.getText().toString().trim();
    }


    /**
     * This can be used as a helper method for getting latest value of an edit text from the
     * UI.
     * 
     * @param et - edit text view
     * @return - value as float or 0
     */
    public static float getFloatFromEditText(EditText et) {
        return getFloatFromEditText(et, 0f);
    }
    

    /**
     * This can be used as a helper method for getting latest value of an edit text from the
     * UI.
     * 
     * @param et - edit text view
     * @param defaultValue - a value if the field is empty or is not value as a float
     * @return - value as float or defaultValue
     */
    public static float getFloatFromEditText(EditText et, float defaultValue) {
        String valueAsString = EditTextUtils.getStringFromEditText(et);
        float value = defaultValue;
        
        // Empty or whitespace-only text returns the default without parsing; text Float cannot
        // parse is logged and also returns the default.
        if(!TextUtils.isEmpty(valueAsString)) {
            try {
               value = Float.parseFloat(valueAsString);
            } catch(Exception e) {
                LOG.e(e, "getFloatFromEditText(): string value - " + valueAsString);
            }
        }
        return value;
    }
    
    public static EditText setEditTextValueIfNotNull(View view, String value) {
        // The view must be an EditText or null; null is returned without setting anything.
        EditText et = (EditText) view;
        if (et != null) {
            et.setText(value);
        }
        return et;
    }
}
