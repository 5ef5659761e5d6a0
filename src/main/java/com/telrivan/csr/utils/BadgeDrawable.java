/*
 * Draws a filled circle with a centred bold number in the top-right corner of whatever bounds it
 * is given. setCount stores the number and asks for a redraw, and draw reads it back as text.
 */
package com.telrivan.csr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.telrivan.csr.R;

/**
 * Draws a count as a small round badge in the top right corner of its bounds; a count of zero
 * draws nothing.
 */
public class BadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int count;

    public BadgeDrawable(Context context) {
        badgePaint.setColor(context.getResources().getColor(R.color.badge_color));
        textPaint.setColor(context.getResources().getColor(R.color.badge_text_color));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is ten scaled pixels, so it follows the user's font scale.
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 10);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    public String getCount() {
        return Integer.toString(count);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        String text = getCount();
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side, so the diameter is half of it. In 48 by 48
        // bounds the radius is 12, the centre sits 12 in from the right and top edges, and the
        // circle touches both.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText takes a baseline, so it is moved down by half the text's measured height to
        // centre the digits vertically on the circle.
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
