/*
 * Replaces the spanned characters with its own text on a drawable background. getSize gives the
 * width as the text, measured with the span's paint, plus padding on both sides. draw centres that
 * text on the line and stretches the drawable over the same width.
 */
package com.a3733.gamebox.widget.floorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

/**
 * Draws its text in its own colour and size on a drawable, with padding around the text.
 */
public class BackgroundDrawableSpan extends ReplacementSpan {
    private final Context context;
    private final Drawable drawable;
    private final String text;
    private int textColor;
    private int padding;
    private int heightPadding;
    private float textSize;

    public BackgroundDrawableSpan(Context context, int drawableId, String text) {
        this.context = context;
        this.drawable = context.getResources().getDrawable(drawableId);
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setHeightPatting(int heightPadding) {
        this.heightPadding = heightPadding;
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
    }

    /**
     * This works on a copy, so the line's own paint keeps its size and colour; a textSize of 0
     * keeps the line's size.
     */
    private Paint textPaint(Paint paint) {
        Paint p = new Paint(paint);
        if (textSize > 0) {
            p.setTextSize(textSize);
        }
        p.setColor(textColor);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 40.4 px with padding 8 gives 40 + 16 = 56 px. fm is left
        // unchanged, so the line's height comes from the rest of the text.
        return Math.round(textPaint(paint).measureText(text)) + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint p = textPaint(paint);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // The text is centred on the line, and the drawable reaches heightPadding beyond it.
        int baseline = (top + bottom - fm.ascent - fm.descent) / 2;
        // For top 0, bottom 60, ascent -30 and descent 10, the baseline is (0 + 60 + 30 - 10) / 2
        // = 40, so the text spans 10 to 50 and the drawable spans 10 - heightPadding to 50 +
        // heightPadding.
        drawable.setBounds((int) x, baseline + fm.ascent - heightPadding,
                (int) x + getSize(paint, charSequence, start, end, null), baseline + fm.descent + heightPadding);
        drawable.draw(canvas);
        // The spanned characters are not drawn; only text is, starting padding past the drawable's
        // left edge.
        canvas.drawText(text, x + padding, baseline, p);
    }
}
