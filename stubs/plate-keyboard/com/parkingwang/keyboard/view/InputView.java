// Stand-in for the parkingwang InputView: a row of one-character plate fields (7, or 8 for new-energy plates) holding the typed number.
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputView extends LinearLayout {
    private String number = "";
    private int maxLength = 7, selected;
    private OnClickListener fieldClick;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public String getNumber() {
        return number;
    }

    public void performFirstFieldView() {
        getChildAt(0).performClick();
    }

    public void setOnFieldClickListener(OnClickListener listener) {
        fieldClick = listener;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void set(String number, int maxLength) {
        this.maxLength = maxLength;
        this.number = number.length() > maxLength ? number.substring(0, maxLength) : number;
        selected = Math.min(this.number.length(), maxLength - 1);
        refresh();
    }

    /** Puts text in the selected field and moves to the next one. */
    public void input(String text) {
        number = number.substring(0, Math.min(selected, number.length())) + text
                + (selected + 1 < number.length() ? number.substring(selected + 1) : "");
        selected = Math.min(selected + 1, maxLength - 1);
        refresh();
    }

    /** Removes the last character. */
    public void delete() {
        if (!number.isEmpty()) number = number.substring(0, number.length() - 1);
        selected = Math.min(number.length(), maxLength - 1);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < maxLength; i++) {
            final int index = i;
            TextView field = new TextView(getContext());
            field.setGravity(Gravity.CENTER);
            field.setTextSize(20);
            field.setTextColor(Color.BLACK);
            field.setText(i < number.length() ? number.substring(i, i + 1) : "");
            field.setBackgroundColor(i == selected ? 0xFFBBDEFB : 0xFFEEEEEE);
            field.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = Math.min(index, Math.min(number.length(), maxLength - 1));
                    refresh();
                    if (fieldClick != null) fieldClick.onClick(InputView.this);
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 2, 2, 2);
            addView(field, params);
        }
    }
}
