/*
 * TextView that measures with width and height swapped and draws its text layout rotated by -90
 * degrees, so the text reads from bottom to top.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

// A TextView drawn turned 90 degrees, read from bottom to top (chart axis titles)
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height constraint is passed as the width so the text lays out along the side that
        // ends up vertical; the measured size is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        // super.onDraw is not called, so the colour and drawable state are copied onto the paint
        // here for state-dependent text colours to apply.
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Moving the origin to the bottom-left corner and rotating -90 makes the text's x axis
        // point up; the padding offset is then applied in the rotated space.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
