/*
 * Shows the province and city from a Baidu location fix and returns them, with a typed address, to
 * the screen that started it. onCreate starts LocationUtils with a listener that keeps each fix in
 * bdLocation and writes the label, the header button runs confirm, which builds the result from
 * that state, and onDestroy stops the client.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.LocationUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Picks the place of a house for AddHouseResourseOtherActivity: the located province and city
 * plus a typed address, returned as a PoiInfo under "key_location". Without a fix the place is
 * the typed address at 0,0, the caller's own "not located" value.
 */
@ContentView(R.layout.activity_location)
public class LocationActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.location)
    private TextView location;
    @ViewInject(R.id.location_detail)
    private EditText locationDetail;

    private BDLocation bdLocation;
    private LocationUtils locationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择位置");
        setHeaderRightListener("确定", v -> confirm());
        locationUtils = LocationUtils.create(this, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation l) {
                bdLocation = l;
                String province = l.getProvince() == null ? "" : l.getProvince();
                // The city is dropped when it is missing or equals the province, so a fix with
                // province X and city X shows X once, not XX.
                String city = l.getCity() == null || l.getCity().equals(province) ? "" : l.getCity();
                location.setText(province + city);
            }
        });
        locationUtils.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stop();
    }

    private void confirm() {
        // The label's text only counts once a fix has arrived; before that, region is empty
        // whatever the label holds.
        String region = bdLocation == null ? "" : location.getText().toString();
        String detail = locationDetail.getText().toString().trim();
        // With neither a region nor a typed address there is nothing to return, so the user is
        // asked to wait or type and the screen stays open.
        if (TextUtils.isEmpty(region) && TextUtils.isEmpty(detail)) {
            CustomToastUtils.showShort("正在定位，请稍候或输入地址");
            return;
        }
        PoiInfo poi = new PoiInfo();
        // Without a fix the name falls back to the typed address, so detail "A" with no fix gives
        // name "A" and address "A".
        poi.name = TextUtils.isEmpty(region) ? detail : region;
        poi.address = detail;
        poi.location = bdLocation == null ? new LatLng(0, 0) : new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        setResult(RESULT_OK, new Intent().putExtra("key_location", poi));
        finish();
    }
}
