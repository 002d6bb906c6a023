/*
 * Shows the signed-in user's portrait, nickname, mobile and current room label, and sends taps on
 * its entries to other activities. The view is inflated once and kept in rootView, so initView and
 * registerBroadcast run only on the first onCreateView. Each onResume calls initData, which either
 * asks CommonTask for user info (logged in but none cached) or fills the views from UserData and
 * RoomsData. A local "com.action.update.userinfo" broadcast calls updateUserInfo again, and
 * onDestroy unregisters that receiver. The wallet entry passes through HeliUtils.canPay before
 * BalanceActivity opens.
 */
package com.smart.community.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.ImagManager;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.CommonTask;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.ui.activity.AddressesActivity;
import com.smart.community.ui.activity.BalanceActivity;
import com.smart.community.ui.activity.FeedbackActivity;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.HelpActivity;
import com.smart.community.ui.activity.MinePublishActivity;
import com.smart.community.ui.activity.MyOrderActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.SelfHelpAuthActivity;
import com.smart.community.ui.activity.SettingActivity;
import com.smart.community.ui.activity.UserInfoActivity;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;

/**
 * 我的主页
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached inflated view; reusing it means inflation, view lookup and listener wiring happen
     * only once per fragment instance.
     */
    private View rootView;
    private ImageView head;
    private View wallet;
    private View changeRoom;
    private View minePublish;
    private View autoAuth;
    private View useHelp;
    private View feedback;
    private View setting;
    private View kefu;


    private TextView name;
    private TextView phone;
    private TextView room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and registers, so the receiver is registered once, which
        // matches the single unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initView(rootView);

            registerBroadcast();
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so changes made in activities opened from here show up when the
        // user comes back.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering is swallowed, so the rest of onDestroy is never
        // interrupted by it.
        try {
            LocalBroadcastManager.getInstance(SmartCommunityApplication.getAppContext())
                    .unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {

        }
    }


    private void initData() {
        // This branch draws nothing; the views get filled when the receiver below gets the update
        // action and calls updateUserInfo. A logged-out user takes the else branch, where only the
        // room label is set.
        if (UserData.getInstance().isLogin() && UserData.getInstance().getUserInfo() == null) {
            //已经登录了 但是没有 userinfo
            CommonTask.requestUserInfo();
        } else {
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        UserInfo userInfo = UserData.getInstance().getUserInfo();
        // Each field overwrites its view only when non-empty, so a null or empty value keeps the
        // previous text, or the layout default on first show.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.portraitUrl)) {
                ImagManager.loadCircleImg(getContext(), userInfo.portraitUrl, head, R.mipmap.default_head);
            }

            if (!TextUtils.isEmpty(userInfo.nickname)) {
                name.setText(userInfo.nickname);
            }
            if (!TextUtils.isEmpty(userInfo.mobile)) {
                phone.setText(userInfo.mobile);
            }
        }
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // Default label, kept when room info is null, is of neither handled type, or is an Estate
        // with an empty estate name.
        String roomShowName = "请选择房号";

        if (roomInfo instanceof Estate){
            if (!TextUtils.isEmpty(roomInfo.getEstateName())) {
                roomShowName = roomInfo.getEstateName();
            }
        } else if (roomInfo instanceof RoomDetail){
            // A RoomDetail prefers its position text; otherwise the label joins estateName and
            // alleyName with one space, e.g. "A" and "3" give "A 3".
            RoomDetail roomDetail = (RoomDetail) roomInfo;
            if (!TextUtils.isEmpty(roomDetail.position)){
                roomShowName = roomDetail.position;
            } else {
                roomShowName = roomDetail.estateName + " " + roomDetail.alleyName;
            }
        }

        room.setText(roomShowName);
    }


    /**
     * this is the broadcast receiver for the notification of user info update
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Switching on a null String throws NullPointerException, so a missing intent or
            // action is dropped here first.
            if (intent == null || intent.getAction() == null)
                return;

            switch (intent.getAction()) {

                // Must match the action given to the IntentFilter in registerBroadcast, or this
                // case is never reached.
                case "com.action.update.userinfo":
                    updateUserInfo();
                    break;


            }

        }
    };


    /**
     * Looks up the views and makes this fragment the click listener for all of them; mine_order,
     * mine_pay and receiving_addresses are wired without keeping a field.
     */
    private void initView(View rootView) {
        head = rootView.findViewById(R.id.head);
        name = rootView.findViewById(R.id.me_name);
        phone = rootView.findViewById(R.id.me_phone);
        wallet = rootView.findViewById(R.id.me_wallet);


        changeRoom = rootView.findViewById(R.id.change_room_num);
        room = rootView.findViewById(R.id.room_name);

        minePublish = rootView.findViewById(R.id.mine_publish);

        autoAuth = rootView.findViewById(R.id.auto_auth);

        useHelp = rootView.findViewById(R.id.use_help);
        feedback = rootView.findViewById(R.id.idea_feedback);
        setting = rootView.findViewById(R.id.setting);
        kefu = rootView.findViewById(R.id.kefu);


        rootView.findViewById(R.id.mine_order).setOnClickListener(this);
        rootView.findViewById(R.id.mine_pay).setOnClickListener(this);
        rootView.findViewById(R.id.receiving_addresses).setOnClickListener(this);

        head.setOnClickListener(this);
        wallet.setOnClickListener(this);
        changeRoom.setOnClickListener(this);
        minePublish.setOnClickListener(this);
        autoAuth.setOnClickListener(this);
        useHelp.setOnClickListener(this);
        feedback.setOnClickListener(this);
        setting.setOnClickListener(this);
        kefu.setOnClickListener(this);
    }


    private void registerBroadcast() {
        //register the broadcast for the user info update
        //注册本地广播
        IntentFilter intentFilter = new IntentFilter("com.action.update.userinfo");

        // Registered through LocalBroadcastManager on the application context, so only broadcasts
        // sent in-process through the same manager arrive; onDestroy undoes it with the same
        // context.
        LocalBroadcastManager.getInstance(SmartCommunityApplication.getAppContext())
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Left empty; refreshing goes through onResume and the broadcast receiver instead.
     */
    @Override
    public void updateUI() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed fall through the switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.mine_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.mine_pay:
                H5BrowerActivity.open(getActivity(), "https://pay.example/", "开通支付");
                break;
            case R.id.auto_auth:
                startActivity(new Intent(getActivity(), SelfHelpAuthActivity.class));
                break;
            case R.id.mine_publish:
                startActivity(new Intent(getActivity(), MinePublishActivity.class));
                break;
            case R.id.use_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

            case R.id.head:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.me_wallet:
                initCheck();
                break;
            case R.id.change_room_num:
                startActivity(new Intent(getActivity(), RoomChangeActivity.class));
                break;
            case R.id.idea_feedback:
                // When RoomsData reports hasNoAuth, the intro screen opens instead of feedback and
                // the method returns early.
                if (RoomsData.getInstance().hasNoAuth()) {
                    startActivity(new Intent(getActivity(), FuncIntroActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.receiving_addresses:
                startActivity(new Intent(getActivity(), AddressesActivity.class));
                break;

            case R.id.kefu:
                // This local variable hides the phone TextView field within the case; the field is
                // left untouched.
                String phone = "01000000000";
                // The cast requires the host activity to be an XUtilsBaseActivity; any other host
                // throws ClassCastException here.
                JumpManager.jumpToCall((XUtilsBaseActivity) getActivity(), phone);

                break;


        }
    }

    /**
     * Asks HeliUtils.canPay whether the wallet may open; the callback's code picks the outcome,
     * and is_vip decides between BalanceActivity and the membership dialog.
     */
    private void initCheck(){
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int code, String msg, boolean is_vip, final AipMemberEntity aipMemberEntity) {
                switch (code) {
                    case 1:
                       //return 1 success
                        if (is_vip) {
                            // Only reached for code 1 with is_vip true; getActivity() is read
                            // inside the callback, so it depends on the fragment still being
                            // attached when the result arrives.
                            Intent intent = new Intent(getActivity(), BalanceActivity.class);
                            startActivity(intent);
                        } else {
                            // Non-members get a two-button dialog instead of the balance screen;
                            // confirm leads to the payment page and cancel only closes it.
                            DialogCreater.alertDialog(getActivity(), "提示", R.color.colorBlack, "您需要开通支付会员才可使用该功能",
                                    R.color.colorTextDefault, "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {

                                        @Override
                                        public void confirm(Dialog dialog) {
                                            // The dialog is dismissed before opening the browser
                                            // activity, so it is not left showing behind the new
                                            // screen.
                                            dialog.dismiss();
                                            H5BrowerActivity.open(getActivity(), "https://pay.example/", "开通支付");
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }

                        break;
                    // A -1 result shows the message as a short toast; codes -2 and -3 do the same,
                    // and any other code does nothing at all.
                    case -1:
                        CustomToastUtils.showShort(msg);
                        break;
                    case -2:
                    case -3:
                        CustomToastUtils.showShort(msg);
                        break;
                }
            }
        });
    }


}
