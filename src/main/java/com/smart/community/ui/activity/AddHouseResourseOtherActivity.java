/*
 * Collects a house that is not among the user's rooms: estate, building unit, room number, region
 * and detailed address. Tapping the region row requests the location permission and, once it is
 * granted, starts LocationActivity for a result. onActivityResult fills the region and address
 * fields and stores the picked coordinates in latitude and longitude. The next button runs save,
 * which validates the form, packs it into a RoomDetail and hands it to the type screen flagged as
 * an other house.
 */
package com.smart.community.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_add_house_resourse_other)
public class AddHouseResourseOtherActivity extends XUtilsBaseActivity
		implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the location picker's reply.
	 */
	private static final int REQUEST_LOCATION = 1;
	private static final String TAG = "AddHouseResourseOther";
	private EditText estateName;//小区名称
	private EditText alleyName;//楼栋单元
	private EditText roomName;//房间名称
	private View locationView;
	private TextView location;//地址
	private EditText locationDetail;//详细地址
	private Button next;
	private String areaCode;

	/**
	 * These stay 0 until a location result arrives; save sends them on as strings.
	 */
	private double latitude = 0;
	private double longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("发布其它房源");
		intiView();
	}

	private void intiView() {
		estateName = findViewById(R.id.estate_name);
		alleyName = findViewById(R.id.alley_name);
		roomName = findViewById(R.id.room_name);
		locationView = findViewById(R.id.location_view);
		location = findViewById(R.id.location);
		locationDetail = findViewById(R.id.location_detail);
		next = findViewById(R.id.button_next);
		next.setOnClickListener(this);
		locationView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_next://下一步
				save();
				break;
			case R.id.location_view://地区点击，选择地区
				PermissionUtils.permission("LOCATION")
						.rationale(new PermissionUtils.OnRationaleListener() {
							@Override
							public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
								Log.d(TAG, ".....................rationale " + "  ShouldRequest");
								// The permission is asked for again every time the rationale is
								// triggered, with no extra prompt to the user.
								shouldRequest.again(true);
							}
						})
						.callback(new PermissionUtils.FullCallback() {
							@Override
							public void onGranted(List<String> permissionsGranted) {
								//已获得定位权限
								Intent intent = new Intent(AddHouseResourseOtherActivity.this,
										LocationActivity.class);
								startActivityForResult(intent, REQUEST_LOCATION);
							}

							@Override
							public void onDenied(List<String> permissionsDeniedForever,
												 List<String> permissionsDenied) {
								// Only a permanent denial is acted on: the user is told the
								// permission is needed and is sent to the app's settings page,
								// since the system will no longer show the dialog. An ordinary
								// denial does nothing, so the row can simply be tapped again.
								if (!permissionsDeniedForever.isEmpty()) {
									CustomToastUtils.showShort("请授予定位权限用于选择地区");
									PermissionUtils.launchAppDetailsSettings();
								}
							}
						}).request();

				break;
			default:
				break;
		}
	}




	private void save() {
		String estate = estateName.getText().toString();
		String alley = alleyName.getText().toString();
		String room = roomName.getText().toString();

		String location_ = location.getText().toString();
		String locationDetail_ = locationDetail.getText().toString();

		String toast = "";
		// Checks run in form order and only the first missing field is reported. The region also
		// counts as missing while it still shows the placeholder 请选择.
		if (TextUtils.isEmpty(estate)) {
			toast = "请填写小区名称";
		} else if (TextUtils.isEmpty(alley)) {
			toast = "请填写楼栋单元";
		} else if (TextUtils.isEmpty(room)) {
			toast = "请填写房号";
		} else if (TextUtils.isEmpty(location_) || location_.equals("请选择")) {
			toast = "请选择地区";
		} else if (TextUtils.isEmpty(locationDetail_)) {
			toast = "请填写详细地址";
		}

		if (!TextUtils.isEmpty(toast)) {
			CustomToastUtils.showShort(toast);
			return;
		}

		RoomDetail detail = new RoomDetail();
		detail.estateName = estate;
		detail.alleyName = alley;
		detail.roomNumber = room;
		// position joins the three parts with no separator, so estate A, unit 3-2 and room 101
		// give A3-2101.
		detail.position = detail.estateName + detail.alleyName + detail.roomNumber;
		detail.address = locationDetail_;
		detail.lat = String.valueOf(latitude);
		detail.lng = String.valueOf(longitude);

		//下一步发布页面
		Intent intent = new Intent(AddHouseResourseOtherActivity.this,
				AddHouseResourseTypeActivity.class);
		intent.putExtra("key_room", (Parcelable) detail);
		// true tells the later screens that this room was typed in here rather than picked from
		// the user's own list.
		intent.putExtra("key_other_house", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a reply without extras, or a reply without a key_location PoiInfo
		// leaves the form unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_LOCATION) {
			if (null == data.getExtras()) {
				return;
			}
			PoiInfo poiInfo = data.getExtras().getParcelable("key_location");
			if (null == poiInfo) {
				return;
			}
			location.setText(poiInfo.name);
			locationDetail.setText(poiInfo.address);
			latitude = poiInfo.location.latitude;
			longitude = poiInfo.location.longitude;
		}
	}
}
