/*
 * Lets the user set the emergency number that calls for the current room are transferred to.
 * initData takes the room from RoomsData and shows its position and any saved number. The header
 * "保存" button runs save, which checks the number and sends a CallTransferReq as JSON through
 * DoorGuardRepository. On success the number is written back to RoomsData and the screen closes
 * 1500 ms later. The phone_intro icon toggles a help view, and a touch elsewhere on the activity
 * hides it.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.CallTransferReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_call_transfer)
public class CallTransferActivity extends XUtilsBaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareDoorPasswordActivity";
    private TextView houseNum;
    private View intro;
    private EditText phone;
    private ImageView phoneIntro;
    private RoomDetail roomDetail;
    private DoorGuardRepository doorGuardRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("呼叫转接");
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setHeaderRightListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        houseNum = findViewById(R.id.house_num);
        intro = findViewById(R.id.intro);
        intro.setVisibility(View.INVISIBLE);
        phone = findViewById(R.id.phone);
        phoneIntro = findViewById(R.id.phone_intro);
        phoneIntro.setOnClickListener(this);
        doorGuardRepository = new DoorGuardRepository();
    }

    private void initData() {
        HouseHolderInfo info = RoomsData.getInstance().getRoomInfo();
        // Only a RoomDetail carries the household and room ids that save needs. Any other
        // HouseHolderInfo leaves roomDetail null, so save reports failure.
        if (info instanceof RoomDetail) {
            roomDetail = (RoomDetail) info;
            String num = "【" + roomDetail.position + "】";
            houseNum.setText(num);
            if (!TextUtils.isEmpty(roomDetail.emergencyCall)) {
                phone.setText(roomDetail.emergencyCall);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no child view consumed, so tapping blank space closes the help
        // view.
        if (intro.getVisibility() == View.VISIBLE) {
            intro.setVisibility(View.INVISIBLE);
        }
        return super.onTouchEvent(event);
    }

    private void save() {
        if (!checkPhone()) {
            CustomToastUtils.showShort("请输入正确的手机号码");
            return;
        }
        if (roomDetail == null) {
            CustomToastUtils.showShort("设置失败");
            return;
        }
        CallTransferReq callTransferReq = new CallTransferReq();
        callTransferReq.houseHoldId = roomDetail.houseHoldId;
        callTransferReq.roomId = roomDetail.roomId;
        callTransferReq.emergencyCall = phone.getText().toString();
        doorGuardRepository.saveCallTransfer(new Gson().toJson(callTransferReq), responseCallback);
    }

    /**
     * Checks only that the text is 11 characters long. Example: "12345678901" passes and "1234"
     * fails; content and prefix are not checked.
     */
    private boolean checkPhone() {
        String mobile = phone.getText().toString();
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            return true;
        }
        return false;
    }

    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes pRes) {
            if (pRes.code == 0) {
                CustomToastUtils.showShort("设置成功");
                // The cache takes the field's text as it is when the response arrives.
                RoomsData.getInstance().updateCallTransfer(phone.getText().toString());
                // finish runs 1500 ms later on mainHandler, so the success toast is shown before
                // the screen closes.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            } else {
                // An empty msg gets the generic failure toast. checkTokenExpire is reached only
                // when the server sent a message.
                if (TextUtils.isEmpty(pRes.msg)) {
                    CustomToastUtils.showShort("设置失败");
                } else {
                    CustomToastUtils.showShort(pRes.msg);
                    checkTokenExpire(pRes.code);
                }
            }
        }

        @Override
        public void onFail(CommonRes pRes) {
            CustomToastUtils.showShort("设置失败");
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.phone_intro) {
            // Toggles between VISIBLE and INVISIBLE. A GONE state is left as it is.
            if (intro.getVisibility() == View.VISIBLE) {
                intro.setVisibility(View.INVISIBLE);
            } else if (intro.getVisibility() == View.INVISIBLE) {
                intro.setVisibility(View.VISIBLE);
            }
        }
    }
}
