/*
 * Shows the outcome of a payment and routes the user onward from it. onCreate reads a success flag
 * and an order type from the launching intent and rejects the missing type. initView then uses
 * both values to make exactly one success or failure panel visible. onCreate also posts a
 * CommonEvent naming the cart and order-confirmation classes on EventBus. Each panel's button
 * either returns to the screen matching the order type or goes to the main screen or the order
 * list.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.CommonTask;
import com.smart.community.ui.event.CommonEvent;
import com.smart.community.utils.CustomToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_result)
public class PayResultActivity extends XUtilsBaseActivity {

    /**
     * Read from the "data" extra, which defaults to false, so a missing extra is shown as a failed
     * payment.
     */
    private boolean payFlag;//true:支付成功   false:支付失败

    @ViewInject(R.id.success_ll)
    private LinearLayout success_ll;

    @ViewInject(R.id.fail_ll)
    private LinearLayout fail_ll;

    @ViewInject(R.id.property_fee_success_ll)
    private LinearLayout property_fee_success_ll;

    @ViewInject(R.id.property_fee_fail_ll)
    private LinearLayout property_fee_fail_ll;

    @ViewInject(R.id.park_card_success_ll)
    private LinearLayout park_card_success_ll;

    @ViewInject(R.id.park_card_fail_ll)
    private LinearLayout park_card_fail_ll;

    /**
     * Only 0 is rejected in onCreate; every other value, including ones not named here, reaches
     * initView.
     */
    private int orderType = 0;//3：物业费  4：停车缴费  0：无效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payFlag = getIntent().getBooleanExtra("data",false);
        orderType = getIntent().getIntExtra("orderType",0);
        // A missing orderType extra also yields 0. The activity closes before any title is set,
        // any panel is made visible or any event is posted.
        if(orderType == 0){
            CustomToastUtils.showShort("支付结果信息获取失败");
            finish();
            return;
        }
        if(payFlag){
            setTitle("支付成功");
        }else{
            setTitle("支付失败");
        }
        initView();
        initData();

        // Posted only after a valid order type is seen. Subscribers get code 1 with these two
        // class names and a null third argument.
        String[] classNames = {TrolleyActivity.class.getName(), ConfirmOrderActivity.class.getName()};
        CommonEvent commonEvent = new CommonEvent(1,classNames,null);
        EventBus.getDefault().post(commonEvent);
    }

    private void initView() {
        // Exactly one panel is made visible per call. For example, orderType 4 with payFlag false
        // shows park_card_fail_ll. Any type other than 3, 4 or 1 uses the same generic panels as
        // 1, but without refreshing user info.
        switch (orderType){
            case 3:
                if(payFlag){
                    property_fee_success_ll.setVisibility(View.VISIBLE);
                }else{
                    property_fee_fail_ll.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if(payFlag){
                    park_card_success_ll.setVisibility(View.VISIBLE);
                }else{
                    park_card_fail_ll.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if(payFlag){
                    success_ll.setVisibility(View.VISIBLE);
                    // User info is refreshed through CommonTask only when a type-1 payment
                    // succeeded.
                    CommonTask.requestUserInfo();
                }else{
                    fail_ll.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if(payFlag){
                    success_ll.setVisibility(View.VISIBLE);
                }else{
                    fail_ll.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Event(value = {R.id.success_back_goods_rv,R.id.fail_back_goods_rv,R.id.success_see_orders_rv,R.id.property_fee_success_back_tv,
            R.id.property_fee_fail_back_tv,R.id.park_card_success_back_tv,R.id.park_card_fail_back_tv})
    private void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.park_card_fail_back_tv:
            case R.id.park_card_success_back_tv:
                // Both parking buttons lead here. FLAG_ACTIVITY_CLEAR_TOP returns to an existing
                // ParkCardActivity in the task by clearing the activities above it, rather than
                // stacking a new copy.
                Intent intent0 = new Intent(this,ParkCardActivity.class);
                intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtils.startActivity(intent0);
                finish();
                break;
            case R.id.property_fee_fail_back_tv:
                Intent intent = new Intent(this,PropertyFeeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtils.startActivity(intent);
                finish();
                break;
            // A successful property-fee payment goes to the main screen, while the failure button
            // goes back to PropertyFeeActivity.
            case R.id.property_fee_success_back_tv:
                jumpToMain();
                break;
            case R.id.success_back_goods_rv:
            case R.id.fail_back_goods_rv:
                finish();
                break;
            case R.id.success_see_orders_rv:
                // The order-list jump is issued first. The event that follows names two more
                // classes (shop and goods search) than the one posted in onCreate, and this
                // activity then closes.
                JumpManager.jump("mine_order");
                String[] classNames = {TrolleyActivity.class.getName(), ConfirmOrderActivity.class.getName(),
                        ShopActivity.class.getName(),ShopGoodsQueryActivity.class.getName()};
                CommonEvent commonEvent = new CommonEvent(1,classNames,null);
                EventBus.getDefault().post(commonEvent);

                finish();
                break;
        }
    }

    private void initData() {

    }
}
