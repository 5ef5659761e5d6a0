/*
 * Draws a quarter-circle arc that advances each frame while spinning, so the wheel turns until
 * stopSpinning clears the flag and resets the angle.
 */
package com.telrivan.csr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telrivan.csr.R;

/**
 * A turning wheel shown while a request runs: spin() starts it, stopSpinning() stops it.
 */
public class ProgressWheel extends View {
    private static final int SWEEP_ANGLE = 90;
    private static final int DEGREES_PER_FRAME = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.app_primary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            // When not spinning, nothing is drawn and no next frame is requested, which ends the
            // animation loop.
            return;
        }
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so that the whole stroke is drawn inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, SWEEP_ANGLE, false, paint);
        // Ten degrees per frame wraps at 360, so one turn takes 36 frames. Requesting the next
        // frame from onDraw keeps it animating.
        angle = (angle + DEGREES_PER_FRAME) % 360;
        postInvalidateOnAnimation();
    }
}
