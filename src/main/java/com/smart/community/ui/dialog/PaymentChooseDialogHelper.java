/*
 * Shows a bottom-sheet dialog with a fixed set of payment rows, each toggled like a radio button,
 * and reports the chosen numeric pay type through PayCallBack. show() inflates the layout once,
 * then on each call hides two rows and fills in the amount and the user's balance. Clicks on a row
 * or on its check image clear every mark with clearCheck(), mark the clicked one and store its
 * code, 1 to 7, in payType. The pay button sends that code to the callback and dismisses the
 * dialog, while the close icon cancels it and reports a close without paying.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PaymentChooseDialogHelper {
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;

    @ViewInject(R.id.pay_balance_amount)
    private TextView pay_balance_amount;

    @ViewInject(R.id.pay_balance_check)
    private ImageView pay_balance_check;
    @ViewInject(R.id.pay_weixin_check)
    private ImageView pay_weixin_check;
    @ViewInject(R.id.pay_zhifubao_check)
    private ImageView pay_zhifubao_check;
    @ViewInject(R.id.pay_wxa_check)
    private ImageView pay_wxa_check;
    @ViewInject(R.id.pay_wxa1_check)
    private ImageView pay_wxa1_check;
    @ViewInject(R.id.pay_wxa2_check)
    private ImageView pay_wxa2_check;
    @ViewInject(R.id.pay_ysf_check)
    private ImageView pay_ysf_check;

    @ViewInject(R.id.pay_balance_rl)
    private RelativeLayout pay_balance_rl;
    @ViewInject(R.id.pay_weixin_rl)
    private RelativeLayout pay_weixin_rl;
    @ViewInject(R.id.pay_zhifubao_rl)
    private RelativeLayout pay_zhifubao_rl;
    @ViewInject(R.id.pay_wxa1_rl)
    private RelativeLayout pay_wxa1_rl;
    @ViewInject(R.id.pay_wxa2_rl)
    private RelativeLayout pay_wxa2_rl;

    /**
     * Starts at 5 and is not reset by show(), so a choice made earlier carries over when the same
     * helper is shown again.
     */
    private int payType = 5;
    private Dialog dialog;
    private Context context;

    private PayCallBack callBack = null;

    public PaymentChooseDialogHelper(Context context) {
        this.context = context;
    }

    public interface PayCallBack {
        void onPay(int payType);

        void onCloseDialogWithoutPay();
    }

    /**
     * The check image and the whole row are both listed for each method, so a tap on either
     * selects it; xUtils binds these ids only after show() injects the view.
     */
    @Event({R.id.close_iv, R.id.pay_balance_check, R.id.pay_weixin_check, R.id.pay_zhifubao_check,R.id.pay_ysf_check,
            R.id.pay_wxa_check, R.id.pay_wxa1_check, R.id.pay_wxa2_check,
            R.id.pay_balance_rl, R.id.pay_weixin_rl, R.id.pay_zhifubao_rl,R.id.pay_ysf_rl,
            R.id.pay_wxa_rl, R.id.pay_wxa1_rl, R.id.pay_wxa2_rl,
            R.id.pay_btn})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                close();
                if (callBack != null) {
                    callBack.onCloseDialogWithoutPay();
                }
                break;
            case R.id.pay_balance_check:
            case R.id.pay_balance_rl:
                // Each selection case clears every mark first, which also sets payType to 0, then
                // marks one image and stores its code, so exactly one code is active after any row
                // tap.
                clearCheck();
                pay_balance_check.setImageResource(R.mipmap.address_selected);
                payType = 1;
                break;
            case R.id.pay_weixin_check:
            case R.id.pay_weixin_rl:
                clearCheck();
                pay_weixin_check.setImageResource(R.mipmap.address_selected);
                payType = 2;
                break;
            case R.id.pay_zhifubao_check:
            case R.id.pay_zhifubao_rl:
                clearCheck();
                pay_zhifubao_check.setImageResource(R.mipmap.address_selected);
                payType = 3;
                break;
            case R.id.pay_ysf_check:
            case R.id.pay_ysf_rl:
                clearCheck();
                pay_ysf_check.setImageResource(R.mipmap.address_selected);
                payType = 4;
                break;
            case R.id.pay_wxa_check:
            case R.id.pay_wxa_rl:
                clearCheck();
                pay_wxa_check.setImageResource(R.mipmap.address_selected);
                payType = 5;
                break;
            case R.id.pay_wxa1_check:
            case R.id.pay_wxa1_rl:
                clearCheck();
                pay_wxa1_check.setImageResource(R.mipmap.address_selected);
                payType = 6;
                break;
            case R.id.pay_wxa2_check:
            case R.id.pay_wxa2_rl:
                clearCheck();
                pay_wxa2_check.setImageResource(R.mipmap.address_selected);
                payType = 7;
                break;
            case R.id.pay_btn:
                // The code is 0 or less only after clearCheck ran without a following selection;
                // in that case the dialog stays open and a toast asks the user to choose.
                if (payType <= 0) {
                    ToastUtils.showShort("请选择支付方式");
                    return;
                }
                if (callBack != null) {
                    callBack.onPay(payType);
                }
                // dismiss here, not close(), so onCloseDialogWithoutPay is not called after a
                // payment choice.
                dialog.dismiss();
                break;
        }
    }

    /**
     * Resets all seven check images and the stored code together; the selection cases in
     * onClickEvent rely on this to keep only one mark set.
     */
    private void clearCheck() {
        pay_balance_check.setImageResource(R.mipmap.pay_unselected);
        pay_weixin_check.setImageResource(R.mipmap.pay_unselected);
        pay_zhifubao_check.setImageResource(R.mipmap.pay_unselected);
        pay_wxa_check.setImageResource(R.mipmap.pay_unselected);
        pay_wxa1_check.setImageResource(R.mipmap.pay_unselected);
        pay_wxa2_check.setImageResource(R.mipmap.pay_unselected);
        pay_ysf_check.setImageResource(R.mipmap.pay_unselected);
        payType = 0;
    }

    /**
     * Inflates and injects the layout on the first call only; the steps after this block run on
     * every call and need the views injected here.
     */
    public void show(BigDecimal amount) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null);
            x.view().inject(this, rootView);
            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(rootView);
        }

        // These two rows are hidden on every show, so their methods can't be chosen by tapping the
        // row itself.
        pay_wxa1_rl.setVisibility(View.GONE);
        pay_wxa2_rl.setVisibility(View.GONE);

        String amountStr = StringUtil.priceBigDecimalFormat(amount);
        pay_amount_tv.setText("¥" + amountStr);

        //余额
        int balance = 0;
        // The balance is read only when the user data, its extended info, the user info and the
        // mobile field are all present; otherwise it stays 0 and no balance is shown.
        if (UserData.getInstance() != null && UserData.getInstance().getUserExtInfo() != null && UserData.getInstance().getUserInfo() != null && UserData.getInstance().getUserInfo().mobile != null) {
            balance = UserData.getInstance().getUserInfo().money;
        }

        // Zero or negative balances clear the label; a positive amount is formatted by
        // StringUtil.priceF2YStr and wrapped in the "remaining" text.
        if (balance <= 0) {
            pay_balance_amount.setText("");
        } else {
            String balanceYStr = StringUtil.priceF2YStr(balance);
            pay_balance_amount.setText("（剩余¥" + balanceYStr + "）");
        }
        dialog.show();
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void setCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }
}
