// Stand-in for the parkingwang PopupKeyboard: a key panel at the bottom of the activity that types into the attached InputView (provinces for the first field, letters and digits after).
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parkingwang.keyboard.view.InputView;

public class PopupKeyboard {
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final String CHARACTERS = "1234567890QWERTYUPASDFGHJKLZXCVBNM";
    private final Context context;
    private final KeyboardEngine engine = new KeyboardEngine();
    private final KeyboardInputController controller = new KeyboardInputController();
    private LinearLayout panel;

    public PopupKeyboard(Context context) {
        this.context = context;
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public KeyboardInputController getController() {
        return controller;
    }

    /** A tap on any field of inputView opens the panel. */
    public void attach(InputView inputView, final Activity activity) {
        controller.inputView = inputView;
        inputView.setOnFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(activity);
            }
        });
    }

    public void dismiss(Activity activity) {
        if (panel != null && panel.getParent() != null) ((ViewGroup) panel.getParent()).removeView(panel);
        panel = null;
    }

    private void show(final Activity activity) {
        dismiss(activity);
        final InputView input = controller.inputView;
        String keys = input.getSelectedIndex() == 0 ? PROVINCES : CHARACTERS;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFD0D3D8);
        LinearLayout row = null;
        for (int i = 0; i < keys.length(); i++) {
            if (i % 10 == 0) row = addRow();
            final String key = keys.substring(i, i + 1);
            addKey(row, key, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.input(key);
                    show(activity);
                    String number = input.getNumber();
                    for (OnInputChangedListener l : controller.listeners) l.onChanged(number, number.length() == input.getMaxLength());
                }
            });
        }
        row = addRow();
        addKey(row, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.delete();
                show(activity);
                for (OnInputChangedListener l : controller.listeners) l.onChanged(input.getNumber(), false);
            }
        });
        if (!engine.hideOKKey) {
            addKey(row, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This stub reports completion only from this key, and always with
                    // isAutoCompleted false, unlike the library, which also completes when the
                    // last character is typed.
                    for (OnInputChangedListener l : controller.listeners) l.onCompleted(input.getNumber(), false);
                }
            });
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        panel.addView(row);
        return row;
    }

    private void addKey(LinearLayout row, String text, View.OnClickListener click) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.BLACK);
        key.setBackgroundColor(Color.WHITE);
        key.setPadding(0, 24, 0, 24);
        key.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
        params.setMargins(3, 3, 3, 3);
        row.addView(key, params);
    }
}
