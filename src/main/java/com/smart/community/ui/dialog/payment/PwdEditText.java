/*
 * An EditText that hides its own background and cursor and draws six bordered boxes instead, with
 * one dot for each character typed. The length filter keeps the text at six characters, so the dot
 * loop never runs past the last box.
 */
package com.smart.community.ui.dialog.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位支付密码输入框: six boxes, a dot for each digit typed.
 */
public class PwdEditText extends EditText {
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is a sixth of the width; for example, a 600px view gives 100px boxes. The 1px
        // insets keep the 2px stroke inside each box.
        float w = (float) getWidth() / LENGTH;
        float h = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * w + 1, 1, (i + 1) * w - 1, h - 1, borderPaint);
        }
        // Because super.onDraw is not called, the digits themselves never appear, only the dots.
        // Each dot's radius is an eighth of the smaller side of a box.
        for (int i = 0; i < length(); i++) {
            canvas.drawCircle(i * w + w / 2, h / 2, Math.min(w, h) / 8, dotPaint);
        }
    }
}
