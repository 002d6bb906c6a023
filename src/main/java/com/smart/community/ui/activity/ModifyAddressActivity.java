/*
 * Edits one saved delivery address received as the serializable "data" extra: the form is
 * prefilled from it, an area dialog can replace the province/city/area choice, the save button
 * sends an update, and the header delete action removes the record once a warning dialog is
 * confirmed. The three region fields are shared state that only the dialog callback writes; the
 * save handler reads them to decide whether the original region names and codes are resent. A
 * successful update and a successful delete both set result code 2000 and finish, so the calling
 * screen gets the same code for either change.
 */
package com.smart.community.ui.activity;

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
import com.smart.community.net.entity.Address;
import com.smart.community.net.req.AddressUpdateReq;
import com.smart.community.net.res.AddressDeleteRes;
import com.smart.community.net.res.AddressUpdateRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.dialog.area.AreaDialog;
import com.smart.community.ui.dialog.area.ProvinceCityArea;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_address)
public class ModifyAddressActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.receiving_name_et)
    private EditText receiving_name_et;

    @ViewInject(R.id.receiving_phone_et)
    private EditText receiving_phone_et;

    @ViewInject(R.id.receiving_region_content_tv)
    private TextView receiving_region_content_tv;

    @ViewInject(R.id.receiving_address_et)
    private EditText receiving_address_et;

    @ViewInject(R.id.receiving_default_s)
    private Switch receiving_default_s;

    /**
     * Created once in initViews and reused by every tap on the region row or icon.
     */
    private AreaDialog dialog;

    private Address address = null;
    /**
     * The province, city and area fields stay null until the area dialog returns a selection.
     */
    private ProvinceCityArea province = null;
    private ProvinceCityArea city = null;
    private ProvinceCityArea area = null;
    /**
     * Holds the most specific non-null level of the latest selection; it is used only to build the
     * region text.
     */
    private ProvinceCityArea pca = null;
    private AddressRepository addressRepository = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delete and update callbacks both use this repository, so it is created before any
        // listener can fire.
        addressRepository = new AddressRepository();
        // If the extra is absent this stays null, and initData then leaves the form empty.
        address = (Address) this.getIntent().getSerializableExtra("data");
        setTitle("编辑地址");
        initViews();
        initData();
    }

    private void initViews() {
        setDeleteAddressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion request is wrapped in a Runnable and handed to the warning dialog,
                // so the dialog decides when it runs.
                DialogHelper.showDeleteAddressWarnDialog(ModifyAddressActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        addressRepository.deleteAddress(address.getId(), new ResponseCallback<AddressDeleteRes>() {
                            @Override
                            public void onSuccess(AddressDeleteRes result) {
                                // Only code 0 counts as deleted; any other code and a transport
                                // failure both show the same failure toast and keep the screen
                                // open.
                                if (result.code == 0) {
                                    CustomToastUtils.showShort("删除成功");
                                    // The same result code 2000 is set on a successful update, so
                                    // the caller sees no difference between the two.
                                    ModifyAddressActivity.this.setResult(2000);
                                    ModifyAddressActivity.this.finish();
                                } else {
                                    CustomToastUtils.showShort("删除失败");
                                }
                            }

                            @Override
                            public void onFail(CommonRes result) {
                                CustomToastUtils.showShort("删除失败");
                            }
                        });
                    }
                });
            }
        });
        dialog = new AreaDialog(this);
        dialog.setResultCallBack(new AreaDialog.OnSelectedResultCallBack() {
            @Override
            public void onResult(ProvinceCityArea province_result, ProvinceCityArea city_result, ProvinceCityArea area_result) {
                //自带回调,进行处理
                province = province_result;
                city = city_result;
                area = area_result;
                // Picks the deepest chosen level. For example, with a province and city chosen and
                // no area, pca becomes the city; with all three null, nothing on screen changes.
                pca = area !=null?area:(city!=null?city:(province!=null?province:null));
                if (pca != null){
                    // The merged name is comma-separated. For example, "中国,A,B" becomes "中国  A  B"
                    // and then " A  B", since every comma turns into two spaces and the country
                    // prefix with one space is removed.
                    receiving_region_content_tv.setText(pca.getMergerName().replace(",","  ")
                            .replace("中国 ",""));
                    receiving_region_content_tv.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }
        });
    }

    private void initData() {
        if (address != null){
            receiving_name_et.setText(address.getConsignee());
            receiving_phone_et.setText(address.getConsigneePhone());
            receiving_address_et.setText(address.getAddress());
            // Only a stored value of 1 turns the switch on; on save the switch maps back to 1 or
            // 0.
            receiving_default_s.setChecked((address.getDefaultAddress() == 1));
            // Blank parts are skipped. For example, province "P", a blank city and area "A" give
            // "P A". Prefilled text uses single spaces, while the dialog path uses double spaces.
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isTrimEmpty(address.getProvince())){
                builder.append(address.getProvince()).append(" ");
            }
            if (!StringUtils.isTrimEmpty(address.getCity())){
                builder.append(address.getCity()).append(" ");
            }
            if (!StringUtils.isTrimEmpty(address.getArea())){
                builder.append(address.getArea());
            }

            receiving_region_content_tv.setText(builder);
            receiving_region_content_tv.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.save_btn, R.id.receiving_region_iv, R.id.receiving_region_content_tv, 2131231661})
    private void onClickEvent(View view) {
        // The region text and its icon both open the same area dialog.
        switch (view.getId()) {
            case R.id.receiving_region_content_tv:
            case R.id.receiving_region_iv:
                dialog.show();
                break;
            case R.id.save_btn:
                String name = receiving_name_et.getText().toString().trim();
                String phone = receiving_phone_et.getText().toString().trim();
                String content = receiving_address_et.getText().toString().trim();
                int defaultAddress = (receiving_default_s.isChecked() ? 1 : 0);

                // The checks run in the order name, phone, detail. The first empty value shows its
                // toast and returns before any request is built. The values were trimmed, so
                // whitespace-only input counts as empty.
                if (StringUtils.isEmpty(name)){
                    CustomToastUtils.showShort("收货地址不能为空");
                    return;
                }
                if (StringUtils.isEmpty(phone)){
                    CustomToastUtils.showShort("电话号码不能为空");
                    return;
                }
                if (StringUtils.isEmpty(content)){
                    CustomToastUtils.showShort("详细不能为空");
                    return;
                }
                AddressUpdateReq addressUpdateReq = new AddressUpdateReq();
                addressUpdateReq.setAddress(content);
                addressUpdateReq.setConsignee(name);
                addressUpdateReq.setConsigneePhone(phone);
                addressUpdateReq.setDefaultAddress(defaultAddress);
                // If any level was picked in the dialog, only the picked levels send their name
                // and id. Otherwise all six region values are copied from the original address, so
                // an untouched region is resent unchanged.
                if (province != null || city != null || area != null){
                    if (province != null){
                        addressUpdateReq.setProvince(province.getName());
                        addressUpdateReq.setProvinceCode(province.getId());
                    }
                    if (city != null){
                        addressUpdateReq.setCity(city.getName());
                        addressUpdateReq.setCityCode(city.getId());
                    }
                    if (area != null){
                        addressUpdateReq.setArea(area.getName());
                        addressUpdateReq.setAreaCode(area.getId());
                    }
                }else {
                    addressUpdateReq.setProvince(address.getProvince());
                    addressUpdateReq.setProvinceCode(address.getProvinceCode());
                    addressUpdateReq.setCity(address.getCity());
                    addressUpdateReq.setCityCode(address.getCityCode());
                    addressUpdateReq.setArea(address.getArea());
                    addressUpdateReq.setAreaCode(address.getAreaCode());
                }
                // The original record id tells the update which address to change.
                addressUpdateReq.setId(address.getId());
                addressRepository.updateAddress(addressUpdateReq, new ResponseCallback<AddressUpdateRes>() {
                    @Override
                    public void onSuccess(AddressUpdateRes result) {
                        if (result.code == 0){
                            setResult(2000);
                            CustomToastUtils.showShort("地址修改成功");
                            ModifyAddressActivity.this.finish();
                        }else {
                            // A non-zero code goes only to the inherited checkTokenExpire. No
                            // toast is shown here and the screen stays open.
                            checkTokenExpire(result.code);
                        }
                    }

                    @Override
                    public void onFail(CommonRes result) {
                        CustomToastUtils.showShort("地址修改失败");
                    }
                });

                break;
        }
    }

}
