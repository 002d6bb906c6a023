/*
 * Shows the detail page of one listing for sale. The activity gets the id from the "key_id" extra
 * and loads the detail through HouseRepository. On a success code, the callback stores the
 * HouseResource and calls updateUI, which writes each present field into its view and builds the
 * phones list from the mobiles JSON. onClick uses phones to open a bottom dialog of up to three
 * contacts and to start a call for the row the user picks.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ms.banner.Banner;
import com.smart.community.R;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.Person;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.HouseResourceRes;
import com.smart.community.ui.adapter.CustomViewHolder;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HouseSellDetailActivity extends BaseActivity implements View.OnClickListener {
    private View back;
    private Banner banner;
    private TextView name;
    private TextView mask;
    private TextView price;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private ImageView tel;
    private TextView buildingTime;
    private TextView huxing;
    private TextView area;
    private TextView outType;
    private TextView floor;
    private TextView direction;
    private TextView style;
    private TextView estateName;
    private TextView addressDetail;
    private TextView createTime;
    private TextView desc;
    private TextView peitao;
    private TextView traffic;
    /**
     * Assigned only by a successful response, immediately before updateUI reads it.
     */
    private HouseResource houseResource;
    /**
     * -1 marks a missing "key_id" extra, which closes the page in initData.
     */
    private int id;
    private HouseRepository houseRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_sell_detail);
        // The order matters: houseRepository is created at the end of initView and used by
        // initData.
        initView();
        initData();
    }

    private void initData(){
        // A missing extra yields the -1 default, so the activity finishes without sending a
        // request.
        id = getIntent().getIntExtra("key_id", -1);
        if(id==-1){
            finish();
            return;
        }
        houseRepository.getHotHouseResourceDetail(id, responseCallback);
    }

    private void initView(){
        back = findViewById(R.id.back);
        banner = findViewById(R.id.banner);
        back.setOnClickListener(this);
        name = findViewById(R.id.house_name);
        mask = findViewById(R.id.house_mark);
        price = findViewById(R.id.house_price);
        label1 = findViewById(R.id.house_label1);
        label2 = findViewById(R.id.house_label2);
        label3 = findViewById(R.id.house_label3);
        tel = findViewById(R.id.tel_img);
        buildingTime = findViewById(R.id.house_create_time);
        huxing = findViewById(R.id.house_huxing);
        area = findViewById(R.id.ares);
        outType = findViewById(R.id.out_type);
        floor = findViewById(R.id.floor);
        direction = findViewById(R.id.direction);
        style = findViewById(R.id.house_decoration_style);
        estateName = findViewById(R.id.estate_name);
        addressDetail = findViewById(R.id.position_detail);
        createTime = findViewById(R.id.publish_date);
        desc = findViewById(R.id.house_desc);
        peitao = findViewById(R.id.peitao);
        traffic = findViewById(R.id.traffic);
        tel.setOnClickListener(this);
        // The banner starts with no pages and a default_rectangle placeholder holder until
        // updateUI passes it image URLs.
        List<Integer> images = new ArrayList<>();
        banner.updateBannerStyle(2);
        banner.setAutoPlay(true).setPages(images, new CustomViewHolder(R.mipmap.default_rectangle)).start();
        houseRepository = new HouseRepository();
    }

    /**
     * Callback for the single detail request; onFail covers requests that never produced a usable
     * response.
     */
    private ResponseCallback<HouseResourceRes> responseCallback = new ResponseCallback<HouseResourceRes>() {
        @Override
        public void onSuccess(HouseResourceRes response) {
            // A non-empty msg on a failure code is toasted, checked for token expiry, and nothing
            // is rendered.
            if (response.code != 0 && !TextUtils.isEmpty(response.msg)) {
                CustomToastUtils.showShort(response.msg);
                checkTokenExpire(response.code);
                return;
            }
            // Also reached with a non-zero code and an empty msg; a generic retry toast is then
            // shown and token expiry is not checked.
            if (response.code == 0) {
                //成功
                houseResource = response.info;
                updateUI();
            } else {
                //异常
                if(TextUtils.isEmpty(response.msg)){
                    CustomToastUtils.showShort("请重试");
                }
            }
        }

        @Override
        public void onFail(CommonRes errorResult) {
            CustomToastUtils.showShort("请重试");
        }
    };


    /**
     * Fills only the views whose source field is non-null or non-empty, leaving the rest as laid
     * out; houseResource must already be set.
     */
    private void updateUI(){
        if(!TextUtils.isEmpty(houseResource.title)){
            name.setText(houseResource.title);
        }
        // A null images string makes Gson return null; a JSON array of URLs becomes the banner
        // pages.
        List<String> imgList = new Gson().fromJson(houseResource.images, List.class);
        if(imgList!=null&&imgList.size()>0){
            List files = new ArrayList<>(imgList);
            banner.update(files);
        }
        mask.setText("出售");
        // sellPrice is divided by 1,000,000 and formatted with two decimals, e.g. 2500000 gives
        // "2.50" and then the suffix; null or zero leaves the view untouched.
        if(houseResource.sellPrice!=null&&houseResource.sellPrice!=0){
            float p = houseResource.sellPrice/1000000f;
            DecimalFormat fnum  = new DecimalFormat("0.00");
            String price1 = fnum.format(p);
            price.setText(price1+"万");
        }
        // The three labels here come from the comma-separated houseFacility field; entries past
        // the third are dropped and unused labels are hidden but keep their space. A value of only
        // commas splits to zero entries and hides all three.
        if(!TextUtils.isEmpty(houseResource.houseFacility)){
            String[] s = houseResource.houseFacility.split(",");
            int len = s.length;
            if(len>0){
                label1.setText(s[0]);
                label1.setVisibility(View.VISIBLE);
                if(len>1){
                    label2.setText(s[1]);
                    label2.setVisibility(View.VISIBLE);
                    if(len>2){
                        label3.setText(s[2]);
                        label3.setVisibility(View.VISIBLE);
                    }else{
                        label3.setVisibility(View.INVISIBLE);
                    }
                }else{
                    label2.setVisibility(View.INVISIBLE);
                    label3.setVisibility(View.INVISIBLE);
                }
            }else{
                label1.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);
            }
        }else{
            label1.setVisibility(View.INVISIBLE);
            label2.setVisibility(View.INVISIBLE);
            label3.setVisibility(View.INVISIBLE);
        }
        // Counts are joined with their suffixes and null ones are skipped, e.g. 3, 2, 2 gives
        // "3室2厅2卫".
        String h = "";
        if(houseResource.bedroomCounts!=null){
            h = houseResource.bedroomCounts + "室";
        }
        if(houseResource.hallCounts!=null){
            h = h + houseResource.hallCounts + "厅";
        }
        if(houseResource.toiletCounts!=null){
            h = h + houseResource.toiletCounts + "卫";
        }
        if(!TextUtils.isEmpty(h)){
            huxing.setText(h);
        }
        if(houseResource.acreage!=null){
            area.setText(String.valueOf(houseResource.acreage));
        }
        // Only values 0 and 1 have a label; other values leave the view unchanged.
        if(houseResource.stairsType!=null){
            if(houseResource.stairsType==0){
                outType.setText("楼梯");
            }else if(houseResource.stairsType==1){
                outType.setText("电梯");
            }
        }
        // e.g. floor 12 and totalFloor 30 give "12层/30层"; with only totalFloor set, the text
        // begins with the slash.
        String floorSr = "";
        if(houseResource.floor!=null){
            floorSr =  houseResource.floor + "层";
        }
        if(houseResource.totalFloor!=null){
            floorSr = floorSr + "/" + houseResource.totalFloor + "层";
        }
        if(!TextUtils.isEmpty(floorSr)){
            floor.setText(floorSr);
        }
        if(!TextUtils.isEmpty(houseResource.buildingHead)){
            direction.setText(houseResource.buildingHead);
        }
        if(!TextUtils.isEmpty(houseResource.decor)){
            style.setText(houseResource.decor);
        }
        if(!TextUtils.isEmpty(houseResource.createTime)){
            createTime.setText(houseResource.createTime);
        }
        // builtYear is shown in the view bound as buildingTime.
        if(!TextUtils.isEmpty(houseResource.builtYear)){
            buildingTime.setText(houseResource.builtYear);
        }
        if(!TextUtils.isEmpty(houseResource.estateName)){
            estateName.setText(houseResource.estateName);
        }
        if(!TextUtils.isEmpty(houseResource.address)){
            addressDetail.setText(houseResource.address);
        }
        if(!TextUtils.isEmpty(houseResource.description)){
            desc.setText(houseResource.description);
        }
        if(!TextUtils.isEmpty(houseResource.surroundingFacility)){
            peitao.setText(houseResource.surroundingFacility);
        }
        if(!TextUtils.isEmpty(houseResource.trafficRoute)){
            traffic.setText(houseResource.trafficRoute);
        }
        // Each JSON object in mobiles arrives as a LinkedTreeMap, and its nickname and mobile
        // strings are copied into a new Person; phones is replaced on every call.
        List<LinkedTreeMap> telList = new Gson().fromJson(houseResource.mobiles, List.class);
        phones = new ArrayList<>();
        if(telList!=null){
            for(Object o : telList){
                if(o instanceof LinkedTreeMap){
                    LinkedTreeMap map = (LinkedTreeMap) o;
                    String nickname = (String) map.get("nickname");
                    String mobile = (String) map.get("mobile");
                    Person person = new Person();
                    person.nickname = nickname;
                    person.mobile = mobile;
                    phones.add(person);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Person person;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tel_img:
                // Before the detail has loaded, phones is null and the tap is ignored.
                if(phones==null||phones.size()==0){
                    return;
                }
                person = phones.get(0);
                // The dialog opens only if the first contact has a mobile.
                if(person==null||TextUtils.isEmpty(person.mobile)){
                    CustomToastUtils.showShort("暂无联系方式");
                }else{
                    // Row text is the mobile, or "nickname:mobile" when there is a nickname;
                    // missing second and third contacts leave their rows null.
                    String arg0;
                    String arg1 = null;
                    String arg2 = null;
                    if(TextUtils.isEmpty(person.nickname)){
                        arg0 = person.mobile;
                    }else{
                        arg0 = person.nickname + ":" + person.mobile;
                    }
                    if(phones.size()>1){
                        person = phones.get(1);
                        if(TextUtils.isEmpty(person.nickname)){
                            arg1 = person.mobile;
                        }else{
                            arg1 = person.nickname + ":" + person.mobile;
                        }
                        if(phones.size()>2){
                            person = phones.get(2);
                            if(TextUtils.isEmpty(person.nickname)){
                                arg2 = person.mobile;
                            }else{
                                arg2 = person.nickname + ":" + person.mobile;
                            }
                        }
                    }
                    // Built on the first tap with rows passed as second, first, third contact;
                    // later taps reuse it through show().
                    if(dialog==null){
                        dialog = DialogHelper.bottomDialog(this, arg1, arg0, arg2, this);
                    }else{
                        dialog.show();
                    }
                }
                break;
            // The three rows call the first, second and third contact respectively after closing
            // the dialog.
            case R.id.select_pic:
                dialog.dismiss();
                if(phones.size()>0){
                    person = phones.get(0);
                    JumpManager.jumpToCall(this, person);
                }
                break;
            case R.id.take_pic:
                if(dialog!=null){
                    dialog.dismiss();
                }
                if(phones.size()>1){
                    person = phones.get(1);
                    JumpManager.jumpToCall(this, person);
                }
                break;
            case R.id.check_pic:
                if(dialog!=null){
                    dialog.dismiss();
                }
                if(phones.size()>2){
                    person = phones.get(2);
                    JumpManager.jumpToCall(this, person);
                }
                break;
            // Closes the dialog without clearing it, so the next icon tap shows the same instance.
            case R.id.cancel_bt:
                if(dialog!=null){
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
    /**
     * dialog is created lazily by onClick; phones is written by updateUI.
     */
    private Dialog dialog;
    private List<Person> phones;
}
