/*
 * Writes the progress number on the thumb after the normal drawing.
 */
package com.evroren.lib.ui.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A seek bar that writes its progress value on its thumb.
 */
public class TextThumbSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        // Uses the default appcompat seek bar style; every constructor ends in the three-argument
        // one that sets up the paint.
        this(context, attrs, android.support.v7.appcompat.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getThumb() == null) {
            return;
        }
        Rect thumb = getThumb().getBounds();
        // The thumb is drawn shifted by paddingLeft minus thumbOffset, so its bounds get the same
        // shift here.
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        // Ascent is negative and descent positive, so subtracting half their sum puts the text's
        // middle on the thumb's center; an ascent of -11 and a descent of 3 lower the baseline by
        // 4.
        float y = getPaddingTop() + thumb.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
    }
}
