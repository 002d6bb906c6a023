/*
 * Lays the letters out in equal rows centred in the view's height. onDraw and onTouchEvent both
 * recompute the same row height and top, so a touch maps to the letter drawn under it. The
 * selected field is set during a press and cleared when it ends. It drives both the enlarged
 * drawing and whether a move calls the listener again.
 */
package com.smart.community.widget.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar (A, B, C...) drawn along the right edge. Touching or sliding over it
 * selects a letter; the touched letter is drawn enlarged and moved left by up to maxOffset px.
 */
public class EasySideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(int index, String value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so drawing and touch do nothing until setIndexItems.
     */
    private String[] indexItems = new String[0];
    private boolean lazyRespond;
    private int maxOffset;
    private int textColor = Color.GRAY;
    /**
     * -1 while no finger is on the bar.
     */
    private int selected = -1;
    private OnSelectIndexItemListener listener;

    public EasySideBar(Context context) {
        this(context, null);
    }

    public EasySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String[] indexItems) {
        this.indexItems = indexItems;
        invalidate();
    }

    /** When true the listener hears only the letter where the finger lifts. */
    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    /** The letters' color, given as a color resource id. */
    public void setTextColor(int colorRes) {
        textColor = getResources().getColor(colorRes);
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexItems.length == 0) {
            return;
        }
        float itemHeight = itemHeight();
        // top centres the block of rows. A height of 600 with 26 rows of 20 px leaves 80 px, so
        // the rows start at 40.
        float top = (getHeight() - itemHeight * indexItems.length) / 2;
        // Letters are centred half a row in from the right edge.
        float x = getWidth() - itemHeight / 2;
        paint.setColor(textColor);
        for (int i = 0; i < indexItems.length; i++) {
            boolean current = i == selected;
            paint.setTextSize(itemHeight * (current ? 0.9f : 0.7f));
            // With a non-negative maxOffset, the shift is capped so the letter's centre stays at
            // least half a row from the left edge.
            float offset = current ? Math.min(maxOffset, x - itemHeight / 2) : 0;
            // The baseline sits 0.8 of a row below the row's top.
            canvas.drawText(indexItems[i], x - offset, top + itemHeight * (i + 0.8f), paint);
        }
    }

    /** Up to 20dp a letter, centred vertically. */
    private float itemHeight() {
        // When the height cannot give every letter 20 dp, rows shrink to fit. For example, 26
        // letters in 390 px gives 15 px rows.
        return Math.min((float) getHeight() / indexItems.length, 20 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) {
            // With no letters the touch is not taken.
            return false;
        }
        float itemHeight = itemHeight();
        float top = (getHeight() - itemHeight * indexItems.length) / 2;
        // The row is clamped, so a finger above or below the letters selects the first or last
        // one. With top 40 and rows of 20, y = 95 gives (95 - 40) / 20 = 2.75, which is row 2.
        int index = Math.max(0, Math.min(indexItems.length - 1, (int) ((event.getY() - top) / itemHeight)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Without lazy respond, the listener hears each new row once as the finger crosses
                // it, not on every move inside a row.
                if (index != selected && !lazyRespond && listener != null) {
                    listener.onSelectIndexItem(index, indexItems[index]);
                }
                selected = index;
                break;
            case MotionEvent.ACTION_UP:
                // With lazy respond, only the lift reports, using the row under the lift point.
                if (lazyRespond && listener != null) {
                    listener.onSelectIndexItem(index, indexItems[index]);
                }
                selected = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the selection without calling the listener.
                selected = -1;
                break;
        }
        // Redraws after every event, so the enlarged letter follows the finger and goes back on
        // lift.
        invalidate();
        return true;
    }
}
