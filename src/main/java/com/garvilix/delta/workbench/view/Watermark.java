/*
 * Draws a faint tiled watermark, where each tile stacks the text lines. Tiles repeat over a square
 * reaching one diagonal of the bounds from the centre in each direction, on a canvas rotated about
 * that centre. Because the grid reaches the diagonal every way, no corner is left bare at any
 * angle. The text is black at about 10% alpha, and setAlpha and setColorFilter act on that same
 * paint.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.List;

/**
 * Background that repeats the given lines of text across the whole area, turned by the given angle.
 */
public class Watermark extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> texts;
    private final int degrees;

    public Watermark(Context context, List<String> texts, int degrees, int textSizeSp) {
        this.texts = texts;
        this.degrees = degrees;
        paint.setColor(0x1A000000);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics()));
    }

    public List<String> getTexts() {
        return texts;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float lineHeight = paint.getTextSize() * 1.5f;
        float maxWidth = 0;
        for (String text : texts) {
            maxWidth = Math.max(maxWidth, paint.measureText(text == null ? "" : text));
        }
        float stepX = maxWidth + lineHeight * 2;
        float stepY = lineHeight * (texts.size() + 2);
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += stepY) {
            for (float x = bounds.centerX() - diagonal; x < bounds.centerX() + diagonal; x += stepX) {
                for (int i = 0; i < texts.size(); i++) {
                    String text = texts.get(i);
                    canvas.drawText(text == null ? "" : text, x, y + i * lineHeight, paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
