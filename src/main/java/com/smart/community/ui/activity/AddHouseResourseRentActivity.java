/*
 * Collects the details of a rental listing for the room passed in the starting Intent, checks
 * them, uploads the chosen photos and then posts the assembled HouseResource as JSON. onCreate
 * reads the room and wires the views. Tapping send runs uploadImages, which calls
 * checkHouseResource first, uploads each compressed photo, and once every upload has answered
 * hands the record to save, whose callback returns to MainActivity. The release scope comes back
 * from ProvinceChooseActivity through onActivityResult, which fills selectEstateIds either
 * directly or from an estate search; checkHouseResource will not build a record while that list is
 * empty. Two list dialogs set liveType and stairType by the index the user picks.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.Person;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.ui.adapter.HouseDivider;
import com.smart.community.ui.adapter.HouseFacAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DateUtil;
import com.smart.community.utils.ImageUtil;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.view.annotation.ContentView;

/**
 * The layout is supplied through the xUtils ContentView annotation, so the findViewById calls in
 * intiView can only succeed after super.onCreate has run.
 */
@ContentView(R.layout.activity_housee_rent)
public class AddHouseResourseRentActivity extends XUtilsBaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {
    private static final String TAG = "AddHouseResourseRentActivity";
    /**
     * These three request codes are how onActivityResult tells apart results from the photo
     * picker, the photo preview and the province chooser.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;
    private static final int REQUEST_PROVINCE = 3;

    private EditText contactPerson;
    private EditText contactPerson1;
    private EditText contactPerson2;
    private EditText contactPhone;
    private EditText contactPhone1;
    private EditText contactPhone2;
    private TextView rentType;
    private TextView outType;
    private EditText rentPrice;
    private EditText liveTime;
    private EditText description;
    private EditText peitao;
    private EditText traffic;
    private Button save;
    private TextView scope;
    private TextView addContact;
    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;
    private View fanwei;
    private TextView houseLocation;
    private View viewContactPerson1;
    private View viewContactPerson2;
    private View viewContactPhone1;
    private View viewContactPhone2;
    private View divideLine1;
    private View divideLine2;
    private View divideLine3;
    private View divideLine4;
    private View divideLine5;
    private View rentTypeView;
    private View outTypeView;
    private Dialog chooseDialog;
    /**
     * The list dialogs show these arrays, and the tapped position is stored as liveType or
     * stairType, so only 0 or 1 is ever stored.
     */
    private static String[] rentData = new String[]{"整租", "合租"};
    private static String[] outData = new String[]{"楼梯", "电梯"};
    /**
     * Stays 0, the first entry of rentData, until the user picks from the rent type dialog; the
     * same holds for stairType with outData.
     */
    private int liveType;
    private int stairType;
    private RecyclerView recyclerView;
    private HouseFacAdapter houseFacAdapter;
    private RoomDetail room;
    private EditText houseFeature;
    private EditText huxingShi;
    private EditText huxingTing;
    private EditText huxingWei;
    private EditText ya;
    private EditText fu;
    private EditText area;
    private EditText floor;
    private EditText floorAll;
    private EditText direction;
    private EditText style;
    /**
     * Points at the list that the upload callbacks fill, and is replaced with a fresh empty list
     * on every send.
     */
    private ArrayList<String> imageUrls;
    private HouseRepository houseRepository;
    private EstateRepository estateRepository;
    private UserRepository userRepository;
    private MyProgressDialog myProgressDialog;
    /**
     * Replaced every time a scope is chosen, and it must hold at least one id before
     * checkHouseResource returns a record.
     */
    private ArrayList<Integer> selectEstateIds = new ArrayList<Integer>();
    /**
     * When true, checkHouseResource copies lat and lng into the record and puts room.position in
     * front of the address.
     */
    private boolean other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("填写信息");
        // intiView calls finish when there is no room but still returns here, so this check is
        // what keeps initData from dereferencing a null room.
        intiView();
        if (room == null) {
            return;
        }
        initData();
    }

    private void intiView() {

        // The room is required. When it is missing the activity finishes before any view is looked
        // up.
        room = getIntent().getParcelableExtra("key_room");
        other = getIntent().getBooleanExtra("key_other_house", false);
        if (room == null) {
            finish();
            return;
        }
        fanwei = findViewById(R.id.fanwei);
        houseLocation = (TextView) findViewById(R.id.house_location);
        bgaSortableNinePhotoLayout = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_add_photos);
        contactPerson = (EditText) findViewById(R.id.contact_person);
        contactPhone = (EditText) findViewById(R.id.phone);
        addContact = (TextView) findViewById(R.id.add_contact);
        rentPrice = (EditText) findViewById(R.id.price);
        houseFeature = (EditText) findViewById(R.id.feature);
        rentTypeView = findViewById(R.id.rent_type_view);
        rentType = (TextView) findViewById(R.id.rent_type);
        huxingShi = (EditText) findViewById(R.id.huxing_shi);
        huxingTing = (EditText) findViewById(R.id.huxing_ting);
        huxingWei = (EditText) findViewById(R.id.huxing_wei);
        ya = (EditText) findViewById(R.id.ya_month);
        fu = (EditText) findViewById(R.id.fu_month);
        area = (EditText) findViewById(R.id.square);

        recyclerView = (RecyclerView) findViewById(R.id.house_tool);
        outTypeView = findViewById(R.id.out_type_view);
        outType = (TextView) findViewById(R.id.out_type);
        floor = (EditText) findViewById(R.id.floor);
        floorAll = (EditText) findViewById(R.id.floor_ceng);
        direction = (EditText) findViewById(R.id.house_direction);
        style = (EditText) findViewById(R.id.house_style);
        liveTime = (EditText) findViewById(R.id.house_age);
        description = (EditText) findViewById(R.id.house_desc);
        peitao = (EditText) findViewById(R.id.peitao);
        traffic = (EditText) findViewById(R.id.traffic);
        scope = (TextView) findViewById(R.id.province);
        save = (Button) findViewById(R.id.button_send);
        viewContactPerson1 = findViewById(R.id.view_contact_person1);
        viewContactPerson2 = findViewById(R.id.view_contact_person2);
        viewContactPhone1 = findViewById(R.id.view_contact_phone1);
        viewContactPhone2 = findViewById(R.id.view_contact_phone2);
        contactPerson1 = (EditText) findViewById(R.id.contact_person1);
        contactPerson2 = (EditText) findViewById(R.id.contact_person2);
        contactPhone1 = (EditText) findViewById(R.id.phone1);
        contactPhone2 = (EditText) findViewById(R.id.phone2);
        divideLine1 = findViewById(R.id.divide_line1);
        divideLine2 = findViewById(R.id.divide_line2);
        divideLine3 = findViewById(R.id.divide_line3);
        divideLine4 = findViewById(R.id.divide_line4);
        divideLine5 = findViewById(R.id.divide_line5);

        // The two extra contact rows and their divider lines start hidden, and the add_contact
        // handler reveals them one pair at a time.
        viewContactPerson1.setVisibility(View.GONE);
        viewContactPerson2.setVisibility(View.GONE);
        viewContactPhone1.setVisibility(View.GONE);
        viewContactPhone2.setVisibility(View.GONE);
        divideLine1.setVisibility(View.GONE);
        divideLine2.setVisibility(View.GONE);
        divideLine3.setVisibility(View.GONE);
        divideLine4.setVisibility(View.GONE);


        addContact.setOnClickListener(this);
        fanwei.setOnClickListener(this);
        // At most three photos, with no drag sorting. Taps, deletes and adds come back through the
        // Delegate methods of this class.
        bgaSortableNinePhotoLayout.setPlusEnable(true);
        bgaSortableNinePhotoLayout.setSortable(false);
        bgaSortableNinePhotoLayout.setMaxItemCount(3);
        bgaSortableNinePhotoLayout.setDelegate(this);
        save.setOnClickListener(this);
        outTypeView.setOnClickListener(this);
        rentTypeView.setOnClickListener(this);

        houseRepository = new HouseRepository();
        userRepository = new UserRepository();
        estateRepository = new EstateRepository();
        // One progress dialog covers both the photo uploads and the final save. Every failure path
        // dismisses it, and the save success path finishes it.
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

   


    private void initData() {
        houseLocation.setText(room.position);
        // Four facilities per row. Items checked in this adapter are read through getCheckedList
        // when the record is built.
        houseFacAdapter  =  new HouseFacAdapter(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new HouseDivider());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(houseFacAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact:
                // The first tap shows the first extra contact row. The second tap shows the second
                // row and hides the add button, so a listing can carry at most three contacts.
                if (viewContactPerson1.getVisibility() == View.GONE) {
                    divideLine1.setVisibility(View.VISIBLE);
                    divideLine2.setVisibility(View.VISIBLE);
                    viewContactPerson1.setVisibility(View.VISIBLE);
                    viewContactPhone1.setVisibility(View.VISIBLE);
                } else if (viewContactPerson2.getVisibility() == View.GONE) {
                    divideLine3.setVisibility(View.VISIBLE);
                    divideLine4.setVisibility(View.VISIBLE);
                    viewContactPerson2.setVisibility(View.VISIBLE);
                    viewContactPhone2.setVisibility(View.VISIBLE);
                    divideLine5.setVisibility(View.GONE);
                    addContact.setVisibility(View.GONE);
                }
                break;
            case R.id.button_send:
                uploadImages();
                break;
            case R.id.fanwei:
                Intent intentProvince = new Intent(AddHouseResourseRentActivity.this, ProvinceChooseActivity.class);
                startActivityForResult(intentProvince, REQUEST_PROVINCE);
                break;
            case R.id.out_type_view:
                // Any open list dialog is closed before a new one is stored, because chooseDialog
                // holds only one dialog and the item listeners dismiss whatever it refers to.
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.showListChooseDialog(AddHouseResourseRentActivity.this, outData, outTypetOnItemClickListener);
                break;
            case R.id.rent_type_view:
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.showListChooseDialog(AddHouseResourseRentActivity.this, rentData, rentTypetOnItemClickListener);
                break;
        }
    }

    private void uploadImages() {
        // Photos are checked before the form, so with no photo the form fields are never
        // validated.
        ArrayList<String> dataList = bgaSortableNinePhotoLayout.getData();
        final ArrayList<String> urls = new ArrayList<>();
        imageUrls = urls;
        if (dataList.size() == 0) {
            CustomToastUtils.showShort("请至少上传一张房源照片");
            return;
        }
        // The whole form is validated before any upload starts, so an invalid form uploads
        // nothing.
        HouseResource houseResource = checkHouseResource();
        if (houseResource == null) {
            return;
        }

        final int size = dataList.size();
        // Counts answered uploads. With 3 photos where two return code 0 and one returns another
        // code, the counter reaches 3 but urls holds 2, so the failure toast is shown and nothing
        // is saved. A call that ends in onFail is never counted.
        final AtomicInteger resultCount = new AtomicInteger(0);
        myProgressDialog.show();
        for (String path : dataList) {
            path = ImageUtil.compress(path);
            // Each photo is compressed first, then sent on its own request. The callbacks arrive
            // independently and share urls and resultCount.
            userRepository.uploadUserHead(path, new ResponseCallback<UserInfoFileRes>() {
                @Override
                public void onSuccess(UserInfoFileRes res) {
                    // On an expired token the response is not counted, so the counter can never
                    // reach size and save is not called for this attempt.
                    if (checkTokenExpire(res.code)) {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        return;
                    }
                    resultCount.incrementAndGet();
                    if(res.code == 0) urls.add(res.url);
                    if (resultCount.get() == size) {
                        if (urls.size() == size) {
                            // The uploaded URLs replace the images value set during validation.
                            // Their order follows the order the responses arrived in, not the
                            // order of the photos.
                            houseResource.images = new Gson().toJson(urls);
                            save(houseResource);
                        } else {
                            if (myProgressDialog != null) myProgressDialog.dismiss();
                            CustomToastUtils.showShort("发布失败，请重试");
                        }

                    }
                }

                @Override
                public void onFail(CommonRes res) {
                    if (myProgressDialog != null) myProgressDialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds the record from the room and the form fields. It shows a toast and returns null at
     * the first check that fails, so the order of the checks decides which message the user sees.
     */
    private HouseResource checkHouseResource() {
        HouseResource houseResource = new HouseResource();
        houseResource.type = 1;
        houseResource.estateName = room.estateName;
        houseResource.roomId = room.roomId;
        if(other){
            houseResource.lat = room.lat;
            houseResource.lng = room.lng;
        }
        // The coordinate string is always written as lng then lat separated by a comma, whether or
        // not other is set.
        houseResource.coord = room.lng + "," + room.lat;


        houseResource.title = houseLocation.getText().toString();
        houseResource.createTime = DateUtil.getCurrentDate();
        // imageUrls is still the empty list created in uploadImages at this point. The real URLs
        // are filled in after the uploads finish.
        houseResource.images = new Gson().toJson(imageUrls);
        if(other){
            houseResource.address = room.position + " " +room.address;
        } else {
            houseResource.address = room.address;
        }
        try {
            // Integer.valueOf rejects empty text, non-digits and text beyond the int range. The
            // entered price is multiplied by 100 before it is stored, for example 2500 becomes
            // 250000.
            houseResource.singlePrice = Integer.valueOf(rentPrice.getText().toString())*100;
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入月租金");
            return null;
        }
        ArrayList<Person> persons = new ArrayList<>();
        // The first contact is mandatory and needs both a name and a phone.
        if (!TextUtils.isEmpty(contactPerson.getText().toString())
                && !TextUtils.isEmpty(contactPhone.getText().toString())) {
            Person person1 = new Person();
            person1.mobile = contactPhone.getText().toString();
            person1.nickname = contactPerson.getText().toString();
            persons.add(person1);
        } else {
            CustomToastUtils.showShort("请输入联系人和联系方式");
            return null;
        }

        // Extra contacts are added only when their row is visible and both fields are filled. A
        // half-filled row is left out without any message.
        if (viewContactPerson1.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(contactPerson1.getText().toString())
                && !TextUtils.isEmpty(contactPhone1.getText().toString())) {
            Person person1 = new Person();
            person1.mobile = contactPhone1.getText().toString();
            person1.nickname = contactPerson1.getText().toString();
            persons.add(person1);
        }

        if (viewContactPerson2.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(contactPerson2.getText().toString())
                && !TextUtils.isEmpty(contactPhone2.getText().toString())) {
            Person person1 = new Person();
            person1.mobile = contactPhone2.getText().toString();
            person1.nickname = contactPerson2.getText().toString();
            persons.add(person1);
        }
        // The contacts are stored as a JSON array of Person objects with mobile and nickname.
        houseResource.mobiles = new Gson().toJson(persons);

        if(TextUtils.isEmpty(houseFeature.getText().toString())){
            CustomToastUtils.showShort("请输入房源特点");
            return null;
        }

        houseResource.feature = houseFeature.getText().toString();
        houseResource.liveType = liveType;

        try {
            // Shi, ting and wei are parsed one after another into bedroomCounts, hallCounts and
            // toiletCounts. Any of them that is empty or not a number stops the build with the
            // same message.
            houseResource.bedroomCounts = Integer.valueOf(huxingShi.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }

        try {
            houseResource.hallCounts = Integer.valueOf(huxingTing.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }

        try {
            houseResource.toiletCounts = Integer.valueOf(huxingWei.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            // ya goes into deposit and fu into pay. Both must be whole numbers.
            houseResource.deposit = Integer.valueOf(ya.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房租形式");
            return null;
        }


        try {
            houseResource.pay = Integer.valueOf(fu.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房租形式");
            return null;
        }


        try {
            houseResource.acreage = Integer.valueOf(area.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入面积");
            return null;
        }

        try {
            // stairType is the index picked in the outType dialog, and it is 0 until the user
            // picks.
            houseResource.stairsType = stairType;
        } catch (Exception e) {
            CustomToastUtils.showShort("请选择进出方式");
            return null;
        }

        try {
            houseResource.floor = Integer.valueOf(floor.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }

        try {
            houseResource.totalFloor = Integer.valueOf(floorAll.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }

        // The text fields below are only checked for emptiness here, and they are copied into the
        // record after the scope check.
        if(TextUtils.isEmpty(direction.getText().toString())){
            CustomToastUtils.showShort("请输入房屋朝向");
            return null;
        }

        if(TextUtils.isEmpty(style.getText().toString())){
            CustomToastUtils.showShort("请输入装修风格");
            return null;
        }

        if(TextUtils.isEmpty(liveTime.getText().toString())){
            CustomToastUtils.showShort("请输入入住时间");
            return null;
        }

        if(TextUtils.isEmpty(description.getText().toString())){
            CustomToastUtils.showShort("请输入房源描述");
            return null;
        }

        if(TextUtils.isEmpty(peitao.getText().toString())){
            CustomToastUtils.showShort("请输入周边配套");
            return null;
        }

        if(TextUtils.isEmpty(traffic.getText().toString())){
            CustomToastUtils.showShort("请输入交通路线");
            return null;
        }

        // The scope is filled only by onActivityResult. When a region was chosen, it stays empty
        // until the estate search answers with code 0.
        if(selectEstateIds == null || selectEstateIds.size() == 0){
            CustomToastUtils.showShort("请选择发布范围");
            return null;
        }
        houseResource.buildingHead = direction.getText().toString();
        houseResource.decor = style.getText().toString();
        houseResource.checkInDes = liveTime.getText().toString();
        houseResource.description = description.getText().toString();
        houseResource.surroundingFacility = peitao.getText().toString();
        houseResource.trafficRoute = traffic.getText().toString();
        houseResource.selectEstateIds = selectEstateIds;

        // Joins the checked facilities with commas, for example A, B and C become "A,B,C". With
        // nothing checked the string stays empty and the build fails.
        String houseFacility = "";
        for(String fac: houseFacAdapter.getCheckedList()){
            if(TextUtils.isEmpty(houseFacility)){
                houseFacility = fac;
            }  else {
                houseFacility += ","+fac;
            }
        }
        if(TextUtils.isEmpty(houseFacility)){
            CustomToastUtils.showShort("请选择配套设置");
            return null;
        }
        houseResource.houseFacility = houseFacility;

        return houseResource;
    }


    /**
     * Called only after every photo upload succeeded. The whole record is serialized with Gson and
     * sent, and the result goes to responseCallback.
     */
    private void save(HouseResource houseResource) {
        houseRepository.saveHotHouseResource(new Gson().toJson(houseResource), responseCallback);
    }

    /**
     * Handles the save response. Code 0 shows the success text on the progress dialog, then after
     * 1500 ms opens MainActivity with key_tab set to 1 and finishes this screen. Any other code
     * dismisses the dialog and passes code and msg to showFailMsg.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes res) {
            if (res.code == 0) {
                myProgressDialog.finish("提交成功");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentHouse = new Intent(AddHouseResourseRentActivity.this, MainActivity.class);
                        intentHouse.putExtra("key_tab", 1);
                        startActivity(intentHouse);
                        finish();
                    }
                }, 1500);
            } else {
                if (myProgressDialog != null) myProgressDialog.dismiss();
                showFailMsg(res.code, res.msg, null);
            }
        }

        @Override
        public void onFail(CommonRes res) {
            if (myProgressDialog != null) myProgressDialog.dismiss();
            CustomToastUtils.showShort("请稍后重试");
        }
    };


    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The picker needs both camera and storage write permission. When the request is denied
        // nothing happens, and the user can tap again.
        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    choicePhotoWrapper();
                }

                @Override
                public void onDenied() {

                }
            }).request();
        } else {
            choicePhotoWrapper();
        }

    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Only the layout's own list changes, and that list is what uploadImages reads at send
        // time.
        bgaSortableNinePhotoLayout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The preview result replaces the whole photo list in onActivityResult, so photos
        // deselected in the preview are dropped.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    /**
     * The picker may add only the free slots, for example 3 maximum minus 1 photo already added
     * allows 2 more. Photos taken with the camera are stored in this directory on external
     * storage.
     */
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount()) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the photos and the scope keep their previous
        // values.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                // The picker result is appended to the current photos, while the preview result
                // below replaces them.
                bgaSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
            } else if (requestCode == RC_PHOTO_PREVIEW) {
                bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
            } else if (requestCode == REQUEST_PROVINCE) {
                // The chooser's flags are checked in order: whole province, then whole city, then
                // whole area, and otherwise a single estate. Each region branch uses the first
                // city or area entry of the returned object.
                Bundle bundle = data.getExtras();
                ProvinceCityExist province = bundle.getParcelable("key_province_exist");
                if (province == null) return;
                boolean chooseCity = bundle.getBoolean("key_city_all");
                boolean chooseArea = bundle.getBoolean("key_area_all");
                boolean chooseAll = bundle.getBoolean("key_estate_all");
                if (chooseCity) {
                    // The scope label changes at once, but selectEstateIds changes only if the
                    // search later answers with code 0. On failure the ids from the previous
                    // choice stay.
                    scope.setText(province.province);
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.provinceCode = String.valueOf(province.provinceCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            if (res.code == 0) {
                                // Only the ids from the first page of the search, at most 20, are
                                // kept, because getCommonSearchEstateReq always asks for page 1
                                // with a limit of 20.
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else if (chooseArea) {
                    // The city branch searches by the code of the first city in the province
                    // object.
                    scope.setText(province.cities.get(0).city);
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.cityCodes = String.valueOf(province.cities.get(0).cityCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            if (res.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else if (chooseAll) {
                    // The area branch searches by the code of the first area of the first city.
                    scope.setText(province.cities.get(0).areas.get(0).area);
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.areaCodes = String.valueOf(province.cities.get(0).areas.get(0).areaCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            if (res.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else {
                    // A single estate needs a non-null estateId. When the name is empty the label
                    // keeps its old text, but the id list is still replaced.
                    Estate estate = bundle.getParcelable("key_estate");
                    if (estate == null || estate.estateId == null) return;
                    if (!TextUtils.isEmpty(estate.estateName)) scope.setText(estate.estateName);
                    selectEstateIds.clear();
                    selectEstateIds.add(estate.estateId);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener rentTypetOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes rentData directly and is stored unchanged as liveType.
            String type = rentData[position];
            rentType.setText(type);
            liveType = position;
            chooseDialog.dismiss();
        }

    };
    /**
     * Same pattern for the stairs or elevator choice: the position indexes outData and is stored
     * as stairType.
     */
    private AdapterView.OnItemClickListener outTypetOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String stairs = outData[position];
            outType.setText(stairs);
            stairType = position;
            chooseDialog.dismiss();
        }
    };

    /**
     * Every estate search here asks for page 1 with a limit of 20. The caller then sets exactly
     * one of provinceCode, cityCodes or areaCodes.
     */
    private SearchEstateReq getCommonSearchEstateReq() {
        SearchEstateReq searchEstateReq = new SearchEstateReq();
        searchEstateReq.page = "1";
        searchEstateReq.limit = "20";
        return searchEstateReq;
    }
}
