/*
 * Draws a carbs/fat/protein ring behind this layout's child views and fills in their percentage
 * labels. setOxidizerType stores the percentages and updates the labels, and onDraw paints three
 * chained arcs plus a covering middle circle. The arcs are scaled by currentCircleDegrees. The
 * first measure pass starts an animator that drives that value through setCurrentCircleDegrees, so
 * the ring grows in over half a second.
 */
package com.eh.jm.mealplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.eh.jm.R;

public class OxidizerDiagram extends LinearLayout {

	private static final float MIDDLE_CIRCLE_SCALE = 0.7f;
	private static final float FULL_CIRCLE_DEGREES = 360;
	private static final long DIAGRAM_ANIMATION_DURATION = 500;

	/**
	 * Starts at BALANCED_OXIDIZER, so the ring has values to draw before setOxidizerType is
	 * called.
	 */
	private OxidizedLevelInfo oxidizer = OxidizedLevelInfo.BALANCED_OXIDIZER;

	private Paint carbsPaint = new Paint();
	private Paint fatPaint = new Paint();
	private Paint proteinPaint = new Paint();
	private Paint middleCirclePaint = new Paint();

	private TextView carbsText;
	private TextView fatText;
	private TextView proteinText;
	
	/**
	 * Animated sweep from 0 to 360, and each arc takes its percentage share of it; while this is
	 * 0, all arcs are empty.
	 */
	private float currentCircleDegrees = 0f;
	
	private RectF circleRect;

	private boolean diagramAnimated = false;

	public OxidizerDiagram(Context context) {
		super(context);
		init();
	}

	public OxidizerDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OxidizerDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The first measure pass starts the sweep from 0 to 360 degrees over 500 ms.
		if (!diagramAnimated) {
			diagramAnimated = true;
			animateDiagram();
		}
	}
	
	/**
	 * The layout must contain the three percentage TextViews, because they are looked up on the
	 * first call and used without a null check. Percentages are truncated for the labels, so 33.9
	 * shows as "33%".
	 */
	public void setOxidizerType(OxidizedLevelInfo oxidizer) {
		this.oxidizer = oxidizer;

		if (carbsText == null && fatText == null && proteinText == null) {
			carbsText = (TextView) findViewById(R.id.metabolic_info_carbs_percents);
			fatText = (TextView) findViewById(R.id.metabolic_info_fat_percents);
			proteinText = (TextView) findViewById(R.id.metabolic_info_protein_percents);
		}

		carbsText.setText(String.format("%d%%", (int) oxidizer.getCarbs()));
		fatText.setText(String.format("%d%%", (int) oxidizer.getFat()));
		proteinText.setText(String.format("%d%%", (int) oxidizer.getProtein()));

		invalidate();
	}

	private void init() {
		// A LinearLayout normally skips onDraw, so without this the ring would never be painted.
		setWillNotDraw(false);

		carbsPaint.setAntiAlias(true);
		carbsPaint.setColor(getContext().getResources().getColor(R.color.oxidizer_carbs));
		fatPaint.setAntiAlias(true);
		fatPaint.setColor(getContext().getResources().getColor(R.color.oxidizer_fat));
		proteinPaint.setAntiAlias(true);
		proteinPaint.setColor(getContext().getResources().getColor(R.color.oxidizer_protein));
		middleCirclePaint.setAntiAlias(true);
		middleCirclePaint.setColor(getContext().getResources().getColor(R.color.midle_circle_bg_color));
	}

	private void drawBackground(Canvas canvas) {
		if (oxidizer != null) {
			final int w = getWidth();
			final int h = getHeight();
			
			// create shared rect
			if (circleRect == null) {
				// The rect is created once and resized to the current size on every draw.
				circleRect = new RectF();
			}
			circleRect.set(0, 0, w, h);

			// The three arcs are pie wedges (useCenter true), and the middle circle painted last
			// hides their centres to leave a ring.
			canvas.drawArc(circleRect, getStartAngleCarbs(), getSweepAngleCarbs(), true, carbsPaint);
			canvas.drawArc(circleRect, getStartAngleFat(), getSweepAndleFat(), true, fatPaint);
			canvas.drawArc(circleRect, getStartAngleProtein(), getSweepAndleProtein(), true, proteinPaint);
			// w / 2 is integer division before scaling, so a 201 px width gives a radius of 100 *
			// 0.7 = 70.
			canvas.drawCircle(w / 2, h / 2, w / 2 * MIDDLE_CIRCLE_SCALE, middleCirclePaint);
		}
	}

	private float getStartAngleCarbs() {
		// -90 degrees puts the start at twelve o'clock. With carbs 50, fat 30 and protein 20 at a
		// full sweep, carbs spans -90 to 90, fat 90 to 198 and protein 198 to 270, which closes
		// the circle.
		return -90;
	}

	private float getSweepAngleCarbs() {
		return (currentCircleDegrees * oxidizer.getCarbs()) / 100;
	}

	private float getStartAngleFat() {
		// Each start angle is the previous start plus its sweep, so the wedges sit edge to edge in
		// a fixed order.
		return getStartAngleCarbs() + getSweepAngleCarbs();
	}

	private float getSweepAndleFat() {
		return (currentCircleDegrees * oxidizer.getFat()) / 100;
	}

	private float getStartAngleProtein() {
		return getStartAngleFat() + getSweepAndleFat();
	}

	private float getSweepAndleProtein() {
		return (currentCircleDegrees * oxidizer.getProtein()) / 100;
	}
	
	private void animateDiagram() {
		// ObjectAnimator finds setCurrentCircleDegrees by the property name
		// "currentCircleDegrees", so renaming either one breaks the animation.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "currentCircleDegrees", 0, FULL_CIRCLE_DEGREES);
		animator.setDuration(DIAGRAM_ANIMATION_DURATION);
		animator.start();
	}
	
	@SuppressWarnings("unused")
	public void setCurrentCircleDegrees(float degrees) {
		this.currentCircleDegrees = degrees;
		// Each animator frame calls this, and invalidate redraws the ring at the new sweep.
		invalidate();
	}
}
