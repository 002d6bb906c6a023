/*
 * Corrects an amount field after each edit. At most one rule applies per change, and the text is
 * written back only when it changed.
 */
package com.smart.community.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field a valid yuan amount: at most two decimals, "." becomes "0.", and no
 * leading zeros such as "05".
 */
public class MoneyTextWatcher implements TextWatcher {

    private final EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text;
        int dot = text.indexOf('.');
        // Examples: ".5" becomes "0.5", "12.345" becomes "12.34" and "05" becomes "5", while "0.5"
        // is kept because its dot is at index 1.
        if (dot == 0) {
            fixed = "0" + text;
        } else if (dot > 0 && text.length() - dot > 3) {
            fixed = text.substring(0, dot + 3);
        } else if (text.length() > 1 && text.startsWith("0") && dot != 1) {
            fixed = text.substring(1);
        }
        if (!fixed.equals(text)) {
            // setText fires this watcher again, which stops once no rule changes the text; the
            // cursor then goes to the end.
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
