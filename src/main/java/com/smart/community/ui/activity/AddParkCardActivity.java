/*
 * Lets a user register a vehicle plate for a household's parking card. The plate is typed on a
 * popup plate keyboard attached to the InputView, and a listener greys out or colours the confirm
 * button as the plate becomes complete. Two toggles switch between ordinary plates (7 characters)
 * and new-energy plates (8); each updates the keyboard's lock type and the normalFlag field that
 * the confirm click reads. Confirm checks the length and posts the plate, its type and the
 * household id; on success it posts a sticky event and closes the screen.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.parkingwang.keyboard.OnInputChangedListener;
import com.parkingwang.keyboard.PopupKeyboard;
import com.parkingwang.keyboard.view.InputView;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.SmartCommunityService;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.AppParkCardAddRequest;
import com.smart.community.ui.event.AddParkCardSuccessEvent;
import com.smart.community.utils.CustomToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_add_park_card)
public class AddParkCardActivity extends XUtilsBaseActivity {
    @ViewInject(R.id.input_view)
    private InputView inputView;
    private PopupKeyboard mPopupKeyboard;
    @ViewInject(R.id.ok_tv)
    private TextView ok_tv;
    @ViewInject(R.id.normal_check_ll)
    private LinearLayout normal_check_ll;
    @ViewInject(R.id.normal_car_no_iv)
    private ImageView normal_car_no_iv;
    @ViewInject(R.id.new_check_ll)
    private LinearLayout new_check_ll;
    @ViewInject(R.id.new_car_no_iv)
    private ImageView new_car_no_iv;
    //表示普通车牌还是新能源车牌
    private boolean normalFlag = true;

    //房屋账号id
    private Long houseHoldId;
    //智慧社区网络请求接口
    private SmartCommunityService smartCommunityService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加车辆");
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        // -1 marks a missing extra; in that case the householder id of the room held in RoomsData
        // is used.
        houseHoldId = getIntent().getLongExtra("houseHoldId", -1L);
        if (houseHoldId == -1L)
            houseHoldId = (long) RoomsData.getInstance().
                    getRoomInfo().getHouseHolderId().intValue();
        intiView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only on creation, so the plate view's first field is acted on
        // again whenever the screen comes back.
        inputView.performFirstFieldView();
    }

    private void intiView() {
        mPopupKeyboard = new PopupKeyboard(this);
        mPopupKeyboard.attach(inputView, this);
        mPopupKeyboard.getKeyboardEngine().setHideOKKey(false);
        mPopupKeyboard.getController().setDebugEnabled(false).setSwitchVerify(false);
        // The button background here only signals that the plate is complete; the confirm click
        // still checks the exact length itself.
        mPopupKeyboard.getController().addOnInputChangedListener(new OnInputChangedListener() {
            @Override
            public void onChanged(String pKeynumber, boolean pIsCompleted) {
                if (pIsCompleted) {
                    mPopupKeyboard.dismiss(AddParkCardActivity.this);
                    ok_tv.setBackgroundResource(R.drawable.park_card_pay_tv_bg);
                } else {
                    ok_tv.setBackgroundResource(R.drawable.park_card_pay_tv_unable_bg);
                }
            }

            @Override
            public void onCompleted(String pKeynumber, boolean pIsAutoCompleted) {
                mPopupKeyboard.dismiss(AddParkCardActivity.this);
                ok_tv.setBackgroundResource(R.drawable.park_card_pay_tv_bg);
            }
        });
    }

    @Event({R.id.ok_tv, R.id.new_check_ll, R.id.normal_check_ll})
    private void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The button is disabled for 500 ms so repeated taps do not send the request
                // twice.
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    v.setClickable(true);
                }, 500);
                //车牌类型：0-普通车牌，1-新能源车牌
                int carNoType = 0;
                String carNo = inputView.getNumber();
                // Example: in ordinary mode an 8-character plate is rejected, and in new-energy
                // mode a 7-character plate is rejected; only 7 and 8 characters pass in each mode.
                if (this.normalFlag) {
                    carNoType = 0;
                    if (carNo.length() != 7) {
                        CustomToastUtils.showLong("普通车牌长度不足");
                        return;
                    }
                } else {
                    carNoType = 1;
                    if (carNo.length() != 8) {
                        CustomToastUtils.showLong("新能源车牌长度不足");
                        return;
                    }
                }
                AppParkCardAddRequest req = new AppParkCardAddRequest();
                req.setCarNo(carNo);
                req.setCarNoType(carNoType);
                req.setHouseHoldId(houseHoldId);
                commonProgressDialog.show();
                smartCommunityService.addParkCard(req).enqueue(new retrofit2.Callback<AppRes>() {
                    @Override
                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                        if (response.isSuccessful()) {
                            AppRes appRes = response.body();
                            // Success needs checkTokenExpire to return false and code 0; otherwise
                            // the server message is shown and the screen stays open for another
                            // try.
                            if (!checkTokenExpire(appRes.getCode()) && appRes.getCode() == 0) {
                                CustomToastUtils.showShort("添加成功");
                                AddParkCardSuccessEvent event = new AddParkCardSuccessEvent(houseHoldId);
                                // The event is posted sticky, so a subscriber that registers after
                                // this screen closes still receives the household id.
                                EventBus.getDefault().postSticky(event);
                                commonProgressDialog.finish("添加成功", 200);
                                // Closing waits 200 ms, the same delay given to the progress
                                // dialog's finish message.
                                ThreadUtils.runOnUiThreadDelayed(() -> {
                                    finish();
                                }, 200);
                            } else {
                                commonProgressDialog.dismiss();
                                CustomToastUtils.showLong(appRes.getMsg());
                            }

                        } else {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes> call, Throwable t) {
                        commonProgressDialog.dismiss();
                        CustomToastUtils.showShort("网络异常，请检查网络");
                    }
                });
                break;
            case R.id.normal_check_ll:
                if (!this.normalFlag) {
                    this.normalFlag = true;
                    // Both toggles are disabled for 150 ms so a quick double tap cannot flip the
                    // mode back straight away.
                    normal_check_ll.setClickable(false);
                    new_check_ll.setClickable(false);
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        normal_check_ll.setClickable(true);
                        new_check_ll.setClickable(true);
                    }, 150);
                    normal_car_no_iv.setImageResource(R.mipmap.park_card_checked);
                    new_car_no_iv.setImageResource(R.mipmap.park_card_normal);
                    String currentNumber = inputView.getNumber();
                    // A longer plate is cut to its first 7 characters, so 8 becomes 7, and the
                    // button is coloured because 7 is a full ordinary plate.
                    if (currentNumber.length() >= 7) {
                        currentNumber = currentNumber.substring(0, 7);
                        ok_tv.setBackgroundResource(R.drawable.park_card_pay_tv_bg);
                    }
                    // The keyboard controller gets the number, trimmed if needed, with the
                    // new-energy flag false, so input continues from it in ordinary-plate mode.
                    mPopupKeyboard.getController().updateNumberLockType(currentNumber, false);
                }
                break;
            case R.id.new_check_ll:
                if (this.normalFlag) {
                    this.normalFlag = false;
                    normal_check_ll.setClickable(false);
                    new_check_ll.setClickable(false);
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        normal_check_ll.setClickable(true);
                        new_check_ll.setClickable(true);
                    }, 150);
                    normal_car_no_iv.setImageResource(R.mipmap.park_card_normal);
                    new_car_no_iv.setImageResource(R.mipmap.park_card_checked);
                    String currentNumber = inputView.getNumber();
                    // New-energy mode needs 8 characters, so any shorter plate greys out the
                    // button; the number itself is kept as it is.
                    if (currentNumber.length() < 8) {
                        ok_tv.setBackgroundResource(R.drawable.park_card_pay_tv_unable_bg);
                    }
                    mPopupKeyboard.getController().updateNumberLockType(currentNumber, true);
                }
                break;

        }
    }


    private void initData() {

    }

}
