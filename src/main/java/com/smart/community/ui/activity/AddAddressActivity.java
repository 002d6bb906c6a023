/*
 * Collects a new shipping address and sends it through AddressRepository.updateAddress. An
 * AreaDialog selection fills province, city and area, and pca holds the most specific level
 * chosen. On save, name, phone, region and detail are validated in that order. On response code 0
 * the activity sets a result and finishes. When the "from" extra is "ConfirmOrderActivity", it
 * returns code 2001 with the saved address in the "data" extra; otherwise it returns code 2000.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.AddressRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.req.AddressUpdateReq;
import com.smart.community.net.res.AddressUpdateRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.dialog.area.AreaDialog;
import com.smart.community.ui.dialog.area.ProvinceCityArea;
import com.smart.community.utils.CustomToastUtils;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends XUtilsBaseActivity {

    /**
     * OP_TYPE_DATA marks a caller that wants the created address returned.
     */
    private final static int OP_TYPE_NONE = 0;
    private final static int OP_TYPE_DATA = 1;
    /**
     * These view fields are filled by xUtils view injection, not findViewById.
     */
    @ViewInject(R.id.receiving_name_et) private EditText receiving_name_et;
    @ViewInject(R.id.receiving_phone_et) private EditText receiving_phone_et;
    @ViewInject(R.id.receiving_address_et) private EditText receiving_address_et;
    @ViewInject(R.id.receiving_default_s)  private Switch receiving_default_s;
    @ViewInject(R.id.receiving_region_content_tv) private TextView receiving_region_content_tv;
    private AreaDialog dialog;

    private int opType = OP_TYPE_NONE;
    private Map<Integer, ProvinceCityArea> currentMap = null;
    private ProvinceCityArea province = null;
    private ProvinceCityArea city = null;
    private ProvinceCityArea area = null;
    /**
     * Null until the dialog returns at least one level; save refuses to proceed while it is null.
     */
    private ProvinceCityArea pca = null;
    private AddressRepository addressRepository = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addressRepository = new AddressRepository();
        String from = this.getIntent().getStringExtra("from");
        if(from != null) {
            // Only "ConfirmOrderActivity" is recognized; a missing or other value keeps
            // OP_TYPE_NONE.
            switch (from) {
                case "ConfirmOrderActivity":
                    this.opType = OP_TYPE_DATA;
                    break;
            }
        }
        this.setTitle("添加地址");
        initViews();
    }

    private void initViews() {
        dialog = new AreaDialog(this);
        dialog.setResultCallBack(new AreaDialog.OnSelectedResultCallBack() {
            @Override
            public void onResult(ProvinceCityArea area1, ProvinceCityArea area2, ProvinceCityArea area3) {
                province = area1;
                city = area2;
                area = area3;
                ProvinceCityArea pcas = null;
                if(area != null) {
                    pcas = area;
                } else if(city != null) {
                    pcas = city;
                }  else if (province != null) {
                    pcas = province;
                }
                pca = pcas;
                if(pcas != null) {
                    receiving_region_content_tv.setText(pcas.getMergerName().replace(",", "  ").replace("中国 ",""));
                    receiving_region_content_tv.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }
        });
    }

    /**
     * The listener is bound to the four raw ids listed here, while the switch matches R.id names,
     * so a case only fires if its view's id is among these values.
     */
    @Event(type = View.OnClickListener.class, value = {2131231730, 2131231663, 2131231662, 2131231661})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.receiving_region_content_tv:
            case R.id.receiving_region_iv:
                this.dialog.show();
                break;
            case R.id.save_btn:
                // 要更新的需要收货人姓名，手机号，所在地区，收货地址
                String name = receiving_name_et.getText().toString().trim();
                // Fields are trimmed, so input of only whitespace counts as empty.
                String phone = receiving_phone_et.getText().toString().trim();
                String address = receiving_address_et.getText().toString().trim();
                int isDefaultAddress = receiving_default_s.isChecked() ? 1 : 0;
                // 验证参数
                if(StringUtils.isEmpty(name)) {
                    CustomToastUtils.showShort("收货地址不能为空");
                    return;
                }
                if(StringUtils.isEmpty(phone)) {
                    CustomToastUtils.showShort("电话号码不能为空");
                    return;
                }
                // The region check needs only one chosen level, at any depth.
                if (this.pca == null) {
                    CustomToastUtils.showShort("请选择所在地区");
                    return;
                }
                if(StringUtils.isEmpty(address)) {
                    CustomToastUtils.showShort("详细不能为空");
                    return;
                }

                // 创建更新请求
                AddressUpdateReq req = new AddressUpdateReq();
                req.setAddress(address);
                req.setConsignee(name);
                req.setConsigneePhone(phone);
                req.setDefaultAddress(isDefaultAddress);
                // Each level is set only if chosen; an unchosen level stays unset on the request.
                if(province != null) {
                    req.setProvince(province.getName());
                    req.setProvinceCode(province.getId());
                }
                if(city != null) {
                    req.setCity(city.getName());
                    req.setCityCode(city.getId());
                }
                if(area != null) {
                    req.setArea(area.getName());
                    req.setAreaCode(area.getId());
                }
                // The request is asynchronous; the outcome arrives in responseCallback.
                this.addressRepository.updateAddress(req, responseCallback);
                break;
        }
    }

    private ResponseCallback<AddressUpdateRes> responseCallback = new ResponseCallback<AddressUpdateRes>() {
        @Override
        public void onSuccess(AddressUpdateRes data) {
            if(data.code == 0) {
                // The result code tells the caller whether an address comes back in "data".
                if(opType == OP_TYPE_DATA) {
                    Intent intent = new Intent();
                    intent.putExtra("data", data.data);
                    setResult(2001, intent); //返回地址结果码，并且带返回数据
                } else {
                    setResult(2000); //返回结果码
                }
                CustomToastUtils.showShort("地址添加成功");
                // Finishes only on code 0; any other code leaves the form open after the token
                // check.
                finish();
            } else { // 失败判断异常
                checkTokenExpire(data.code);
            }
        }

        @Override
        public void onFail(CommonRes data) {
            // A transport failure keeps the activity open with every field intact for a retry.
            CustomToastUtils.showShort("地址添加失败");
        }
    };
}
