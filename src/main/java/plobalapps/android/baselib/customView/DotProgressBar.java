/*
 * Draws three dots in a row, centred in the padded area, with one dot at full opacity and the
 * others dimmed. A Runnable that posts itself moves the bright dot every 250 ms. The loop runs
 * only while the view is attached and shown. Attaching and visibility changes go through
 * updateAnimation, which starts or cancels the posted step, and detaching always cancels it. The
 * running flag keeps the step from being posted twice, which would make the dots advance at double
 * speed.
 */
package plobalapps.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: a row of dots in which the highlighted dot moves along, one step at a
 * time, for as long as the view is shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 250;
    /**
     * Alpha of the dots that are not highlighted, out of 255.
     */
    private static final int DIMMED_ALPHA = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float gap;
    private int activeDot;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the index 0, 1, 2, 0, so the highlight cycles through the row.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            // The step posts itself again, so the loop lasts until removeCallbacks takes it off
            // the queue.
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels: at density 2 a dot is 16 px and a gap is
        // 12 px.
        dotSize = 8 * density;
        gap = 6 * density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is the whole row plus padding: at density 2 it is 3*16 + 2*12 = 72 px
        // plus the left and right padding, then fitted to the parent's spec.
        int width = (int) Math.ceil(DOT_COUNT * dotSize + (DOT_COUNT - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotSize / 2;
        float rowWidth = DOT_COUNT * dotSize + (DOT_COUNT - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // x starts at the centre of the first dot; if the view is narrower than the row, the
        // negative offset makes the dots spill out equally on both sides.
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setAlpha(i == activeDot ? 255 : DIMMED_ALPHA);
            canvas.drawCircle(x, y, radius, paint);
            x += dotSize + gap;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag lets a later attach start the loop again through updateAnimation.
        running = false;
        removeCallbacks(step);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /** Runs the dots while the view is attached and shown, and stops them otherwise. */
    private void updateAnimation() {
        // isShown also checks the ancestors, so hiding a parent stops the dots too.
        boolean shouldRun = isAttachedToWindow() && isShown();
        if (shouldRun && !running) {
            running = true;
            postDelayed(step, STEP_MILLIS);
        } else if (!shouldRun && running) {
            running = false;
            removeCallbacks(step);
        }
    }
}
