/*
 * Lists the user's rooms from the room repository so that one can be chosen for a listing, and
 * offers a separate path for a house that is not in that list. onCreate binds the views and starts
 * the load. The async callback keeps only rooms with customerType 1, installs the adapter, and
 * hides the list and its tip when no room qualifies. Clicks on a room row or on the publish-other
 * view come back to onClick, which opens the type screen or the free-form entry screen.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.RoomRepository;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.adapter.PublishHouseAdapter;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_add_house_resourse)
public class AddHouseResourseActivity extends XUtilsBaseActivity implements View.OnClickListener{

	private static final String TAG = AddHouseResourseActivity.class.getSimpleName();
	private TextView chooseHouseTip;
	private View others;
	private RecyclerView recyclerView;
	private View publishOther;
	private RoomRepository roomRepository;
	private PublishHouseAdapter houseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("发布房源");
		// intiView creates roomRepository, so it has to run before loadData uses it.
		intiView();
		loadData();
	}

	private void intiView() {
		chooseHouseTip = findViewById(R.id.choose_house);
		others = findViewById(R.id.others);
		publishOther = findViewById(R.id.publish_other);
		recyclerView = findViewById(R.id.recycler_view_house);
		roomRepository = new RoomRepository();
		publishOther.setOnClickListener(this);
	}

	private void loadData() {
		roomRepository.getRoomList(new ResponseCallback<RoomsRes>(){
			@Override
			public void onSuccess(RoomsRes res) {
				if (res.code == 0) {
					if(res.validList.size()==0){
						recyclerView.setVisibility(View.GONE);
						chooseHouseTip.setVisibility(View.GONE);
					}else{
						List<RoomDetail> list1 = res.validList;
						List<RoomDetail> list = new ArrayList<>();
						// Only rooms with customerType 1 are kept. For example, a validList with
						// types 1, 2, 1 yields two rows. If none match, the list is hidden just as
						// it is for an empty response.
						for (RoomDetail roomDetail : list1) {
							if (roomDetail.customerType==1){
								list.add(roomDetail);
							}
						}
						if (list.size()==0){
							recyclerView.setVisibility(View.GONE);
							chooseHouseTip.setVisibility(View.GONE);
							return;
						}
						houseAdapter = new PublishHouseAdapter(AddHouseResourseActivity.this,AddHouseResourseActivity.this);
						LinearLayoutManager layoutManager = new LinearLayoutManager(AddHouseResourseActivity.this);
						layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
						recyclerView.setLayoutManager(layoutManager);
						houseAdapter.setData(list);
						recyclerView.setAdapter(houseAdapter);
						houseAdapter.notifyDataSetChanged();

					}
				} else {
					// A non-zero code is handed to checkTokenExpire and leaves the views
					// untouched.
					checkTokenExpire(res.code);
				}
			}
			@Override
			public void onFail(CommonRes res) {

			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.house_item:
				// Row views must carry their RoomDetail as the tag, because it is cast straight
				// from getTag. A room with customerType above 1 is stopped with a toast saying the
				// user is not the owner.
				RoomDetail room = (RoomDetail) view.getTag();
				if(room.customerType>1){
					CustomToastUtils.showShort("您不是业主，请选择其他房源发布");
					return;
				}
				Intent intent = new Intent(AddHouseResourseActivity.this,AddHouseResourseTypeActivity.class);
				intent.putExtra("key_room",(Parcelable)room);
				// false marks a room picked from the user's own list; the free-form screen sends
				// true instead.
				intent.putExtra("key_other_house",false);
				startActivity(intent);
				break;
			case R.id.publish_other:
				startActivity(new Intent(AddHouseResourseActivity.this,AddHouseResourseOtherActivity.class));
				break;
			default:
				break;
		}
	}
}
