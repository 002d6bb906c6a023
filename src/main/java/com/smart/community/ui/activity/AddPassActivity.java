/*
 * Lets the user apply for a release pass by entering a reason, the goods to release and a date,
 * then submits them and shows a success panel. Text watchers on the two input fields keep two
 * flags, and those flags decide both the save button's look and whether a save click submits. The
 * date is chosen in a picker dialog limited to today through 60 days ahead and is kept only as
 * text in time_tv, which the save path parses back to milliseconds. When the server accepts the
 * request, the activity sets result code 2000 for its caller.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.PassRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.req.CreatePassReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.ui.dialog.PickerDialog;
import com.smart.community.utils.CustomToastUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.TimePicker;
import org.jaaksi.pickerview.widget.PickerView;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_pass)
public class AddPassActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.add_ll)
    private LinearLayout add_ll;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.reason_et)
    private EditText reason_et;
    @ViewInject(R.id.effects_et)
    private EditText effects_et;

    @ViewInject(R.id.save_btn)
    private Button save_btn;

    @ViewInject(R.id.success_rl)
    private RelativeLayout success_rl;

    private PassRepository passRepository;

    private PickerDialog dialog;
    private TimePicker mTimePicker;

    /**
     * Set by InputTextWatcher type 1 whenever the reason text changes; true only while the trimmed
     * text is non-empty.
     */
    private boolean reasonEditFlag = false;
    /**
     * Set by InputTextWatcher type 2 for the goods field, under the same non-empty rule.
     */
    private boolean releaseItemsEditFlag = false;

    /**
     * Writes the picked date with the same yyyy.MM.dd pattern that the save click parses, so the
     * two patterns must stay identical.
     */
    private TimePicker.OnTimeSelectListener onTimeSelectListener = new TimePicker.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(TimePicker picker, Date date) {
            String date2String = TimeUtils.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
            time_tv.setText(date2String);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passRepository = new PassRepository();
        setTitle("申请放行条");
        initView();
        initData();
    }

    private void initView() {

        // The end of the range is computed with BigDecimal because 60 days in milliseconds
        // (86,400,000 × 60 = 5,184,000,000) is larger than the int maximum of 2,147,483,647; int
        // multiplication would overflow.
        long currentTimeMillis = System.currentTimeMillis();
        BigDecimal defaultTime = new BigDecimal(currentTimeMillis);
        BigDecimal oneDay = new BigDecimal(24 * 60 * 60 * 1000);
        BigDecimal twoMonth = oneDay.multiply(new BigDecimal(60));
        long endTime = defaultTime.add(twoMonth).longValue();

        // picker type 7: year, month and day
        mTimePicker = new TimePicker.Builder(this, 7, onTimeSelectListener).
                setRangDate(currentTimeMillis, endTime).setContainsStarDate(true).
                setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams params) {
                        pickerView.setVisibleItemCount(3);
                        int viewType = (int) pickerView.getTag();
                    }
                }).setFormatter(new TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int index, int interceptorTag, long time) {
                        if (index == 1) {
                            return time + "年";
                        } else if (index == 2) {
                            return String.format("%d月", time);
                        }
                        return super.format(picker, index, interceptorTag, time);
                    }
                })
                .create();


        // The picker's dialog is cast to PickerDialog so its title view can be set; the date click
        // handler later shows this same dialog instance.
        dialog = (PickerDialog) mTimePicker.dialog();
        TextView title = dialog.getTitleView();
        title.setText("放行日期");


        reason_et.addTextChangedListener(new InputTextWatcher(1));
        effects_et.addTextChangedListener(new InputTextWatcher(2));

    }

    /**
     * Puts today's date into time_tv, so a save works even if the picker is never opened.
     */
    private void initData() {
        String nowChooseTime = TimeUtils.date2String(new Date(), new SimpleDateFormat("yyyy.MM.dd"));
        time_tv.setText(nowChooseTime);
    }

    /**
     * The edit icon and the date text both open the picker; success_show_tv appears only after a
     * successful submit.
     */
    @Event(value = {R.id.save_btn, R.id.edit_time_iv, R.id.time_tv, R.id.success_show_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.edit_time_iv:
            case R.id.time_tv:
                dialog.showDialog();
                break;
            case R.id.save_btn:
                // The flags are checked again here because the button stays clickable even when
                // its background shows it as unavailable.
                if (!checkEditStatus()) {
                    CustomToastUtils.showShort("请确认填写申请事由、放行物品完毕");
                    return;
                }
                String timeStr = time_tv.getText().toString();
                // Parses the displayed yyyy.MM.dd text, so the pass time sent is the start of that
                // day in the device's time zone.
                long timeLong = TimeUtils.string2Millis(timeStr, new SimpleDateFormat("yyyy.MM.dd"));
                String reason = reason_et.getText().toString().trim();
                String effects = effects_et.getText().toString().trim();

                CreatePassReq passReq = new CreatePassReq();
                passReq.setApplyEvent(reason);
                passReq.setPassGoods(effects);
                passReq.setPassTime(timeLong);

                // The estate and householder ids come from the room currently held by the
                // RoomsData singleton, not from this screen.
                HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
                int houseMoldId = roomInfo.getHouseHolderId();
                int estateId = roomInfo.getEstateID();

                passRepository.requestPass(passReq, estateId, houseMoldId, new ResponseCallback<DataRes<String>>() {
                    @Override
                    public void onSuccess(DataRes<String> res) {
                        // Code 0 counts as success: the form is hidden and the success panel
                        // shown. Any other code is first passed to checkTokenExpire, and the
                        // server message is shown only when that check returns false.
                        if (res.code == 0) {
                            AddPassActivity.this.setResult(2000);
                            success_rl.setVisibility(View.VISIBLE);
                            add_ll.setVisibility(View.GONE);
                        } else {
                            boolean b = checkTokenExpire(res.code);
                            if (!b) {
                                CustomToastUtils.showLong(res.msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(CommonRes res) {
                        CustomToastUtils.showShort("网络错误");
                    }
                });
                break;
            case R.id.success_show_tv:
                // Sets result 2000 again before finishing, so the caller gets the same code
                // whichever way it is reached.
                AddPassActivity.this.setResult(2000);
                this.finish();
                break;
        }
    }

    /**
     * Returns true only when both fields hold text, and also switches the save button's
     * background, so each call updates the button's appearance as a side effect.
     */
    private boolean checkEditStatus() {
        boolean result = false;
        if (reasonEditFlag && releaseItemsEditFlag) {
            result = true;
        }
        if (result) {
            save_btn.setBackgroundResource(R.drawable.pass_submit_btn_avaliable_bg);
            return result;
        }
        save_btn.setBackgroundResource(R.drawable.button_unavaliable_bg);
        return result;

    }

    /**
     * The type value picks which flag to update: 1 for the reason field and 2 for the goods field.
     * Other values change no flag but still refresh the button.
     */
    private class InputTextWatcher implements TextWatcher {

        private int type = 0;

        public InputTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editStr = s.toString().trim();
            // Whitespace-only input counts as empty, so a field holding just spaces keeps its flag
            // false.
            boolean notEmpty = !StringUtils.isTrimEmpty(editStr);
            switch (this.type) {
                case 1:
                    AddPassActivity.this.reasonEditFlag = notEmpty;
                    break;
                case 2:
                    AddPassActivity.this.releaseItemsEditFlag = notEmpty;
                    break;
                default:
                    break;
            }
            AddPassActivity.this.checkEditStatus();
        }
    }

}
