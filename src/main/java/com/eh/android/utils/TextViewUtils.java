/*
 * Puts text into a view cast to TextView, doing nothing for a null view, and returns that view or
 * null.
 */
package com.eh.android.utils;

import android.view.View;
import android.widget.TextView;

public class TextViewUtils {
    
    public static TextView setTextViewIfNotNull(View textView, String value) {
        TextView v =  null;
        if (textView != null) {
            v = (TextView) textView;
            if (v != null) {
                v.setText(value);
            }
         }
        return v;
    }
    
    /**
     * If findViewById finds no such id, its null passes to the other overload, which returns null.
     */
    public static TextView setTextViewIfNotNull(View view, int resId, String value) {
        return view != null ? setTextViewIfNotNull(view.findViewById(resId), value) : null;
    }
}
