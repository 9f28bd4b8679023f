package com.android.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: an open arc that turns while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * In degrees; onDraw keeps it within 0..359.
     */
    private int startAngle = 0;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // Goes through the dp conversion: 4 dp is 4 px at density 1 and 12 px at density 3.
        setIndicatorStroke(4);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The arc's width in dp.
     */
    public void setIndicatorStroke(int strokeDp) {
        paint.setStrokeWidth(strokeDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * Makes the spinner visible with a short fade in.
     */
    public void smoothToShow() {
        // Cancelling drops a pending hide, whose end action does not run once cancelled, so it
        // cannot set GONE after this show.
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200);
    }

    /**
     * Fades the spinner out, then removes it from the layout.
     */
    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path. Insetting by half its width keeps the stroke
        // inside the padding.
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // 270 degrees leaves a 90 degree gap, the open part of the spinner.
        canvas.drawArc(arcBounds, startAngle, 270, false, paint);
        // Each drawn frame turns the arc a little and asks for the next frame while it is shown.
        if (getVisibility() == VISIBLE) {
            // At 60 frames a second, 8 degrees a frame is one full turn in 45 frames, about 0.75
            // s.
            startAngle = (startAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
