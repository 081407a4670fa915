/*
 * Draws a horizontal progress bar. The part from the left edge to value's share of totalValue is
 * filled green, or red once value exceeds totalValue, and the rest is gray; displayProgressValues
 * stores both numbers and requests a redraw.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eh.jm.R;

public class JournalNutritionalViewBar extends View {
    private Paint grayPaint;
    private Paint greenPaint;
    private Paint redPaint;

    // values
    private float value = -1;
    /**
     * Both start at -1, and onDraw draws nothing while value is negative, so the bar stays blank
     * until displayProgressValues is called.
     */
    private float totalValue = -1;

    public JournalNutritionalViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JournalNutritionalViewBar(Context context) {
        super(context);
        init();
    }

    public JournalNutritionalViewBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The minimum height comes from a dimension resource, so the bar has a height even when
        // its layout gives none.
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.journal_nutritional_bar_size));
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(getContext().getResources().getColor(R.color.journal_main_bg_color));
        // Green and red copy the gray paint's anti-aliasing and change only the color.
        greenPaint = new Paint(grayPaint);
        greenPaint.setColor(getContext().getResources().getColor(R.color.ColorLightGreen));
        redPaint = new Paint(grayPaint);
        redPaint.setColor(getContext().getResources().getColor(R.color.ColorLightRed));
    }

    public void displayProgressValues(float value, float totalValue) {
        this.value = value;
        this.totalValue = totalValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (value < 0 ) {
            return;
        }

        final int w = getWidth();
        final int h = getHeight();

        final float currentTotalValue = w;

        final float currentValue;
        // A total below 0.1 is treated as no target: the filled part gets zero width and the whole
        // bar is gray.
        if (totalValue < 0.1) {
            currentValue = 0;
        } else {
            // Scales the value to pixels: width 200, value 50 and total 100 give 100, so green
            // fills 0 to 100 and gray fills 100 to 200.
            currentValue = value * w / totalValue;
        }
        canvas.drawRect(currentValue, 0, currentTotalValue, h, grayPaint);

        // Going over the total turns the filled part red; a value equal to the total stays green.
        final Paint valuePaint = value > totalValue ? redPaint : greenPaint;
        canvas.drawRect(0, 0, currentValue, h, valuePaint);

    }

}
