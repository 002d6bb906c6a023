/*
 * Bottom-sheet style dialog for prepaying a parking card, offering four fixed terms of 1, 4, 8 and
 * 12 months. The constructor builds everything through init(): it asks ParkCardPrepayUtils for one
 * discount object per term from the EstateParam, renders each option's label and discount badge,
 * and preselects the 12-month term. Tapping an option moves the highlight and updates the amount
 * shown. The pay button hands the current selection to the registered OnPayClickListener.
 */
package com.smart.community.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.ui.utils.ParkCardPrepayUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName:ParkCardPrepayDialogHelper
 * @Description: 停车缴费dialog
 */
public class ParkCardPrepayDialogHelper {
    /**
     * Activity that hosts the dialog and supplies the context for inflation and size conversion.
     */
    private Activity activity;
    private Dialog dialog;
    @ViewInject(R.id.m1_rl)
    private RelativeLayout m1_rl;
    @ViewInject(R.id.m4_rl)
    private RelativeLayout m4_rl;
    @ViewInject(R.id.m8_rl)
    private RelativeLayout m8_rl;
    @ViewInject(R.id.m12_rl)
    private RelativeLayout m12_rl;

    @ViewInject(R.id.m1_tv)
    private TextView m1_tv;
    @ViewInject(R.id.m4_tv)
    private TextView m4_tv;
    @ViewInject(R.id.m8_tv)
    private TextView m8_tv;
    @ViewInject(R.id.m12_tv)
    private TextView m12_tv;

    @ViewInject(R.id.real_amt_tv)
    private TextView real_amt_tv;

    @ViewInject(R.id.m1_discount_tv)
    private TextView m1_discount_tv;

    @ViewInject(R.id.m4_discount_tv)
    private TextView m4_discount_tv;

    @ViewInject(R.id.m8_discount_tv)
    private TextView m8_discount_tv;

    @ViewInject(R.id.m12_discount_tv)
    private TextView m12_discount_tv;

    private View mainView;
    private EstateParam estateParam;

    /**
     * One discount per term, computed once in init() from estateParam and never recomputed.
     */
    private ParkCardPrepayUtils.ParkCardPerpayDiscount discountM1;
    private ParkCardPrepayUtils.ParkCardPerpayDiscount discountM4;
    private ParkCardPrepayUtils.ParkCardPerpayDiscount discountM8;
    private ParkCardPrepayUtils.ParkCardPerpayDiscount discountM12;

    /**
     * The term currently highlighted; init() sets it to the 12-month option, and each option tap
     * replaces it.
     */
    private ParkCardPrepayUtils.ParkCardPerpayDiscount selected = null;

    private OnPayClickListener onPayClickListener;

    /**
     * The dialog is fully built here, so show() can be called right after construction.
     */
    public ParkCardPrepayDialogHelper(Activity activity, EstateParam estateParam) {
        this.activity = activity;
        this.estateParam = estateParam;
        init();
    }

    public void init() {
        mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_park_card_prepay, null);
        dialog = new Dialog(activity, R.style.BottomDialogStyle);
        dialog.setContentView(mainView);
        // Injection fills the annotated views and binds onClick; it must run before showContent
        // and selectPrepayMonth, which use those views.
        x.view().inject(this, mainView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        discountM1 = ParkCardPrepayUtils.getDiscount(estateParam, 1);
        discountM4 = ParkCardPrepayUtils.getDiscount(estateParam, 4);
        discountM8 = ParkCardPrepayUtils.getDiscount(estateParam, 8);
        discountM12 = ParkCardPrepayUtils.getDiscount(estateParam, 12);
        showContent(m1_tv, discountM1, m1_discount_tv);
        showContent(m4_tv, discountM4, m4_discount_tv);
        showContent(m8_tv, discountM8, m8_discount_tv);
        showContent(m12_tv, discountM12, m12_discount_tv);
        // Preselects the longest term so that the amount field is filled on first display.
        selectPrepayMonth(discountM12);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AutoSizeUtils.dp2px(activity, 540);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
    }

    @Event(value = {
            R.id.m1_rl,
            R.id.m4_rl,
            R.id.m8_rl,
            R.id.m12_rl,

            R.id.close_iv,
            R.id.pay_tv
    })
    private void onClick(View v) {
        // Clicks arrive through xUtils from the six ids listed in the annotation.
        switch (v.getId()) {
            case R.id.m1_rl:
                // Each term row is made unclickable for 50 ms so that a quick double tap is
                // handled once; the re-enable runs on the UI thread.
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 50);
                selectPrepayMonth(discountM1);
                break;
            case R.id.m4_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 50);
                selectPrepayMonth(discountM4);
                break;
            case R.id.m8_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 50);
                selectPrepayMonth(discountM8);
                break;
            case R.id.m12_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 50);
                selectPrepayMonth(discountM12);
                break;
            case R.id.pay_tv:
                // With no listener registered, the pay tap does nothing; the dialog stays open
                // either way.
                if (onPayClickListener != null) {
                    onPayClickListener.onPayClick(selected);
                }
                break;
            case R.id.close_iv:
                dismiss();
                break;
        }
    }

    /**
     * Sets a term's label in two text sizes and shows its discount badge only when
     * isShowDiscount() is true. The first six characters of getContent() are drawn at 23sp and the
     * rest at 16sp, so the content must be at least six characters long or setSpan throws
     * IndexOutOfBoundsException. For example, content of length 10 gets 23sp on indices 0 to 5 and
     * 16sp on indices 6 to 9.
     */
    private void showContent(TextView monthsTv, ParkCardPrepayUtils.ParkCardPerpayDiscount discount, TextView discountTv) {
        boolean showDiscount = discount.isShowDiscount();
        String content = discount.getContent();
        Spannable textSpan = new SpannableString(content);
        int size1 = AutoSizeUtils.sp2px(activity, 23);
        int size2 = AutoSizeUtils.sp2px(activity, 16);
        textSpan.setSpan(new AbsoluteSizeSpan(size1, false), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new AbsoluteSizeSpan(size2, false), 6, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        monthsTv.setText(textSpan);
        if (showDiscount) {
            discountTv.setVisibility(View.VISIBLE);
            discountTv.setText(discount.getDiscountStr());
        } else {
            discountTv.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four rows to the default background and black text, then highlights only the row
     * whose getMonths() matches. The reset is what clears the previous highlight. A month count
     * other than 1, 4, 8 or 12 still becomes the selection but leaves every row unhighlighted.
     */
    private void selectPrepayMonth(ParkCardPrepayUtils.ParkCardPerpayDiscount prepayDiscount) {
        this.selected = prepayDiscount;
        m1_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_bg);
        m4_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_bg);
        m8_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_bg);
        m12_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_bg);

        m1_tv.setTextColor(ColorUtils.getColor(R.color.colorBlack));
        m4_tv.setTextColor(ColorUtils.getColor(R.color.colorBlack));
        m8_tv.setTextColor(ColorUtils.getColor(R.color.colorBlack));
        m12_tv.setTextColor(ColorUtils.getColor(R.color.colorBlack));

        switch (selected.getMonths()) {
            case 1:
                m1_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_selected_bg);
                m1_tv.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                break;
            case 4:
                m4_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_selected_bg);
                m4_tv.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                break;
            case 8:
                m8_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_selected_bg);
                m8_tv.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                break;
            case 12:
                m12_rl.setBackgroundResource(R.drawable.property_fee_prepay_item_selected_bg);
                m12_tv.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                break;
        }
        // The amount shown is the selection's real amount string with a yuan sign in front.
        real_amt_tv.setText("¥" + selected.getRealAmtStr());
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * dismiss() hides the dialog but keeps it, so a later show() brings back the same selection.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    /**
     * Returns the highlighted term; after construction this is the 12-month discount until the
     * user picks another.
     */
    public ParkCardPrepayUtils.ParkCardPerpayDiscount getSelected() {
        return selected;
    }

    /**
     * Callback for the pay button; it receives the term that is selected at the moment of the tap.
     */
    public interface OnPayClickListener {
        void onPayClick(ParkCardPrepayUtils.ParkCardPerpayDiscount selected);
    }
}
