/*
 * Draws a light-grey line, 2 pixels wide, along the bottom edge after the normal text drawing,
 * giving each menu row a divider.
 */
package com.dorbenix.sparkwater.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the rows of the information menu. It draws a line under itself.
 */
public class LineTextView extends TextView {

    private Paint linePaint;

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the last pixel row, so half its width falls outside the view
        // and is clipped.
        int y = getHeight() - 1;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
