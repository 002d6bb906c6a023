/*
 * Runs the app's login screen as a five-step state machine kept in currentStep: phone entry,
 * SMS-code entry, and a WeChat branch that binds a phone number when the server asks for one.
 * setStep is the single place that sets currentStep and reshapes the shared widgets (one EditText
 * holds either the phone number or the code, and one button sends, logs in or binds). The text
 * watcher and onClick both read currentStep to decide what to do next. Every network path ends in
 * loginSuc, which stores the token and opens MainActivity, or in a toast. Consent to the
 * agreements is stored in SPUtils and checked before any request.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.entity.LoginInfo;
import com.smart.community.net.CommonTask;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.AuthCodeForm;
import com.smart.community.net.entity.LoginForm;
import com.smart.community.net.req.WXBindReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.LoginRes;
import com.smart.community.ui.dialog.AgreementDenyDialogHelper;
import com.smart.community.ui.dialog.AgreementDialogHelper;
import com.smart.community.utils.CountDownTimerUtils;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.MyProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button sendPhone;
    private EditText phone;
    private ImageView clearPhone;
    private TextView textWelcome, textWechat, serviceLink, privacy_agreement_tv, textCheck, textCheckTip, textResendTip, resendVerifyTv;
    /**
     * phoneNum is filled by checkPhone when the send button is pressed, and later reused by
     * requestCheckCode, login and wxbindPhone; wxCode comes from the launching intent.
     */
    private String phoneNum, wxCode;
    private LinearLayout registerIntro;
    private ImageView imgWechat, back;
    private IWXAPI api;
    /**
     * Holds one of the STEP_* values; it is written only by setStep and read by the text watcher,
     * onClick, onResume and the code-request callback.
     */
    private int currentStep;
    private static final int STEP_BEFORE_INPUT = 1; //未输入手机号
    private static final int STEP_INPUT_PHONE = 2;  //已输入手机号
    private static final int STEP_INPUT_VERIFY = 3;  //已输验证码
    private static final int STEP_WX_BINDPHONE = 4; //绑定手机号
    private static final int STEP_WX_BINDPHONE_VERIFY = 5; //绑定手机验证码
    private UserRepository userRepository;
    /**
     * Filled only when the WeChat login response has code 510, and sent back by wxbindPhone.
     */
    private String openid;//微信登录返回对应的openid
    private MyProgressDialog myProgressDialog;
    private CountDownTimerUtils countDownTimerUtils;
    private final static String TAG = "LoginActivity";
    private CheckBox agree_cb;
    private AgreementDialogHelper agreementDialogHelper;
    private AgreementDenyDialogHelper agreementDenyDialogHelper;
    /**
     * Taps on the send button less than 1500 ms after the last accepted tap are rejected.
     */
    private static final long CLICK_INTERVAL = 1500;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setStep(STEP_BEFORE_INPUT);
        killAppProcess();
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        clearPhone = findViewById(R.id.input_close);
        sendPhone = findViewById(R.id.button_send);
        sendPhone.setOnClickListener(this);
        phone.addTextChangedListener(textWatcher);
        clearPhone.setOnClickListener(this);
        textWelcome = findViewById(R.id.welcome_txt);
        registerIntro = findViewById(R.id.register_intro);
        textWechat = findViewById(R.id.wechat_login_txt);
        imgWechat = findViewById(R.id.wechat_login);
        serviceLink = findViewById(R.id.service_link);
        privacy_agreement_tv = (TextView) findViewById(R.id.privacy_agreement_tv);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        serviceLink.setOnClickListener(this);
        privacy_agreement_tv.setOnClickListener(this);
        imgWechat.setOnClickListener(this);
        textCheck = findViewById(R.id.check_txt);
        textCheckTip = findViewById(R.id.check_tip_txt);
        textResendTip = findViewById(R.id.resend_tip);
        resendVerifyTv = findViewById(R.id.resend_verify_tv);
        resendVerifyTv.setOnClickListener(this);
        agree_cb = findViewById(R.id.agree_cb);


        // The saved consent is applied before the listener is attached, so restoring it neither
        // writes it back nor changes the button background.
        boolean isAgree = SPUtils.getInstance().getBoolean("SP_AGREE_STATE", false);
        agree_cb.setChecked(isAgree);
        // Every toggle is persisted, and the send button's look follows the checkbox.
        agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "agree_cb " + isChecked);
                SPUtils.getInstance().put("SP_AGREE_STATE",isChecked);
                if(isChecked) {
                    sendPhone.setBackground(getDrawable(R.drawable.button_login_enable_bg));
                } else {
                    sendPhone.setBackground(getDrawable(R.drawable.button_login_unable_bg));
                }
            }
        });

        userRepository = new UserRepository();
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
        // The agreement dialog appears only until the user confirms once, through either dialog;
        // confirmAgreement then sets this flag so later launches skip it.
        if (!SPUtils.getInstance().getBoolean("SP_KEY_AGREEMENT_DIALOG_SHOW", false)) {
            agreementDialogHelper = new AgreementDialogHelper(LoginActivity.this, new AgreementDialogHelper.DialogClickListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    confirmAgreement();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                    // Declining the first dialog opens the second dialog. That helper is assigned
                    // below, before show() is called, so it is non-null by the time the user can
                    // press cancel.
                    agreementDenyDialogHelper.show();
                }

                @Override
                public void onClickServiceAgreement(Dialog dialog) {
                    H5BrowerActivity.open(
                            LoginActivity.this,
                            "https://community.example/app_user_services.html",
                            "服务协议", false, false);
                }

                @Override
                public void onClickPrivacyAgreement(Dialog dialog) {
                    H5BrowerActivity.open(
                            LoginActivity.this,
                            "https://community.example/service/privacy/index.html",
                            "隐私协议", false, false);
                }
            });
            agreementDenyDialogHelper = new AgreementDenyDialogHelper(LoginActivity.this, new AgreementDenyDialogHelper.DialogClickListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    confirmAgreement();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                    // Declining a second time closes the whole app, so the login screen cannot be
                    // used without consent.
                    AppUtils.exitApp();
                }

                @Override
                public void onClickServiceAgreement(Dialog dialog) {
                    H5BrowerActivity.open(
                            LoginActivity.this,
                            "https://community.example/app_user_services.html",
                            "服务协议", false, false);
                }

                @Override
                public void onClickPrivacyAgreement(Dialog dialog) {
                    H5BrowerActivity.open(
                            LoginActivity.this,
                            "https://community.example/service/privacy/index.html",
                            "隐私协议", false, false);
                }
            });
            agreementDialogHelper.show();
        }
    }

    private void confirmAgreement() {
        SPUtils.getInstance().put("SP_KEY_AGREEMENT_DIALOG_SHOW", true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id. The send button's behaviour depends further on currentStep.
        switch (v.getId()) {
            case R.id.service_link:
                H5BrowerActivity.open(
                        LoginActivity.this,
                        "https://community.example/app_user_services.html",
                        "服务协议", false, false);
                break;
            case R.id.privacy_agreement_tv:
                H5BrowerActivity.open(
                        LoginActivity.this,
                        "https://community.example/service/privacy/index.html",
                        "隐私协议", false, false);
                break;
            // Clearing the field already makes the text watcher fall back to step 1; setting the
            // step explicitly also covers the case where the field was already empty.
            case R.id.input_close:
                phone.setText("");
                setStep(STEP_BEFORE_INPUT);
                break;
            case R.id.button_send:
                //判断用户是否勾选协议
                boolean isAgree = SPUtils.getInstance().getBoolean("SP_AGREE_STATE", false);
                if(!isAgree){
                    CustomToastUtils.showLong("请阅读并勾选页面协议");
                    return;
                }

                // Example: accepted tap at 10000 ms, next at 11200 (gap 1200 < 1500) is refused
                // without updating lastClickTime; a tap at 11600 (gap 1600) passes.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < CLICK_INTERVAL) {
                    CustomToastUtils.showShort("您点的太快了");
                } else {
                    lastClickTime = currentTime;
                    switch (currentStep) {
                        case STEP_BEFORE_INPUT:
                            CustomToastUtils.showShort("请输入11位手机号码");
                            break;
                        case STEP_INPUT_PHONE:
                        case STEP_WX_BINDPHONE:
                            // checkPhone also stores the typed number in phoneNum. Any running
                            // countdown is cancelled first, so a new request cannot leave an old
                            // timer writing into the resend tip.
                            if (checkPhone()) {
                                if (countDownTimerUtils != null) {
                                    countDownTimerUtils.cancel();
                                    countDownTimerUtils = null;
                                }
                                textCheckTip.setText(String.format(getResources().getString(R.string.check_tip), phoneNum));
                                //直接在此处请求验证码
                                requestCheckCode();
                            } else {
                                CustomToastUtils.showShort("请输入11位手机号码");
                            }
                            break;
                        case STEP_INPUT_VERIFY:
                            // In the code steps the same EditText holds the SMS code; an empty
                            // field simply does nothing.
                            String verifyCode = phone.getText().toString();
                            if (!TextUtils.isEmpty(verifyCode)) {
                                login(verifyCode);
                            }
                            break;
                        case STEP_WX_BINDPHONE_VERIFY:
                            String bindPhoneVerifyCode = phone.getText().toString();
                            if (!TextUtils.isEmpty(bindPhoneVerifyCode)) {
                                wxbindPhone(bindPhoneVerifyCode);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.wechat_login:
                //判断用户是否勾选协议
                boolean isAgree2 = agree_cb.isChecked();
                if(!isAgree2){
                    CustomToastUtils.showLong("请阅读并勾选页面协议");
                    return;
                }
                wxLogin();
                break;
            case R.id.back:
                phone.setText("");
                // Back from bind-code entry returns to bind-phone entry and clears the stored
                // consent. Back from any other step returns to plain phone entry. The field is
                // cleared first, so the text watcher sees an empty input.
                if (currentStep == STEP_WX_BINDPHONE_VERIFY) {
                    setStep(STEP_WX_BINDPHONE);
                    SPUtils.getInstance().put("SP_AGREE_STATE",false);
                } else if (currentStep == STEP_WX_BINDPHONE) {
                    setStep(STEP_BEFORE_INPUT);
                } else {
                    setStep(STEP_BEFORE_INPUT);
                }
                break;
            // Resend reuses phoneNum from the last send. On success, the step is re-entered, which
            // clears the field and restarts the 60-second timer.
            case R.id.resend_verify_tv:
                resendVerifyTv.setVisibility(View.GONE);
                requestCheckCode();
                break;
        }
    }

    /**
     * Hands an authorization request to the installed WeChat app and closes this screen. The
     * resulting code is expected back through the "wx_code" intent extra that onResume reads.
     */
    public void wxLogin() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            // This preference value is written before the request is sent, so it is already stored
            // when WeChat returns control to the app.
            SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 1);
            api.sendReq(req);
            finish();
        } else {
            CustomToastUtils.showShort("用户未安装微信");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //处于绑定手机号验证码阶段时不进行微信登录
        if (currentStep == STEP_WX_BINDPHONE_VERIFY) {
            return;
        }
        wxCode = getIntent().getStringExtra("wx_code");
        // The dialog check stops a second resume from starting a duplicate request while one is
        // still pending.
        if (!StringUtils.isTrimEmpty(wxCode) && !myProgressDialog.isShowing()) {
            myProgressDialog.show();
            userRepository.wxLogin(wxCode, wxLoginCallback);
        }
    }

    /**
     * Binding needs all three values: the code typed now, phoneNum from the earlier send, and
     * openid from the 510 response.
     */
    private void wxbindPhone(String bindPhoneVerifyCode) {
        WXBindReq req = new WXBindReq();
        req.authCode = bindPhoneVerifyCode;
        req.mobile = phoneNum;
        req.openId = openid;
        myProgressDialog.show();
        userRepository.bindPhone(new Gson().toJson(req), bindPhoneCallback);
    }


    /**
     * Code 0 means the WeChat account is already linked and login completes. Code 510 with an
     * openId switches the screen to phone binding. Any other reply, or a transport failure, shows
     * an error.
     */
    ResponseCallback<LoginRes> wxLoginCallback = new ResponseCallback<LoginRes>() {
        @Override
        public void onSuccess(LoginRes res) {
            if (res.code == 0) {
                loginSuc(res);
            } else if (res.code == 510 && !TextUtils.isEmpty(res.openId)) {
                openid = res.openId;
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                setStep(STEP_WX_BINDPHONE);
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                showFailMsg("登录失败", "登录失败");
            }
        }

        @Override
        public void onFail(CommonRes res) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            showFailMsg("", "登录失败");
        }
    };

    /**
     * A successful bind also returns a login result, so it finishes through the same loginSuc path
     * as the other logins.
     */
    private ResponseCallback<LoginRes> bindPhoneCallback = new ResponseCallback<LoginRes>() {
        @Override
        public void onSuccess(LoginRes res) {
            if (res.code == 0) {
                loginSuc(res);
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                showFailMsg("登录失败", "登录失败");
            }
        }

        @Override
        public void onFail(CommonRes res) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            CustomToastUtils.showShort("登录失败");
        }
    };

    /**
     * Shared end of all three login paths: it stops the resend countdown, saves phone, token and
     * hash into UserData, requests user info, and replaces this screen with MainActivity.
     */
    private void loginSuc(LoginRes res) {
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        // WeChat logins that need no binding never set phoneNum, so the number from the response
        // is used instead.
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = res.mobile;
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.phone = phoneNum;
        loginInfo.token = res.token;
        loginInfo.hash = res.hash;
        UserData.getInstance().setLoginInfo(loginInfo);
        myProgressDialog.finish("登陆成功");
        CommonTask.requestUserInfo();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server to send an SMS code to phoneNum, and moves the screen to code entry only
     * when the reply code is 0.
     */
    private void requestCheckCode() {
        AuthCodeForm form = new AuthCodeForm();
        form.mobile = phoneNum;
        form.type = 1;
        userRepository.requestCheckCode(new Gson().toJson(form), new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                if (res.code == 0) {
                    // A request started from bind-phone entry, or a resend during bind-code entry,
                    // stays in the WeChat branch. Requests from plain phone entry, or resends from
                    // code entry, go to step 3.
                    if (currentStep == 4 || currentStep == STEP_WX_BINDPHONE_VERIFY) {
                        setStep(STEP_WX_BINDPHONE_VERIFY);
                    } else {
                        setStep(STEP_INPUT_VERIFY);
                    }
                    if (countDownTimerUtils != null) {
                        countDownTimerUtils.cancel();
                        countDownTimerUtils = null;
                    }
                    // Counts down 60 000 ms in 1000 ms ticks (60 ticks). The callback below then
                    // swaps the countdown text for the resend link.
                    countDownTimerUtils = new CountDownTimerUtils(textResendTip, 60 * 1000, 1000, countDownCallback);
                    countDownTimerUtils.start();
                } else {
                    CustomToastUtils.showShort("请稍后重试");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                // A transport failure makes the send button clickable again, so the user can retry
                // after the toast.
                sendPhone.setClickable(true);
                CustomToastUtils.showShort("请稍后重试");
            }
        });
    }

    private CountDownTimerUtils.CountDownCallback countDownCallback = new CountDownTimerUtils.CountDownCallback() {
        @Override
        public void onFinish() {
            textResendTip.setVisibility(View.GONE);
            resendVerifyTv.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Logs in with the SMS code, which is sent in the form's password field together with
     * phoneNum.
     */
    private void login(String verifyCode) {
        LoginForm form = new LoginForm();
        form.mobile = phoneNum;
        form.password = verifyCode;
        myProgressDialog.show();
        userRepository.login(new Gson().toJson(form), new ResponseCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes res) {
                if (res.code == 0) {
                    loginSuc(res);
                } else {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    showFailMsg(res.msg, "请稍后重试");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                showFailMsg("", "请稍后重试");
            }
        });
    }

    /**
     * Accepts any 11-character text and stores it in phoneNum as a side effect, even when the
     * check fails. The button colour set in setStep uses the stricter RegexUtils mobile check,
     * which affects only the button's appearance.
     */
    private boolean checkPhone() {
        phoneNum = phone.getText().toString();
        return !TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11;
    }

    /**
     * @param step 1.未输入手机号 2.手机号已输入 3.输入验证码 4.绑定手机号 5.绑定手机验证码
     */
    private void setStep(int step) {
        // currentStep is assigned before the widgets change, so the text watcher, which fires when
        // setText("") runs below, already sees the new step.
        currentStep = step;
        switch (step) {
            case STEP_BEFORE_INPUT:
            case STEP_INPUT_PHONE:
                sendPhone.setText("发送验证码");
                phone.setVisibility(View.VISIBLE);
                phone.setHint("请输入手机号码");
                textWelcome.setVisibility(View.VISIBLE);
                registerIntro.setVisibility(View.VISIBLE);
                textWechat.setVisibility(View.VISIBLE);
                imgWechat.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                textCheck.setVisibility(View.GONE);
                textCheckTip.setVisibility(View.GONE);
                textResendTip.setVisibility(View.GONE);
                resendVerifyTv.setVisibility(View.GONE);
                phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                // Step 1 always shows a disabled-looking button. In step 2, each keystroke
                // re-enters here through the watcher and recolours the button from the current
                // text.
                if (step == STEP_BEFORE_INPUT) {
                    clearPhone.setVisibility(View.GONE);
                    sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                } else {
                    clearPhone.setVisibility(View.VISIBLE);
                    String checkPhone = phone.getText().toString();
                    if (RegexUtils.isMobileSimple(checkPhone)) {
                        sendPhone.setBackgroundResource(R.drawable.button_login_enable_bg);
                    } else {
                        sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                    }
                }
                break;
            case STEP_WX_BINDPHONE:
                // Clearing the field fires the watcher, which now sees step 4 and leaves the
                // button disabled until 11 characters are typed.
                phone.setText("");
                phone.setHint("请输入手机号码");
                textCheck.setText("请您绑定手机号码");
                phone.setVisibility(View.VISIBLE);
                sendPhone.setText("发送验证码");
                textWelcome.setVisibility(View.GONE);
                registerIntro.setVisibility(View.GONE);
                textWechat.setVisibility(View.GONE);
                imgWechat.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                textCheck.setVisibility(View.VISIBLE);
                textCheckTip.setVisibility(View.GONE);
                textResendTip.setVisibility(View.GONE);
                resendVerifyTv.setVisibility(View.GONE);
                phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                break;
            case STEP_INPUT_VERIFY:
                phone.setText("");
                phone.setHint("请输入验证码");
                textCheck.setText("请输入验证码");
                phone.setVisibility(View.VISIBLE);
                clearPhone.setVisibility(View.GONE);
                sendPhone.setText("登录");
                textWelcome.setVisibility(View.GONE);
                registerIntro.setVisibility(View.GONE);
                textWechat.setVisibility(View.GONE);
                imgWechat.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                textCheck.setVisibility(View.VISIBLE);
                textCheckTip.setVisibility(View.VISIBLE);
                textResendTip.setVisibility(View.VISIBLE);
                resendVerifyTv.setVisibility(View.GONE);
                // Code entry caps input at 6 characters, the length the watcher accepts as a
                // complete code.
                phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                break;
            case STEP_WX_BINDPHONE_VERIFY:
                phone.setText("");
                phone.setHint("请输入验证码");
                textCheck.setText("请输入验证码");
                phone.setVisibility(View.VISIBLE);
                clearPhone.setVisibility(View.GONE);
                sendPhone.setText("绑定");
                textWelcome.setVisibility(View.GONE);
                registerIntro.setVisibility(View.GONE);
                textWechat.setVisibility(View.GONE);
                imgWechat.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                textCheck.setVisibility(View.VISIBLE);
                textCheckTip.setVisibility(View.VISIBLE);
                textResendTip.setVisibility(View.VISIBLE);
                resendVerifyTv.setVisibility(View.GONE);
                // The bind-code step keeps the 11-character cap, so the watcher's check for more
                // than 6 characters can warn here.
                phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Only afterTextChanged does work. It routes by currentStep: steps 1–2 switch between
     * themselves, steps 3 and 5 validate code length, and step 4 validates phone length.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Steps 1 and 2 are the only values below 3; typing moves to step 2 and emptying the
            // field returns to step 1.
            if (currentStep < STEP_INPUT_VERIFY) {
                String inputContent = s.toString();
                if (!TextUtils.isEmpty(inputContent) && inputContent.length() > 0) {
                    setStep(STEP_INPUT_PHONE);
                } else if (TextUtils.isEmpty(inputContent) || inputContent.length() == 0) {
                    setStep(STEP_BEFORE_INPUT);
                }
            } else {
                // Example: "12345" keeps the button disabled, "123456" enables it, and a seventh
                // character (possible only in step 5) shows a toast and disables it again.
                if (currentStep == STEP_INPUT_VERIFY || currentStep == STEP_WX_BINDPHONE_VERIFY) {
                    String inputCode = s.toString();
                    if (inputCode.length() == 6) {
                        sendPhone.setBackgroundResource(R.drawable.button_login_enable_bg);
                    } else if (inputCode.length() > 6) {
                        CustomToastUtils.showShort("验证码应为6位，请检查您的输入");
                        sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                    } else {
                        sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                    }
                } else if (currentStep == 4) {
                    String checkPhone = s.toString();
                    if (checkPhone.length() == 11) {
                        sendPhone.setBackgroundResource(R.drawable.button_login_enable_bg);
                    } else if (checkPhone.length() > 11) {
                        CustomToastUtils.showShort("手机号码应为11位，请检查您的输入");
                        sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                    } else {
                        sendPhone.setBackgroundResource(R.drawable.button_login_unable_bg);
                    }
                }
            }
        }
    };
}
