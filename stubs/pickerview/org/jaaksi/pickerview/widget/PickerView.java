// Stand-in for jaaksi pickerview's PickerView: a wheel drawing its adapter's items around the selected one; dragging moves the selection, a tap selects the row tapped.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.jaaksi.pickerview.adapter.WheelAdapter;

public class PickerView extends View {
    public interface OnSelectedListener {
        void onSelected(PickerView view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> adapter;
    private OnSelectedListener listener;
    private int selected, visibleCount = 5, centerColor = Color.BLACK, outColor = Color.GRAY;
    private float centerSize, outSize, offset, lastY, downY;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerSize = outSize = dp(18);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selected = position;
        invalidate();
    }

    public Object getSelectedItem() {
        return count() == 0 ? null : adapter.getItem(position());
    }

    public void setColor(int centerColor, int outColor) {
        this.centerColor = centerColor;
        this.outColor = outColor;
        invalidate();
    }

    /** Sizes in dp. */
    public void setTextSize(int centerSize, int outSize) {
        this.centerSize = dp(centerSize);
        this.outSize = dp(outSize);
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private int position() {
        return Math.max(0, Math.min(selected, count() - 1));
    }

    private float itemHeight() {
        return Math.max(centerSize, outSize) * 2;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * visibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count(), pos = position(), half = visibleCount / 2 + 1;
        float h = itemHeight(), centerY = getHeight() / 2f;
        for (int i = -half; i <= half; i++) {
            if (pos + i < 0 || pos + i >= n) continue;
            paint.setColor(i == 0 ? centerColor : outColor);
            paint.setTextSize(i == 0 ? centerSize : outSize);
            float y = centerY + i * h + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(pos + i)), getWidth() / 2f, y, paint);
        }
    }

    /**
     * A drag moves the selection one row at a time, with no fling, inertia or snap animation, and
     * the rows never wrap round, unlike the library's PickerView, which scrolls with momentum.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (n == 0) return false;
        float h = itemHeight(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = position();
                lastY = downY = y;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += y - lastY;
                lastY = y;
                while (offset > h / 2 && selected > 0) {
                    selected--;
                    offset -= h;
                }
                while (offset < -h / 2 && selected < n - 1) {
                    selected++;
                    offset += h;
                }
                offset = Math.max(-h / 2, Math.min(h / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(y - downY) < h / 4) {
                    selected = Math.max(0, Math.min(n - 1, selected + Math.round((y - getHeight() / 2f) / h)));
                }
                offset = 0;
                invalidate();
                if (listener != null) listener.onSelected(this, selected);
                return true;
        }
        return false;
    }
}
