/*
 * Adds a floating cart button to an activity's root layout that shows the number of goods in the
 * cart as a badge and opens the cart screen when tapped. build() must run first: it inflates the
 * layout, binds the fields and click handler through xUtils, adds the view and starts a count
 * request. Counts come from TrolleyRepository, are stored in a static field and are rendered by
 * updateShow(). notifyReLoadData() repeats the fetch.
 */
package com.smart.community.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.TrolleyRepository;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.ui.activity.BaseActivity;
import com.smart.community.ui.activity.TrolleyActivity;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.UIUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车按钮
 */
public class ShoppingCarIcon {

    /**
     * Count badge. It stays null until build() injects it, which is why updateShow checks for
     * null.
     */
    @ViewInject(R.id.num_tv)
    public TextView num_tv;
    @ViewInject(R.id.shopping_car_rl)
    private RelativeLayout shopping_car_rl;
    private Activity activity;
    private View rootView;
    private TrolleyRepository trolleyRepository;

    /**
     * This field is static, so every instance shares the last successfully fetched count, and a
     * new icon can display it immediately.
     */
    private static int num = 0;

    public ShoppingCarIcon(Activity activity) {
        this.activity = activity;
        this.rootView = UIUtil.getRootView(activity);
        this.trolleyRepository = new TrolleyRepository();
    }

    /**
     * Returns false without touching the UI when the activity has no root view. The root is cast
     * to FrameLayout, so it must be one.
     */
    public boolean build() {
        if (rootView == null) {
            return false;
        }
        View contentView = activity.getLayoutInflater().inflate(R.layout.float_shopping_car, null);
        x.view().inject(this, contentView);
        FrameLayout frameLayout = (FrameLayout) rootView;
        // A 50dp square pinned bottom-left, 20dp from the left edge and 50dp above the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ConvertUtils.dp2px(50), ConvertUtils.dp2px(50));
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.setMargins(ConvertUtils.dp2px(20), 0, 0, ConvertUtils.dp2px(50));
        frameLayout.addView(contentView, params);
        loadData();
        updateShow();
        return true;
    }

    public void hide() {
        if (shopping_car_rl != null) {
            shopping_car_rl.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (shopping_car_rl != null) {
            shopping_car_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Badge rules: a count above 99 shows "99+" (for example, 150), zero or negative hides the
     * badge, and anything else prints the number.
     */
    private void updateShow() {
        if (num_tv != null) {
            if (num > 99) {
                num_tv.setVisibility(View.VISIBLE);
                num_tv.setText("99+");
            } else if (num <= 0) {
                num_tv.setVisibility(View.GONE);
                num_tv.setText("");
            } else {
                num_tv.setVisibility(View.VISIBLE);
                num_tv.setText("" + num);
            }
        }
    }

    @Event(value = R.id.shopping_car_rl)
    private void onClickEvent(View v) {
        // Request code 1001 routes the cart screen's result back to the host activity's
        // onActivityResult.
        Intent intent = new Intent(activity, TrolleyActivity.class);
        activity.startActivityForResult(intent, 1001);
    }

    private void loadData() {
        trolleyRepository.getTrolleyGoodsCount(new ResponseCallback<DataRes<Integer>>() {
            @Override
            public void onSuccess(DataRes<Integer> trolleyGoodsCount) {
                // Code 0 means success. Other codes go to whichever base activity type can check
                // token expiry, and a toast appears only when the host is neither type.
                if (trolleyGoodsCount.code == 0) {
                    ShoppingCarIcon.num = trolleyGoodsCount.data;
                    updateShow();
                } else if (activity instanceof XUtilsBaseActivity) {
                    ((XUtilsBaseActivity) activity).checkTokenExpire(trolleyGoodsCount.code);
                } else if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).checkTokenExpire(trolleyGoodsCount.code);
                } else {
                    CustomToastUtils.showShort("购物车数量请求错误");
                }
            }

            @Override
            public void onFail(CommonRes msg) {
                CustomToastUtils.showShort("网络错误");
            }
        });
        // Redraws from the cached count without waiting for the callback.
        updateShow();
    }

    /**
     * Public hook to refetch and redraw the count once build() has run.
     */
    public void notifyReLoadData() {
        loadData();
    }

}
