/*
 * Lets the user choose whether the room passed in is to be sold or rented, then opens the matching
 * publish screen. intiView reads the key_room RoomDetail and the key_other_house flag from the
 * launching intent, and jumpToPublishHouse forwards both under the same keys.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.entity.RoomDetail;

import org.xutils.view.annotation.ContentView;

/*
 *发布房源类型，
 */
@ContentView(R.layout.activity_house_publish_type)
public class AddHouseResourseTypeActivity extends XUtilsBaseActivity
implements View.OnClickListener{

    private Button typeRent;
    private Button typeSell;
    private boolean other;
    private RoomDetail roomDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("发布类型");
        intiView();
    }

    private void intiView() {
        typeRent = findViewById(R.id.house_rent);
        typeSell = findViewById(R.id.house_sell);
        typeRent.setOnClickListener(this);
        typeSell.setOnClickListener(this);
        roomDetail = getIntent().getParcelableExtra("key_room");
        // When the extra is absent this defaults to false, which treats the room as one from the
        // user's own list.
        other = getIntent().getBooleanExtra("key_other_house",false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.house_sell:
                jumpToPublishHouse(0);
                break;
            case R.id.house_rent:
                jumpToPublishHouse(1);
                break;
        }
    }

    /**
     * type 1 opens the rent screen; any other value, here 0 from the sell button, keeps the sell
     * screen.
     */
    private void jumpToPublishHouse(int type){
        Intent intent = new Intent(AddHouseResourseTypeActivity.this,AddHouseResourseSellActivity.class);
        if(type==1){
            //出租
            intent = new Intent(AddHouseResourseTypeActivity.this,AddHouseResourseRentActivity.class);
        }
        intent.putExtra("key_room",(Parcelable)roomDetail);
        intent.putExtra("key_other_house",other);
        startActivity(intent);
    }
}
