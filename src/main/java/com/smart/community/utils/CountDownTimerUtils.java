/*
 * A countdown that disables a TextView and shows the remaining seconds on each tick, with the
 * first two characters drawn in colorPrimary. When the time runs out, it drops its reference to
 * the view and notifies the optional CountDownCallback. Timing is handled entirely by the
 * CountDownTimer base class.
 */
package com.smart.community.utils;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.smart.community.R;

/**
 * 验证码防暴力点击倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private CountDownCallback countDownCallback;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval
            , CountDownCallback countDownCallback) {
        //参数依次为总时长,和计时的时间间隔
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.countDownCallback = countDownCallback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59,800 ms left shows as "59s…".
        mTextView.setText(millisUntilFinished / 1000 + "s后可重新发送");  //设置倒计时时间
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(mTextView.getContext().getResources().getColor(R.color.colorPrimary));
        // The span covers indices 0 to 2, which are both digits for counts from 10 to 99. For 5
        // seconds it covers "5s".
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public void onFinish() {
        // After this, getTextView returns null, so callers must not rely on the view through this
        // object once the count ends.
        mTextView = null;
        if (countDownCallback != null) {
            countDownCallback.onFinish();
        }
    }

    public interface CountDownCallback {
        void onFinish();
    }
}
