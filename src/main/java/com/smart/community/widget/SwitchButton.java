/*
 * A custom-drawn toggle whose only state is the checked flag. A click flips it through setChecked,
 * which redraws and notifies the listener. onDraw paints the track and the thumb from that flag on
 * every pass.
 */
package com.smart.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smart.community.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it; every change,
 * by tap or by setChecked, is reported to the listener.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton btn, boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps go through setChecked, so they get the same no-change check and listener call as
        // calls from code.
        setOnClickListener(v -> setChecked(!checked));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Wraps to 50x30 dp unless the parent fixes a size. At density 2 that is 100x60 px.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track's corner radius and the thumb centre's distance from either end are both half
        // the height, which gives round ends.
        float r = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? getResources().getColor(R.color.colorPrimary) : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb radius is r - h/15. For h = 60 px, r = 30 and the thumb radius is 26, leaving
        // a 4 px rim of track color. The thumb's centre is r from the left when off and width - r
        // when on.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r - h / 15, paint);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value returns early. The field is also updated before the listener
        // runs, so a listener that sets the new value again does not loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
