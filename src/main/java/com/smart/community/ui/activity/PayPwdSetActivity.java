/*
 * Drives a flow for setting or changing the payment password in three steps: request and type a
 * four-digit SMS captcha, type a six-digit password twice, then submit it hashed with a salt the
 * server provides. The int field state goes from BEFORE_SEND to AFTER_SEND when the send button is
 * tapped. It moves to PAY_PWD_FIRST once four captcha digits are typed, to PAY_PWD_SECOND after
 * the first six-digit entry, and to SUCCESS after the server accepts. The two TextWatchers read
 * and advance state and switch which of the three panels is visible. A rejected submission
 * restarts the activity with a recreate flag that shows the captcha error text.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.net.PayPasswordRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.Res;
import com.smart.community.net.res.StringRes;
import com.smart.community.ui.dialog.payment.PwdEditText;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付密码设置
 */
@ContentView(R.layout.activity_pay_pwd_set)
public class PayPwdSetActivity extends XUtilsBaseActivity {
    private static final String TAG = "PayPwdSetActivity";

    @ViewInject(R.id.verification_code_ll)
    private LinearLayout verification_code_ll;
    @ViewInject(R.id.pay_pwd_rl)
    private RelativeLayout pay_pwd_rl;
    @ViewInject(R.id.pay_pwd_success_rl)
    private RelativeLayout pay_pwd_success_rl;
    @ViewInject(R.id.verification_code_et)
    private EditText verification_code_et;
    @ViewInject(R.id.pay_pwd_pet)
    private PwdEditText pay_pwd_pet;
    @ViewInject(R.id.send_verification_code_tv)
    private TextView send_verification_code_tv;
    @ViewInject(R.id.verification_code_err_tv)
    private TextView verification_code_err_tv;
    @ViewInject(R.id.send_verification_code_desc_tv)
    private TextView send_verification_code_desc_tv;
    @ViewInject(R.id.success_btn)
    private Button success_btn;
    @ViewInject(R.id.pay_pwd_tip1_tv)
    private TextView pay_pwd_tip1_tv;
    @ViewInject(R.id.pay_pwd_tip2_tv)
    private TextView pay_pwd_tip2_tv;
    @ViewInject(R.id.pay_pwd_fail_tip_tv)
    private TextView pay_pwd_fail_tip_tv;
    @ViewInject(R.id.pay_pwd_success_tv)
    private TextView pay_pwd_success_tv;

    /**
     * A value of 0 means setting a new password; every other value is treated as changing an
     * existing one when choosing titles and success text.
     */
    private int activityType = 0;

    /**
     * The current step of the flow. It is only compared for equality with the constants below, so
     * their values only need to differ from each other.
     */
    private int state;
    // 点击验证码前
    private static final int STATE_VERIFICATION_CODE_BEFORE_SEND = 0x0B;
    // 点击验证码后
    private static final int STATE_VERIFICATION_CODE_AFTER_SEND = 0x0C;
    // 首次输入支付密码
    private static final int STATE_PAY_PWD_FIRST = 0x15;
    // 第二次输入支付密码
    private static final int STATE_PAY_PWD_SECOND = 0x16;
    // 支付密码设置成功
    private static final int STATE_SUCCESS = 0x1E;

    /**
     * Holds the first six-digit entry until the second entry is compared against it, and is reset
     * to null on a mismatch.
     */
    private String payPwd1 = null;
    /**
     * Holds the four captcha digits read when the captcha step completes; it is sent with the
     * hashed password.
     */
    private String captcha = null;
    /**
     * Stays null until the salt request in initData returns code 0, and submission is refused
     * while it is null.
     */
    private String salt = null;
    private PayPasswordRepository payPasswordRepository = null;
    /**
     * Replaced on every send tap; the old timer is cancelled first so two countdowns never write
     * to the button at the same time.
     */
    private CaptchaCountDownTimer captchaCountDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type 0 gives the set title and 1 gives the change title; the lines below assign a title
        // again, treating every non-zero value as change.
        int type = getIntent().getIntExtra("type", 0);
        activityType = type;
        if (type == 0) {
            setTitle("设置支付密码");
        } else if (type == 1) {
            setTitle("修改支付密码");
        }

        payPasswordRepository = new PayPasswordRepository();

        state = STATE_VERIFICATION_CODE_BEFORE_SEND;
        if (activityType == 0) {
            setTitle("设置支付密码");
        } else {
            setTitle("修改支付密码");
        }

        initView();
        initData();
    }

    private void initView() {
        // The recreate flag is true only when the screen was restarted after the server rejected
        // the captcha, so the error line is visible on the fresh screen.
        if (getIntent().getBooleanExtra("recreate", false)) {
            verification_code_err_tv.setVisibility(View.VISIBLE);
        }
        verification_code_ll.setVisibility(View.VISIBLE);
        pay_pwd_rl.setVisibility(View.GONE);
        pay_pwd_success_rl.setVisibility(View.GONE);
        success_btn.setVisibility(View.GONE);
        // Limits the password box to numeric input.
        pay_pwd_pet.setInputType(InputType.TYPE_CLASS_NUMBER);

        verification_code_et.addTextChangedListener(verificationCodeTextWatcher);
        pay_pwd_pet.addTextChangedListener(payPwdTextWatcher);

        // Focus and the soft keyboard are requested through mainHandler 100 ms later, so they run
        // after onCreate has returned.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verification_code_et.requestFocus();
                KeyboardUtils.showSoftInput(verification_code_et);
            }
        }, 100);
    }

    private void initData() {
        String phone = UserData.getInstance().getLoginInfo().phone;
        send_verification_code_desc_tv.setText("验证码发送至 " + phone);
        // Only a response with code 0 stores the salt. A nonzero code leaves salt null without any
        // message, and onFail only shows a toast, so the submit step later stops at its null
        // check.
        payPasswordRepository.getPayPasswordSalt(new ResponseCallback<StringRes>() {
            @Override
            public void onSuccess(StringRes response) {
                if (response.code == 0) {
                    Log.w(TAG, "获取密码的盐成功");
                    salt = response.data;
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误，请稍后重新进入该界面");
            }
        });
    }

    @Event(value = {R.id.back, R.id.send_verification_code_tv, R.id.success_btn}, type = View.OnClickListener.class)
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_verification_code_tv:
                // Each tap cancels any running countdown and then starts a new one of 60 000 ms
                // with 1 000 ms ticks.
                if (captchaCountDownTimer != null) {
                    captchaCountDownTimer.cancel();
                    captchaCountDownTimer = null;
                }
                captchaCountDownTimer = new CaptchaCountDownTimer(1000 * 60, 1000);
                captchaCountDownTimer.start();

                // State moves to AFTER_SEND before the captcha request goes out, so typing is
                // accepted even if that request fails. Clearing the box then fires the watcher
                // with an empty string, which the length check ignores.
                state = STATE_VERIFICATION_CODE_AFTER_SEND;
                verification_code_et.setText("");

                if (payPasswordRepository != null) {
                    payPasswordRepository.requestPayPasswordCaptcha(new ResponseCallback<Res>() {
                        @Override
                        public void onSuccess(Res response) {
                            // A delivered response with a nonzero code reports failure, while
                            // onFail covers the case where no response arrived.
                            if (response.code == 0) {
                                CustomToastUtils.showShort("请求验证码成功");
                            } else {
                                CustomToastUtils.showShort("请求验证码失败");
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {
                            CustomToastUtils.showShort("网络错误");
                        }
                    });
                }
                break;
            case R.id.success_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Drives the resend button. Each tick shows the whole seconds left and makes the button
     * unclickable; finishing restores the text, background, colour and clickability.
     */
    private class CaptchaCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            send_verification_code_tv.setBackgroundResource(R.drawable.request_captcha_on_bg);
            send_verification_code_tv.setTextColor(getResources().getColor(R.color.colorCaptchaBtn));
            // Integer division drops the fraction, so 45 300 ms left shows as 45.
            send_verification_code_tv.setText(millisUntilFinished / 1000 + "s后重发");
            send_verification_code_tv.setClickable(false);
        }

        @Override
        public void onFinish() {
            send_verification_code_tv.setText("发送验证码");
            send_verification_code_tv.setBackgroundResource(R.drawable.request_captcha_bg);
            send_verification_code_tv.setTextColor(getResources().getColor(R.color.colorBlack));
            send_verification_code_tv.setClickable(true);
        }
    }

    private TextWatcher verificationCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.w(TAG, "beforeTextChanged " + start + " " + count + " " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.w(TAG, "onTextChanged " + start + " " + count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.w(TAG, "afterTextChanged");
            String inputCaptcha = s.toString();
            switch (state) {
                // There is no break here. In the before-send state the prompt toast shows and
                // control falls into the next case, where the state check below stops the flow
                // even when four digits are typed.
                case STATE_VERIFICATION_CODE_BEFORE_SEND:
                    CustomToastUtils.showShort("请先点击发送验证码");
                case STATE_VERIFICATION_CODE_AFTER_SEND:
                    // Only exactly four characters advance the flow; any other length leaves the
                    // captcha panel showing.
                    if (inputCaptcha.length() == 4) {
                        if (state != STATE_VERIFICATION_CODE_AFTER_SEND) {
                            return;
                        }

                        verification_code_ll.setVisibility(View.GONE);
                        pay_pwd_rl.setVisibility(View.VISIBLE);
                        pay_pwd_success_rl.setVisibility(View.GONE);
                        success_btn.setVisibility(View.GONE);

                        // From here on the password watcher takes over. Later edits to the captcha
                        // box match neither case and are ignored.
                        state = STATE_PAY_PWD_FIRST;
                        if (activityType == 0) {
                            setTitle("设置支付密码");
                        } else {
                            setTitle("输入新支付密码");
                        }
                        pay_pwd_tip1_tv.setVisibility(View.VISIBLE);
                        pay_pwd_tip2_tv.setVisibility(View.GONE);
                        pay_pwd_fail_tip_tv.setVisibility(View.GONE);

                        // The captcha is captured now because the box is hidden from here on; it
                        // is read again only when the password is submitted.
                        captcha = verification_code_et.getText().toString();

                        verification_code_et.clearFocus();
                        pay_pwd_pet.requestFocus();
                        KeyboardUtils.showSoftInput(pay_pwd_pet);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher payPwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String payPwd = s.toString();
            // The watcher acts only when the box holds exactly six characters, so partial input
            // does nothing in any state.
            if (payPwd.length() == 6) {
                // Every state other than FIRST, SECOND included, goes on to compare the entry with
                // payPwd1.
                if (state == STATE_PAY_PWD_FIRST) {
                    payPwd1 = payPwd;
                    state = STATE_PAY_PWD_SECOND;
                    // Clearing the box fires this watcher again with an empty string, which the
                    // length check ignores, so the new SECOND state is kept.
                    pay_pwd_pet.setText("");
                    pay_pwd_tip1_tv.setVisibility(View.GONE);
                    pay_pwd_tip2_tv.setVisibility(View.VISIBLE);
                    pay_pwd_fail_tip_tv.setVisibility(View.GONE);
                    CustomToastUtils.showShort("再输入一遍");
                } else if (payPwd.equals(payPwd1)) {
                    // Without a salt no hash can be built. The entry and the SECOND state stay as
                    // they are, and the salt is fetched again only when the screen is created
                    // anew.
                    if (salt == null) {
                        CustomToastUtils.showShort("网络错误，请稍后重新进入该界面");
                        return;
                    }
                    // 请求设置或者修改支付密码
                    String encryptPwd = EncryptUtils.encryptMD5ToString(payPwd + salt);
                    // The server receives the captcha and the MD5 hex digest of the password
                    // followed by the salt; for example, password 123456 with salt s hashes the
                    // string 123456s. The plain password is not sent in this call.
                    payPasswordRepository.setPayPassword(captcha, encryptPwd, new ResponseCallback<Res>() {
                        @Override
                        public void onSuccess(Res response) {
                            // Code 0 switches to the success panel, and any other delivered code
                            // is treated as a wrong captcha.
                            if (response.code == 0) {
                                // 设置成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs inside runOnUiThread because it changes views,
                                        // whichever thread delivers the callback.
                                        state = STATE_SUCCESS;
                                        if (activityType == 0) {
                                            setTitle("支付验证管理");
                                            pay_pwd_success_tv.setText("");
                                            pay_pwd_success_tv.setText("支付密码设置成功");
                                            // After a first-time set, the user's extra info is
                                            // fetched again behind the progress dialog, and each
                                            // of the three callbacks closes the dialog.
                                            commonProgressDialog.show();
                                            UserData.getInstance().requestUserExtInfo(new UserData.UserExtInfoCallBack() {
                                                @Override
                                                public void callBack(UserExtInfo userExtInfo) {
                                                    commonProgressDialog.finish("信息同步成功");
                                                }

                                                @Override
                                                public void networkError() {
                                                    commonProgressDialog.dismiss();
                                                    CustomToastUtils.showShort("服务异常");
                                                }

                                                @Override
                                                public void serviceError() {
                                                    commonProgressDialog.dismiss();
                                                    CustomToastUtils.showShort("网络异常");
                                                }
                                            });
                                        } else {
                                            setTitle("修改支付密码");
                                            pay_pwd_success_tv.setText("支付密码修改成功");
                                        }
                                        verification_code_ll.setVisibility(View.GONE);
                                        pay_pwd_rl.setVisibility(View.GONE);
                                        pay_pwd_success_rl.setVisibility(View.VISIBLE);
                                        success_btn.setVisibility(View.VISIBLE);

                                        pay_pwd_pet.clearFocus();
                                        KeyboardUtils.hideSoftInput(pay_pwd_pet);
                                    }
                                });
                            } else {
                                // 设置失败
                                CustomToastUtils.showShort("验证码输入错误");
                                // Restarts the screen with the same intent plus recreate=true, so
                                // captcha entry starts over with the error line showing. The type
                                // extra is kept because the original extras are reused.
                                finish();
                                startActivity(getIntent().putExtra("recreate", true));
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {
                            // A network failure leaves the state at SECOND and the entry in the
                            // box. Only deleting a digit and typing it again makes the watcher
                            // submit once more.
                            CustomToastUtils.showShort("网络错误，请稍后重试");
                        }
                    });
                } else {
                    // A mismatch returns to the first entry with the failure tip shown and
                    // discards payPwd1. Clearing the box first is harmless, because an empty
                    // string fails the length check.
                    pay_pwd_tip1_tv.setVisibility(View.GONE);
                    pay_pwd_tip2_tv.setVisibility(View.GONE);
                    pay_pwd_fail_tip_tv.setVisibility(View.VISIBLE);

                    pay_pwd_pet.setText("");
                    payPwd1 = null;
                    state = STATE_PAY_PWD_FIRST;
                    if (activityType == 0) {
                        setTitle("设置支付密码");
                    } else {
                        setTitle("输入新支付密码");
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard whenever the screen leaves the foreground, including during the
        // restart after a rejected captcha.
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Maps the number key codes 0 to 9 to the matching one-digit string and returns null for any
     * other key code.
     */
    private String parseInputNumber(int keyCode) {
        String inputNumber = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                inputNumber = "0";
                break;
            case KeyEvent.KEYCODE_1:
                inputNumber = "1";
                break;
            case KeyEvent.KEYCODE_2:
                inputNumber = "2";
                break;
            case KeyEvent.KEYCODE_3:
                inputNumber = "3";
                break;
            case KeyEvent.KEYCODE_4:
                inputNumber = "4";
                break;
            case KeyEvent.KEYCODE_5:
                inputNumber = "5";
                break;
            case KeyEvent.KEYCODE_6:
                inputNumber = "6";
                break;
            case KeyEvent.KEYCODE_7:
                inputNumber = "7";
                break;
            case KeyEvent.KEYCODE_8:
                inputNumber = "8";
                break;
            case KeyEvent.KEYCODE_9:
                inputNumber = "9";
                break;
            default:
                break;
        }
        return inputNumber;
    }
}
