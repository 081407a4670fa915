/*
 * Draws a horizontally scrollable line chart of weight entries by day, with the newest day at the
 * right edge, month labels in a band along the bottom and a horizontal goal line.
 * setUserWeightHistory fills a date-sorted weight map, builds the list of displayed days and the
 * month label map, then derives the pixel scales, and onMeasure sizes the text band and recomputes
 * the same scales. Drags and flings change one shared pixel offset through setOffset, which clamps
 * it. Each onDraw reads that offset to place the month labels, rebuild the line path and draw the
 * overscroll glows. The offset is kept across recreation through SavedState.
 */
package com.eh.jm.weighttracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WeightGraph extends View {
    private static final Logger LOG = Logger.getLogger(WeightGraph.class);

    /**
     * A month counts as 30 days for both scaling and range, so one screen spans 90 days and the
     * default range reaches 180 days back.
     */
    private static final int DAYS_PER_MONTH = 30;
    private static final int MONTHS_PER_SCREEN = 3;
    private static final int MONTH_COUNT = 6;
    /**
     * Gap in days between the newest entry and today from which a copy of the newest weight is
     * added for today, here 60 days.
     */
    private static final int DAYS_DIFF_FOR_ADD_FAKE_WEIGHT = DAYS_PER_MONTH * 2;

    private int h;
    private int w;

    private Paint paintTextBackground = new Paint();

    private Paint paintGraph = new Paint();
    private Paint paintText = new Paint();

    private Path path = new Path();
    private RectF textBackgroundRect = new RectF();

    /**
     * A TreeMap keyed by Calendar keeps the entries sorted by date, and a repeated date keeps the
     * weight put last.
     */
    private final Map<Calendar, Float> weightHistory = new TreeMap<Calendar, Float>();
    /**
     * Every day of the range, newest first, so a day's index is its distance in days from the
     * right edge.
     */
    private final List<Calendar> displayedDates = new ArrayList<Calendar>();
    /**
     * Label to month length in days, kept in insertion order with the newest month first, which is
     * the order drawInterface lays the labels out leftwards.
     */
    private final Map<String, Integer> displayedMonths = new LinkedHashMap<String, Integer>();

    /**
     * xScale is pixels per day and yScale is pixels per weight unit.
     */
    private float xScale;
    private float yScale;
    private int availableH;
    private int availableW;

    private double minTextSize;
    private float goalWeight;

    public WeightGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the view draws into a software layer; the call does not exist
            // below that level.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        leftEdgeEffect = new EdgeEffectCompat(getContext());
        rightEdgeEffect = new EdgeEffectCompat(getContext());

        minTextSize = getResources().getDimensionPixelSize(R.dimen.weight_graph_text_size);

        paintGraph.setColor(getResources().getColor(R.color.ColorLightGreen));
        paintGraph.setStyle(Paint.Style.STROKE);
        paintGraph.setAntiAlias(true);
        paintGraph.setDither(true);
        paintGraph.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.weight_graph_stroke_size));

        paintText.setAntiAlias(true);

        paintTextBackground.setAntiAlias(true);
        paintTextBackground.setColor(getResources().getColor(R.color.weight_bottom_months_bg_color));

        flingHandler = new FlingHandler(this);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so dragging right raises the
                // offset and brings older days into view, and setOffset clamps the result.
                setOffset(getOffset() - (long) distanceX);
                // At either clamp limit the drag is fed to the glow on that side, as a fraction of
                // the width and halved.
                if (getOffset() == 0) {

                    rightEdgeEffect.onPull(distanceX / w / 2);

                } else if (getOffset() == (int) (xScale * displayedDates.size() - w * 0.9)) {

                    leftEdgeEffect.onPull(distanceX / w / 2);

                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Cancels any running fling chain first, so only one FlingHandler loop moves the
                // offset at a time.
                removeCallbacks(flingHandler);
                flingHandler.setVelocityX(velocityX);
                post(flingHandler);
                return true;
            }
        });
    }

    private GestureDetector gestureDetector;

    private FlingHandler flingHandler;

    private EdgeEffectCompat leftEdgeEffect;

    private EdgeEffectCompat rightEdgeEffect;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);

        // The text is 5% of the height but never below the dimension resource; for example, h=400
        // gives 20 px unless the minimum is larger.
        paintText.setTextSize((float) Math.max(0.05 * h, minTextSize));

        float backgroundWidth = paintText.getTextSize() * 1.5f;

        textBackgroundRect.left = 0;
        textBackgroundRect.top = h - backgroundWidth;
        textBackgroundRect.right = w;
        textBackgroundRect.bottom = h;

        // The chart area is everything above the label band, which is 1.5 text heights tall.
        availableH = (int) (h - textBackgroundRect.height());
        availableW = w;

        updateXYScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // A new touch stops any glow still fading from the previous drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            leftEdgeEffect.finish();
            rightEdgeEffect.finish();
        }
        // Always consuming the event lets the detector see the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long t = System.currentTimeMillis();
        // The band, labels and goal line are drawn first, so the weight line and then the glows
        // paint over them.
        drawInterface(canvas);
        drawGraphics(canvas);
        drawEdgeEffects(canvas);
        long time = System.currentTimeMillis() - t;
        LOG.d("onDraw(): total draw time %d", time);
    }

    /**
     * history must not be empty and is ordered newest first; its last entry is the oldest, read
     * before this method may append a filler entry to the caller's list. The scales are recomputed
     * because they depend on both the data and the goal.
     */
    public void setUserWeightHistory(ArrayList<WeightHistory> history, float goalWeight) {
        weightHistory.clear();

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(JSONUtil.getDateFromJSONString(history.get(history.size() - 1).dateCreated));

        addFakeTodayWeightIfNeeded(history);

        // The TreeMap sorts the entries, so the filler appended at the end of the list still lands
        // in date order.
        for (WeightHistory wh : history) {
            Calendar date = Calendar.getInstance();
            date.setTime(JSONUtil.getDateFromJSONString(wh.dateCreated));
            weightHistory.put(date, (float) wh.value);
        }

        // The range reaches back to the oldest entry even when that entry is older than 180 days.
        generateDisplayDates(lastDate);

        this.goalWeight = goalWeight;
        updateXYScale();
        invalidate();
    }

    public void refreshGraph() {
        // Offset 0 puts the newest day at the right edge.
        offset = 0;
        invalidate();
    }

    private void addFakeTodayWeightIfNeeded(ArrayList<WeightHistory> history) {
        WeightHistory wh = history.get(0);
        Calendar newestWeightDate = Calendar.getInstance();
        newestWeightDate.setTime(JSONUtil.getDateFromJSONString(wh.dateCreated));

        Calendar today = DateUtil.getToday();
        // Counts whole days, truncated, so a gap of 59.9 days counts as 59 and adds nothing.
        int days = (int) ((today.getTimeInMillis() - newestWeightDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));

        if (days >= DAYS_DIFF_FOR_ADD_FAKE_WEIGHT) {
            WeightHistory fakeWeightHistory = new WeightHistory();
            // The filler repeats the newest weight, dated today, so the line runs flat up to
            // today.
            fakeWeightHistory.value = wh.value;
            fakeWeightHistory.dateCreated = JSONUtil.getJSONStringForDate(today.getTime());
            history.add(fakeWeightHistory);
        }
    }

    private void updateXYScale() {
        float maxWeight = getMaxWeightFromWeightHistory();

        // The width holds exactly 90 days; for example, availableW=900 gives 10 px per day.
        xScale = availableW / (float) (MONTHS_PER_SCREEN * DAYS_PER_MONTH);
        // The larger of the top weight and the goal lands 10% below the top; with availableH=500,
        // a maximum of 80 and a goal of 70, yScale is 5.625 and 80 plots at y=50.
        yScale = 0.9f * availableH / (float) Math.max(maxWeight, goalWeight);
    }

    private void setOffset(long offset) {
        int minOffset = 0;
        // The largest offset lets the oldest day reach 10% of the width from the left; 181 days at
        // xScale 10 with w=900 give 1810-810=1000, and the oldest day then sits at
        // x=900-1800+1000=100.
        int maxOffset = (int) (xScale * displayedDates.size() - w * 0.9);
        this.offset = Math.max(offset, minOffset);
        this.offset = Math.min(this.offset, maxOffset);
    }

    private long offset;

    private long getOffset() {
        return offset;
    }

    private void drawInterface(Canvas canvas) {
        LOG.d("drawInterface: ");
        // Months are measured leftwards from the right edge, and each one spans its day count
        // times xScale, shifted by the scroll offset.
        float endMonthPosition = -getOffset();
        float backgroundWidth = paintText.getTextSize() * 1.5f;
        canvas.drawRect(textBackgroundRect, paintTextBackground);
        for (String month : displayedMonths.keySet()) {
            int daysInMonth = displayedMonths.get(month);
            float startMonthPosition = endMonthPosition;
            endMonthPosition += daysInMonth * xScale;
            float textLength = paintText.measureText(month);
            float startOffset = (endMonthPosition - startMonthPosition - textLength) / 2;
            // The month occupies screen x from w-end to w-start, so this centres the label inside
            // that span.
            float x = w - (endMonthPosition - startOffset);
            // The baseline sits half a text height above the bottom, because the band is 1.5 text
            // heights tall.
            float y = h - (backgroundWidth - paintText.getTextSize());
            // Labels still right of the view are skipped, and the loop stops once labels are more
            // than a full width off to the left.
            if (x > w) {
                continue;
            }
            if (x < -w) {
                break;
            }
            canvas.drawText(month, x, y, paintText );
        }
        // Uses the same y formula as the weight points, so the goal line sits at the goal's height
        // on the chart.
        float startY = availableH - goalWeight * yScale;
        canvas.drawLine(0, startY, w, startY + 2, paintTextBackground);
        // The colour is swapped to white only for the goal caption and restored, so the month
        // labels keep theirs.
        int savedColor = paintText.getColor();
        paintText.setColor(Color.WHITE);
        canvas.drawText("Goal: " + goalWeight, 10 , startY - 3, paintText);
        paintText.setColor(savedColor);
    }

    private void drawGraphics(Canvas canvas) {
        LOG.d("drawGraphics()");
        generatePath();
        canvas.drawPath(path, paintGraph);
    }

    private void generatePath() {
        LOG.d("generatePath()");
        path.reset();
        float x;
        float y;
        int counter = -1;
        for (Calendar date : displayedDates) {
            counter++;
            float weight = getWeightForDate(date);
            // Days without an entry are skipped, so the line joins the nearest recorded days.
            if (weight < 0f) {
                continue;
            }
            // Day index 0 is at the right edge, each older day is one xScale further left, and the
            // offset shifts everything right.
            x = availableW - counter * xScale + getOffset();
            y = availableH - yScale * weight;

            // A path holding only a moveTo still counts as empty, so the zero-length lineTo makes
            // the next point take the else branch.
            if (path.isEmpty()) {
                path.moveTo(x, y);
                path.lineTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            LOG.d("generatePath(): date - %s, x=%f, y=%f", date.getTime(), x, y);

            // Stops after the first point left of the view, so the last segment still reaches the
            // left edge.
            if (x < 0) {
                break;
            }
        }
    }

    private void drawEdgeEffects(Canvas canvas) {
        boolean needsInvalidate = false;

        final int overScrollMode = ViewCompat.getOverScrollMode(this);
        // When the over-scroll mode is never, both glows are cleared instead of drawn.
        if (overScrollMode == ViewCompat.OVER_SCROLL_ALWAYS || (overScrollMode == ViewCompat.OVER_SCROLL_IF_CONTENT_SCROLLS)) {

            final int restoreCount = canvas.save();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            final int width = getWidth();

            if (!leftEdgeEffect.isFinished()) {
                // The rotation and translation lay the glow along the left edge, and the 90-degree
                // branch lays it along the right edge; only one glow is drawn per frame.
                canvas.rotate(270);
                canvas.translate(-height + getPaddingTop(), 0);
                leftEdgeEffect.setSize(height, width);
                // draw returns true while the glow is still animating, which requests another
                // frame.
                needsInvalidate |= leftEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount);

            } else if (!rightEdgeEffect.isFinished()) {
                canvas.rotate(90);
                canvas.translate(-getPaddingTop(), -width);
                rightEdgeEffect.setSize(height, width);
                needsInvalidate |= rightEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }

        } else {
            leftEdgeEffect.finish();
            rightEdgeEffect.finish();
        }

        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private float getWeightForDate(Calendar date) {
        // Calendar.equals compares the instant and the calendar settings, so a history entry is
        // plotted only if its Calendar equals a displayed day exactly; -1 marks a day with no
        // entry.
        return weightHistory.containsKey(date) ? weightHistory.get(date) : -1f;
    }

    private void generateDisplayDates(Calendar date) {
        displayedDates.clear();
        displayedMonths.clear();

        Calendar current = DateUtil.getToday();
        // Starts from the first day of next month, so the walk begins at the last day of the
        // current month.
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.add(Calendar.MONTH, 1);
        Calendar lastDate = DateUtil.getCalendar(current.getTime());
        int numberOfDays = MONTH_COUNT * DAYS_PER_MONTH;
        // The default oldest bound is 180 days before that starting point.
        lastDate.add(Calendar.DAY_OF_YEAR, -numberOfDays);
        if (lastDate.after(date)) {
            lastDate.setTime(date.getTime());
        }
        // Steps back one day and then adds the day, so the last day added is the first one not
        // after lastDate.
        while (current.after(lastDate)) {
            current.add(Calendar.DAY_OF_YEAR, -1);

            Calendar newDate = (Calendar) current.clone();
            displayedDates.add(newDate);
            int month = newDate.get(Calendar.MONTH);
            int year = newDate.get(Calendar.YEAR);
            // The short month name plus the year keeps the same month of different years apart,
            // and repeated puts keep the month's first position.
            String monthName = new DateFormatSymbols().getShortMonths()[month] + ", " + year;
            // Stores the real month length, which drawInterface multiplies by xScale so that
            // labels line up with the day positions.
            int daysCount = newDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            displayedMonths.put(monthName, daysCount);
        }
    }

    private float getMaxWeightFromWeightHistory() {
        // Starting at 0 means an empty map gives 0.
        float max = 0;
        for (Float weight : weightHistory.values()) {
            if (weight > max) {
                max = weight;
            }
        }
        LOG.d("getMaxWeightFromWeightHistory(): max weight - " + max);
        return max;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState state = new SavedState(p);
        // Only the scroll offset is saved; the data must be supplied again through
        // setUserWeightHistory.
        state.offset = getOffset();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // A state this view did not write is passed straight to the superclass.
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
        } else {

            SavedState state = (SavedState) parcelable;
            super.onRestoreInstanceState(state.getSuperState());
            // The view may not be measured yet, so the saved offset is kept as is; later scrolls
            // clamp it.
            this.offset = state.offset;
        }
    }

    private static class SavedState extends BaseSavedState {

        long offset;

        public SavedState(Parcelable p) {
            super(p);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            // The offset is read right after the superclass fields, matching the order
            // writeToParcel writes them.
            readData(parcel);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            writeData(dest, flags);
        }

        private void writeData(Parcel dest, int flags) {
            dest.writeLong(offset);
        }

        private void readData(Parcel p) {
            offset = p.readLong();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Decays a fling into repeated offset steps, each reposted on the view 15 ms after the last.
     */
    private static class FlingHandler implements Runnable {

        private static final long REDRAW_TIME = 15L;

        private static final float MIN_VELOCITY_VALUE = 10;

        private float velocityX;

        public WeightGraph graph;

        public FlingHandler(WeightGraph display) {
            graph = display;
        }

        @Override
        public void run() {
            // Each tick divides the step by 1.5 before applying it; a 3000 px/s fling starts at
            // 300 and then applies 200, 133, 89, 59, 40, 26, 18, 12 and 8, stopping once a step is
            // 10 or less.
            velocityX /= 1.5f;
            graph.setOffset(graph.getOffset() + (long) velocityX);
            graph.invalidate();
            if (Math.abs(velocityX) > MIN_VELOCITY_VALUE) {
                graph.postDelayed(this, REDRAW_TIME);
            }
        }

        public void setVelocityX(float velocityX) {
            // Scales the gesture velocity down by 10 to give the first step in pixels.
            this.velocityX = velocityX/ 10;
        }
    }
}
