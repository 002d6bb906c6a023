/*
 * Builds a bottom dialog offering four prepay periods (1, 4, 8 and 12 months), each with a label
 * and an optional discount line taken from PropertyFeePrepayUtils for the given EstateParam. The
 * constructor runs init, which inflates the layout, binds the views, fills in the four items and
 * preselects the 12-month option. A click on an item highlights it, reports it to the listener and
 * closes the dialog 150 ms later. The current choice is kept in selected, which callers can read
 * at any time through getSelected.
 */
package com.smart.community.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.smart.community.ui.utils.PropertyFeePrepayUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PropertyFeePrepayDialogHelper {

    private Activity activity;
    private View mainView;
    private Dialog dialog;
    private EstateParam estateParam;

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

    @ViewInject(R.id.m1_discount_tv)
    private TextView m1_discount_tv;
    @ViewInject(R.id.m4_discount_tv)
    private TextView m4_discount_tv;
    @ViewInject(R.id.m8_discount_tv)
    private TextView m8_discount_tv;
    @ViewInject(R.id.m12_discount_tv)
    private TextView m12_discount_tv;


    /**
     * Holds the option last passed to selectPrepayMonth; init always sets it, so it is non-null
     * once the constructor returns.
     */
    private PropertyFeePrepayUtils.PropertyFeePerpayDiscount selected = null;

    /**
     * Computed once in init from estateParam and reused for both the item labels and the click
     * handling; changing estateParam later has no effect on them.
     */
    private PropertyFeePrepayUtils.PropertyFeePerpayDiscount discountM1;
    private PropertyFeePrepayUtils.PropertyFeePerpayDiscount discountM4;
    private PropertyFeePrepayUtils.PropertyFeePerpayDiscount discountM8;
    private PropertyFeePrepayUtils.PropertyFeePerpayDiscount discountM12;

    public PropertyFeePrepayDialogHelper(Activity activity, EstateParam estateParam) {
        this.activity = activity;
        this.estateParam = estateParam;

        init();
    }

    public void init() {
        mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_property_fee_prepay, null);
        dialog = new Dialog(activity, R.style.BottomDialogStyle);
        dialog.setContentView(mainView);
        // Binds the @ViewInject fields and @Event handlers to the inflated layout; it must run
        // before showContent and selectPrepayMonth, which dereference those views.
        x.view().inject(this, mainView);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        discountM1 = PropertyFeePrepayUtils.getM1Discount(estateParam);
        discountM4 = PropertyFeePrepayUtils.getM4Discount(estateParam);
        discountM8 = PropertyFeePrepayUtils.getM8Discount(estateParam);
        discountM12 = PropertyFeePrepayUtils.getM12Discount(estateParam);

        showContent(m1_tv, discountM1, m1_discount_tv);
        showContent(m4_tv, discountM4, m4_discount_tv);
        showContent(m8_tv, discountM8, m8_discount_tv);
        showContent(m12_tv, discountM12, m12_discount_tv);

        // When init runs from the constructor, no listener can have been set yet, so this default
        // selection is not reported; callers read it through getSelected instead.
        selectPrepayMonth(discountM12);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AutoSizeUtils.dp2px(activity, 470);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = AutoSizeUtils.dp2px(activity, 7);
        lp.y = AutoSizeUtils.dp2px(activity, 78);
    }

    @Event(value = {
            R.id.m1_rl,
            R.id.m4_rl,
            R.id.m8_rl,
            R.id.m12_rl}
    )
    private void onClick(View view) {
        // Each branch blocks further taps on the item, applies the selection at once, then
        // re-enables the item and closes the dialog after 150 ms, so the new highlight is briefly
        // visible before the dialog goes.
        switch (view.getId()) {
            case R.id.m1_rl:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);
                selectPrepayMonth(discountM1);
                break;
            case R.id.m4_rl:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);
                selectPrepayMonth(discountM4);
                break;
            case R.id.m8_rl:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);
                selectPrepayMonth(discountM8);
                break;
            case R.id.m12_rl:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);
                selectPrepayMonth(discountM12);
                break;
        }
    }

    /**
     * Shows the option text in t with two font sizes and shows or hides the discount text dt
     * according to isShowDiscount.
     */
    private void showContent(TextView t, PropertyFeePrepayUtils.PropertyFeePerpayDiscount propertyFeePerpayDiscount, TextView dt) {
        boolean showDiscount = propertyFeePerpayDiscount.isShowDiscount();
        String content = propertyFeePerpayDiscount.getContent();
        Spannable ss = new SpannableString(content);
        int s1 = AutoSizeUtils.sp2px(activity, 23);
        int s2 = AutoSizeUtils.sp2px(activity, 16);
        // Characters 0–5 are drawn at 23sp and the rest at 16sp, so the content string must have
        // at least six characters or setSpan throws an IndexOutOfBoundsException.
        ss.setSpan(new AbsoluteSizeSpan(s1, false), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(s2, false), 6, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        t.setText(ss);

        if (showDiscount) {
            dt.setVisibility(View.VISIBLE);
            dt.setText(propertyFeePerpayDiscount.getDiscountStr());
        } else {
            // GONE rather than INVISIBLE, so an item without a discount takes up no space for that
            // line.
            dt.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four items to the plain background and black text, then marks only the one whose
     * month count matches; a count other than 1, 4, 8 or 12 leaves every item unmarked.
     */
    private void selectPrepayMonth(PropertyFeePrepayUtils.PropertyFeePerpayDiscount m) {
        selected = m;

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

        // The listener is called on every selection, including a repeated tap on the item that is
        // already selected.
        if (onSelectedPrepayItemListener != null) onSelectedPrepayItemListener.onSelectedPrepayItem(selected);
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public PropertyFeePrepayUtils.PropertyFeePerpayDiscount getSelected() {
        return selected;
    }

    public interface OnSelectedPrepayItemListener {
        void onSelectedPrepayItem(PropertyFeePrepayUtils.PropertyFeePerpayDiscount discount);
    }

    private OnSelectedPrepayItemListener onSelectedPrepayItemListener;

    public void setOnSelectedPrepayItemListener(OnSelectedPrepayItemListener listener) {
        onSelectedPrepayItemListener = listener;
    }

}
