/*
 * Loads an existing rental listing by the id passed in the intent, fills an editing form with it,
 * validates the edited form and sends the update back through the house repository. The calls run
 * in this order: onCreate binds the views in intiView, then initData requests the details, and
 * detailCallback hands the record to updateUI. Pressing send runs uploadImages, which calls
 * checkHouseResource to build a new HouseResource from the form and uploads any local photos. Only
 * when every photo has a remote URL does it call updateHotHouseResource, whose reply goes to
 * responseCallback. The loaded record in houseResource, the option indexes liveType and stairType,
 * and the estate ids in selectEstateIds are the shared state that building the submission reads.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Activity;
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
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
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
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.HouseResourceRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.ui.adapter.HouseDivider;
import com.smart.community.ui.adapter.HouseFacAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.MyPublishHouseFragemntRefreshEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

/**
 * The layout is inflated through the xUtils ContentView annotation. The activity is its own click
 * listener for the form rows and the send button. It is also the delegate of the photo grid,
 * handling add, delete and preview taps.
 */
@ContentView(R.layout.activity_housee_rent)
public class EditHouseResourseRentActivity extends XUtilsBaseActivity implements
        View.OnClickListener, BGASortableNinePhotoLayout.Delegate {

    private static final String TAG = "AddHouseResourseRentActivity";


    /**
     * Contacts decoded from the loaded record's mobiles JSON; rebuilt on each updateUI call and
     * used only to prefill the three contact rows.
     */
    private List<Person> phones;

    /**
     * Listing id from the "key_id" extra; -1 means the extra was absent and closes the activity,
     * otherwise it addresses the record in the update call.
     */
    private int id;
    private HouseRepository houseRepository;
    private EstateRepository estateRepository;

    /**
     * Points at the URL list of the current submission; uploadImages assigns a fresh empty list
     * before checkHouseResource serializes it, and the final images value is set afterwards once
     * all URLs are known.
     */
    private ArrayList<String> imageUrls;

    /**
     * Request codes that let onActivityResult tell the photo picker, the photo preview and the
     * region chooser apart.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;

    private static final int REQUEST_PROVINCE = 3;

    /**
     * 选择的发布范围小区
     */
    private ArrayList<Integer> selectEstateIds = new ArrayList<Integer>();

    /**
     * Tappable row that opens ProvinceChooseActivity; the picked region's name is then shown in
     * scope.
     */
    private View fanwei;
    /**
     * 发布范围
     */
    private TextView scope;

    /**
     * 添加联系人
     */
    private TextView addContact;

    /**
     * 地址
     */
    private TextView houseLocation;


    /**
     * 照片
     */
    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;

    /**
     * 联系人
     */
    private EditText contactPerson;
    /**
     * 联系人电话
     */
    private EditText contactPhone;

    /**
     * Record returned by the detail request; it stays null until that reply arrives, and while it
     * is null checkHouseResource refuses to build a submission. Its estate name, room id and
     * location fields are copied unchanged into each update.
     */
    private HouseResource houseResource;

    /**
     * 月租金
     */
    private EditText rentPrice;
    /**
     * 类型
     */
    private TextView rentType;
    /**
     * 户型
     */
    private EditText huxingShi;
    private EditText huxingTing;
    private EditText huxingWei;

    /**
     * 房租形式
     */
    private EditText ya;
    private EditText fu;

    /**
     * 面积
     */
    private EditText area;

    /**
     * 房源设施特点
     */
    private RecyclerView recyclerView;


    /**
     * 进出方式
     */
    private TextView outType;
    /**
     * 楼层
     */
    private EditText floor;
    /**
     * 总楼层
     */
    private EditText floorAll;
    /**
     * 房屋朝向
     */
    private EditText direction;
    /**
     * 装修风格
     */
    private EditText style;
    /**
     * 入住时间
     */
    private EditText liveTime;

    /**
     * 房源描述
     */
    private EditText description;
    /**
     * 周边配套
     */
    private EditText peitao;
    /**
     * 交通路线
     */
    private EditText traffic;


    /**
     * 发布
     */
    private Button save;


    /**
     * Rent type labels; the picked index is stored as liveType, so 0 is 整租 and 1 is 合租, the same
     * mapping updateUI uses when reading liveType back.
     */
    private static String[] rentData = new String[]{"整租", "合租"};


    /**
     * Access labels; index 0 (楼梯) or 1 (电梯) becomes stairType, matching the mapping in updateUI.
     */
    private static String[] outData = new String[]{"楼梯", "电梯"};
    /**
     * Selected indexes into rentData and outData; they start at 0 and are replaced by the loaded
     * values or by a dialog pick.
     */
    private int liveType;
    private int stairType;
    /**
     * The list dialog currently on screen; kept so a new pick can dismiss the previous one and so
     * the item listeners can close it.
     */
    private Dialog chooseDialog;
    private HouseFacAdapter houseFacAdapter;

    private MyProgressDialog myProgressDialog;

    /**
     * Caller tag from the "from" extra; "MyPublishHouseFragment" makes a successful save post a
     * refresh event and close, instead of returning to MainActivity.
     */
    private String from;

    /**
     * Second and third contact rows, hidden at start and revealed by the add-contact button or by
     * updateUI when the record has more contacts.
     */
    private View viewContactPerson1;
    private View viewContactPerson2;
    private View viewContactPhone1;
    private View viewContactPhone2;
    private EditText contactPerson1;
    private EditText contactPerson2;
    private EditText contactPhone1;
    private EditText contactPhone2;

    private View rentTypeView;
    private View outTypeView;

    /**
     * Separators toggled together with the extra contact rows; divideLine5 is hidden once the
     * third row is shown.
     */
    private View divideLine1;
    private View divideLine2;
    private View divideLine3;
    private View divideLine4;
    private View divideLine5;

    private UserRepository userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑信息");
        // Views must be bound before initData, which configures the RecyclerView and starts the
        // request whose callback writes into them.
        intiView();
        initData();
    }

    /**
     * Looks up every form view, hides the two extra contact rows with their separators, registers
     * the click handlers and the photo grid delegate, and creates the repositories and the
     * progress dialog used later.
     */
    private void intiView() {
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

        // The photo grid allows adding, no reordering and at most three images; choicePhotoWrapper
        // derives the picker's allowance from this limit.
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


        /**
         * 进度提示框
         */
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");

    }

    /**
     * Reads the intent extras and quits early when no id was passed, so neither the facility grid
     * nor the detail request is set up for a missing listing.
     */
    private void initData() {
        id = getIntent().getIntExtra("key_id", -1);
        from = getIntent().getStringExtra("from");
        if (id == -1) {
            finish();
            return;
        }
        // Facility grid with four columns; its checked items are later joined into houseFacility.
        houseFacAdapter = new HouseFacAdapter(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new HouseDivider());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(houseFacAdapter);

        // Asynchronous; the form stays empty until detailCallback fills it, and a send before then
        // is stopped by the null record check in checkHouseResource.
        houseRepository.getHotHouseResourceDetail(id, detailCallback);
    }


    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

    /**
     * Dispatches taps on the add-contact, send, publishing-range, access-type and rent-type rows.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_contact:

                // The first tap reveals the second contact row; the early return keeps the same
                // tap from also revealing the third.
                if (viewContactPerson1.getVisibility() == View.GONE) {
                    divideLine1.setVisibility(View.VISIBLE);
                    divideLine2.setVisibility(View.VISIBLE);
                    viewContactPerson1.setVisibility(View.VISIBLE);
                    viewContactPhone1.setVisibility(View.VISIBLE);
                    return;
                }
                // The second tap reveals the third row and hides the add button, so the form holds
                // at most three contacts.
                if (viewContactPerson2.getVisibility() == View.GONE) {
                    divideLine3.setVisibility(View.VISIBLE);
                    divideLine4.setVisibility(View.VISIBLE);
                    viewContactPerson2.setVisibility(View.VISIBLE);
                    viewContactPhone2.setVisibility(View.VISIBLE);
                    divideLine5.setVisibility(View.GONE);
                    addContact.setVisibility(View.GONE);
                }

                break;
            case R.id.button_send:
                // Starts the whole validate, upload and submit sequence.
                uploadImages();
                break;
            case R.id.fanwei:

                Intent i = new Intent(EditHouseResourseRentActivity.this,
                        ProvinceChooseActivity.class);

                // The chosen region comes back in onActivityResult under REQUEST_PROVINCE.
                startActivityForResult(i, REQUEST_PROVINCE);

                break;
            case R.id.out_type_view:
                // Any open list dialog is closed first, so chooseDialog refers only to the one the
                // item listeners will dismiss.
                if (null != chooseDialog && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.showListChooseDialog(EditHouseResourseRentActivity.this, outData, outTypetOnItemClickListener);

                break;

            case R.id.rent_type_view:
                if (null != chooseDialog && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.showListChooseDialog(EditHouseResourseRentActivity.this, rentData, rentTypetOnItemClickListener);

                break;
        }
    }


    /**
     * 租房类型
     */
    private AdapterView.OnItemClickListener rentTypetOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes rentData directly; for example, picking the second entry shows
            // 合租 and stores 1.
            String value = rentData[position];
            rentType.setText(value);
            liveType = position;
            chooseDialog.dismiss();
        }
    };

    /**
     * 进出方式
     */
    private AdapterView.OnItemClickListener outTypetOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Same scheme for the access type: position 1 shows 电梯 and stores 1 in stairType.
            String value = outData[position];
            outType.setText(value);

            stairType = position;

            chooseDialog.dismiss();
        }
    };


    /**
     * 编辑提交后响应
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        // Code 0 means the update was accepted; any other code closes the progress dialog and
        // shows the server message or a generic retry text.
        @Override
        public void onSuccess(CommonRes res) {

            if (res.code == 0) {

                myProgressDialog.finish("提交成功");


                // When opened from the publish list, a sticky event lets that fragment reload
                // after this activity finishes. Any other caller is sent back to MainActivity
                // after 1.5 seconds, giving the success text time to show, with CLEAR_TOP dropping
                // the activities above it.
                if (EditHouseResourseRentActivity.this != null && EditHouseResourseRentActivity.this.from != null &&
                        EditHouseResourseRentActivity.this.from.equals("MyPublishHouseFragment")) {
                    EventBus.getDefault().postSticky(new MyPublishHouseFragemntRefreshEvent());
                    finish();
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(EditHouseResourseRentActivity.this,
                                    MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 1500);
                }
            } else {
                if (null != myProgressDialog) {
                    myProgressDialog.dismiss();
                }

                if (TextUtils.isEmpty(res.msg)) {
                    CustomToastUtils.showShort("请稍后重试");
                } else {
                    CustomToastUtils.showShort(res.msg);
                    // The token check runs only when the server sent a message.
                    checkTokenExpire(res.code);
                }
            }
        }

        // On a network or parsing failure the dialog is closed and a retry hint is shown; the form
        // stays filled so the user can send again.
        @Override
        public void onFail(CommonRes res) {

            if (null != myProgressDialog) {
                myProgressDialog.dismiss();
            }

            CustomToastUtils.showShort("请稍后重试");
        }
    };


    /**
     * Grid entries are either remote URLs, which are kept as they are, or local paths, which are
     * uploaded one by one, each finished upload bumping a shared counter. When the counter reaches
     * the photo count and every photo produced a URL, the URLs are stored as a JSON array and the
     * update is sent. Example: three photos, one of them a URL. The counter starts at 1, and two
     * successful uploads take it to 3 with three URLs, so the update goes out. If one upload
     * returns a non-zero code, the count still reaches 3 but only two URLs exist, so a failure
     * text is shown.
     */
    private void uploadImages() {

        final ArrayList<String> images = bgaSortableNinePhotoLayout.getData();

        final ArrayList<String> newImageUrls = new ArrayList<>();
        imageUrls = newImageUrls;

        // An empty grid stops before validation, so no progress dialog appears.
        if (images.size() == 0) {
            CustomToastUtils.showShort("请至少上传一张房源照片");
            return;
        }
        // Validation runs before any upload, so an invalid form never sends photos;
        // checkHouseResource shows its own message, which is why null just returns here.
        final HouseResource houseResource = checkHouseResource();
        if (houseResource == null) {
            return;
        }

        final int size = images.size();
        // Atomic counter shared by the upload callbacks; URL photos are counted up front so the
        // completion test can compare against the total size.
        final AtomicInteger resultCount = new AtomicInteger(0);
        myProgressDialog.show();


        // Previously uploaded URLs go straight into the list, so they come first, ahead of new
        // images, which follow in the order their uploads finish.
        for (String image : images) {
            if (RegexUtils.isURL(image)) {
                newImageUrls.add(image);
                resultCount.incrementAndGet();
            }
        }
        // With nothing local to upload, the update is sent right away, with the URLs in grid
        // order.
        if (images.size() == newImageUrls.size()) {
            houseResource.images = new Gson().toJson(newImageUrls);
            updateHotHouseResource(houseResource);
            return;
        }
        for (String image : images) {

            if (RegexUtils.isURL(image)) {
                continue;
            }

            //上传图片到图片服务器
            userRepository.uploadUserHead(image, new ResponseCallback<UserInfoFileRes>() {
                @Override
                public void onSuccess(UserInfoFileRes res) {
                    // An expired token closes the dialog and ends this callback without counting
                    // the image.
                    if (checkTokenExpire(res.code)) {
                        if (null != myProgressDialog) {
                            myProgressDialog.dismiss();
                        }
                        return;
                    }
                    // The count rises whether or not the upload succeeded, so a failed upload
                    // still lets the completion test run; only a code 0 reply adds its url.
                    resultCount.incrementAndGet();
                    if (res.code == 0) {
                        newImageUrls.add(res.url);
                    }
                    // Only the callback that brings the count to the total decides the outcome;
                    // earlier callbacks just record their result.
                    if (resultCount.get() == size) {
                        if (newImageUrls.size() == size) {
                            String urls = new Gson().toJson(newImageUrls);
                            houseResource.images = urls;
                            updateHotHouseResource(houseResource);
                        } else {
                            if (null != myProgressDialog) {
                                myProgressDialog.dismiss();
                            }
                            CustomToastUtils.showShort("发布失败，请重试");
                        }
                    }
                }

                @Override
                public void onFail(CommonRes res) {
                    if (null != myProgressDialog) {
                        myProgressDialog.dismiss();
                    }
                }
            });

        }
    }


    /**
     * Builds a fresh HouseResource from the loaded record and the form, checking fields in screen
     * order. On the first field that fails it shows that field's message and returns null. Numeric
     * fields are parsed inside try blocks, so empty or malformed text, such as "3.5" for a room
     * count, lands in the catch and its prompt. A complete form yields the request body that
     * updateHotHouseResource serializes.
     */
    private HouseResource checkHouseResource() {
        if (houseResource == null) {
            CustomToastUtils.showShort("请重试");
            return null;
        }
        HouseResource res = new HouseResource();
        res.type = 1;
        // Location and room data are not editable here, so they are copied from the loaded record;
        // coord joins longitude then latitude, e.g. 121.5 and 31.2 give "121.5,31.2".
        res.estateName = houseResource.estateName;
        res.roomId = houseResource.roomId;
        res.title = houseLocation.getText().toString();

        res.address = houseResource.address;
        res.lat = houseResource.lat;
        res.lng = houseResource.lng;
        res.coord = houseResource.lng + "," + houseResource.lat;
        // Serializes the list uploadImages has just reset; uploadImages assigns the final images
        // value after this method returns.
        res.images = new Gson().toJson(imageUrls);


        try {
            // Rent is stored in hundredths of the entered amount, truncated by the int cast:
            // 2500.5 becomes 250050, and 12.349 becomes 1234.
            res.singlePrice = (int) (Double.valueOf(rentPrice.getText().toString())
                    * 100);
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入月租金");
            return null;
        }


        List<Person> persons = new ArrayList<>();

        // The first contact's name and phone are both required. An extra row counts only when it
        // is shown and both of its fields are filled, and a half-filled extra row is left out
        // rather than rejected. The contacts are sent as a JSON array of Person objects.
        if (!TextUtils.isEmpty(contactPerson.getText().toString()) &&
                !TextUtils.isEmpty(contactPhone.getText().toString())) {

            Person person1 = new Person();
            person1.mobile = contactPhone.getText().toString();
            person1.nickname = contactPerson.getText().toString();
            persons.add(person1);

            if (viewContactPerson1.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(contactPerson1.getText().toString()) &&
                        !TextUtils.isEmpty(contactPhone1.getText().toString())) {
                    Person person2 = new Person();
                    person2.mobile = contactPhone1.getText().toString();
                    person2.nickname = contactPerson1.getText().toString();
                    persons.add(person2);
                }
            }
            if (viewContactPerson2.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(contactPerson2.getText().toString()) &&
                        !TextUtils.isEmpty(contactPhone2.getText().toString())) {
                    Person person2 = new Person();
                    person2.mobile = contactPhone2.getText().toString();
                    person2.nickname = contactPerson2.getText().toString();
                    persons.add(person2);
                }
            }
            res.mobiles = new Gson().toJson(persons);


        } else {
            CustomToastUtils.showShort("请输入联系人和联系方式");
            return null;
        }


        if (TextUtils.isEmpty(houseFeature.getText().toString())) {
            CustomToastUtils.showShort("请输入房源特点");
            return null;
        }
        res.feature = houseFeature.getText().toString();

        // The loaded rent type, or the position last picked in the rent-type dialog.
        res.liveType = liveType;
        try {
            res.bedroomCounts = Integer.valueOf(huxingShi.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            res.hallCounts = Integer.valueOf(huxingTing.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            res.toiletCounts = Integer.valueOf(huxingWei.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            // Deposit and payment months accept decimals but keep only the whole part, so "1.5"
            // becomes 1.
            res.deposit = (int) (Double.valueOf(ya.getText().toString()).doubleValue());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房租形式");
            return null;
        }

        try {
            res.pay = (int) (Double.valueOf(fu.getText().toString()).doubleValue());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房租形式");
            return null;
        }
        try {
            // The area must be a whole number; "80.5" fails Integer.valueOf and shows the area
            // prompt.
            res.acreage = Integer.valueOf(area.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入面积");
            return null;
        }

        try {
            res.stairsType = stairType;
        } catch (Exception e) {
            CustomToastUtils.showShort("请选择进出方式");
            return null;
        }

        try {
            // The floor and the total floor must each parse as an integer.
            res.floor = Integer.valueOf(floor.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }
        try {
            res.totalFloor = Integer.valueOf(floorAll.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }

        // Free-text fields only need to be non-empty; their values are copied after all checks
        // pass.
        if (TextUtils.isEmpty(direction.getText().toString())) {
            CustomToastUtils.showShort("请输入房屋朝向");
            return null;
        }
        if (TextUtils.isEmpty(style.getText().toString())) {
            CustomToastUtils.showShort("请输入装修风格");
            return null;
        }

        if (TextUtils.isEmpty(liveTime.getText().toString())) {
            CustomToastUtils.showShort("请输入入住时间");
            return null;
        }
        if (TextUtils.isEmpty(description.getText().toString())) {
            CustomToastUtils.showShort("请输入房源描述");
            return null;
        }
        if (TextUtils.isEmpty(peitao.getText().toString())) {
            CustomToastUtils.showShort("请输入周边配套");
            return null;
        }
        if (TextUtils.isEmpty(traffic.getText().toString())) {
            CustomToastUtils.showShort("请输入交通路线");
            return null;
        }
        // A publishing range must be chosen in this session, because selectEstateIds is filled
        // only from onActivityResult and is not restored from the loaded record.
        if (selectEstateIds == null || selectEstateIds.size() == 0) {
            CustomToastUtils.showShort("请选择发布范围");
            return null;
        }

        res.buildingHead = direction.getText().toString();
        res.decor = style.getText().toString();
        res.checkInDes = liveTime.getText().toString();
        res.description = description.getText().toString();
        res.surroundingFacility = peitao.getText().toString();
        res.trafficRoute = traffic.getText().toString();
        res.selectEstateIds = selectEstateIds;
        //房屋小区服务
        List<String> list = houseFacAdapter.getCheckedList();
        String facility = "";

        for (String obj : list) {
            if (TextUtils.isEmpty(facility)) {
                facility = obj;
            } else {
                facility = facility + "," + obj;
            }
        }
        res.houseFacility = facility;
        return res;
    }


    /**
     * 更新房源
     */
    private void updateHotHouseResource(HouseResource houseResource) {

        houseRepository.updateHotHouseResource(this.id, new Gson().toJson(houseResource), responseCallback);

    }


    /**
     * Does nothing, since reordering is turned off in intiView.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    /**
     * Asks for camera and storage access before opening the picker; if the user refuses, the tap
     * has no effect.
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!PermissionUtils.isGranted(perms)) {
            PermissionUtils.permission(perms).callback(new PermissionUtils.SimpleCallback() {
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

    /**
     * Removes the tapped photo; a removed URL photo is simply absent from the next submission.
     */
    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        bgaSortableNinePhotoLayout.removeItem(position);
    }

    /**
     * Opens the preview with all current photos selected; on return, onActivityResult replaces the
     * grid with whatever is still selected, so deselecting there removes photos.
     */
    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }


    /**
     * 调用相机， 相册功能
     */
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

        // The picker may fill only the free slots: with one photo in the grid and a limit of
        // three, it allows two more. Camera shots are saved under the BGAPhotoPickerTakePhoto
        // folder of external storage.
        startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount()) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO);

    }


    /**
     * 详情的回调
     */
    private ResponseCallback<HouseResourceRes> detailCallback = new ResponseCallback<HouseResourceRes>() {
        @Override
        public void onSuccess(HouseResourceRes res) {

            // A non-empty message on a failure code is shown and ends handling. Code 0 fills the
            // form.
            if (res.code != 0 && !TextUtils.isEmpty(res.msg)) {
                CustomToastUtils.showShort(res.msg);
                checkTokenExpire(res.code);
                return;
            }

            // The loaded record is kept for checkHouseResource before the form is filled from it.
            if (res.code == 0) {
                houseResource = res.info;
                updateUI();
            } else if (TextUtils.isEmpty(res.msg)) {
                CustomToastUtils.showShort("请重试");
            }
        }

        @Override
        public void onFail(CommonRes res) {
            // The form stays empty and the record null, so a later send is refused with a retry
            // hint.
            CustomToastUtils.showShort("请重试");
        }
    };


    /**
     * 房源特点
     */
    private EditText houseFeature;


    /**
     * Handles results from the photo picker, the preview and the region chooser; cancelled results
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {

                // Picker results are appended to the existing photos.
                bgaSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));

            } else if (requestCode == RC_PHOTO_PREVIEW) {

                bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));

            } else if (requestCode == REQUEST_PROVINCE) {   //区域选择

                // The chooser returns a province tree plus flags. The first flag that is set
                // decides the breadth of the range, checked from province down to area; with none
                // set, a single estate is expected.
                Bundle bundle = data.getExtras();

                ProvinceCityExist provinceCityExist =
                        bundle.getParcelable("key_province_exist");

                if (provinceCityExist == null) {
                    return;
                }

                boolean isCityAll = bundle.getBoolean("key_city_all");
                boolean isAreaAll = bundle.getBoolean("key_area_all");
                boolean isEstateAll = bundle.getBoolean("key_estate_all");

                // For a whole province, the label shows the province and estates are searched by
                // province code. The label changes at once, but selectEstateIds is replaced only
                // when the search returns code 0, and then with the estates on the first page of
                // results.
                if (isCityAll) {
                    scope.setText(provinceCityExist.province);
                    SearchEstateReq req = getCommonSearchEstateReq();
                    req.provinceCode = String.valueOf(provinceCityExist.provinceCode);

                    estateRepository.searchEstate(req, new ResponseCallback<SearchEstateRes>() {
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
                } else if (isAreaAll) {
                    // For a whole city, only the first city in the tree drives the label and the
                    // city-code search.
                    scope.setText(provinceCityExist.cities.get(0).city);
                    SearchEstateReq req = getCommonSearchEstateReq();
                    req.cityCodes = String.valueOf(provinceCityExist.cities.get(0).cityCode);
                    estateRepository.searchEstate(req, new ResponseCallback<SearchEstateRes>() {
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
                } else if (isEstateAll) {
                    // For a whole area, the first area of the first city drives the label and the
                    // area-code search.
                    scope.setText(provinceCityExist.cities.get(0).areas.get(0).area);
                    SearchEstateReq req = getCommonSearchEstateReq();
                    req.areaCodes = String.valueOf(provinceCityExist.cities.get(0).areas.get(0).areaCode);
                    estateRepository.searchEstate(req, new ResponseCallback<SearchEstateRes>() {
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

                    // A single estate replaces the ids with just that estate's id; a missing
                    // estate or id keeps the previous choice, and a blank name keeps the old
                    // label.
                    Estate estate = bundle.getParcelable("key_estate");

                    if (estate != null &&
                            estate.estateId != null) {
                        if (!TextUtils.isEmpty(estate.estateName)) {
                            scope.setText(estate.estateName);
                        }
                        selectEstateIds.clear();
                        selectEstateIds.add(estate.estateId);
                    }
                }
            }
        }
    }

    /**
     * Shared paging for range searches, page 1 with up to 20 results; each caller adds one region
     * code.
     */
    private SearchEstateReq getCommonSearchEstateReq() {
        SearchEstateReq req = new SearchEstateReq();
        req.page = "1";
        req.limit = "20";
        return req;
    }


    /**
     * Copies the loaded record into the form. Empty text and absent or non-positive numbers leave
     * their field blank, so the user must fill those fields again before checkHouseResource
     * accepts the form. Deposit and pay are shown whenever present, even at 0.
     */
    private void updateUI() {

        if (!TextUtils.isEmpty(houseResource.title)) {
            houseLocation.setText(houseResource.title);
        }


        // Images are stored as a JSON array of strings. They are appended to the grid, so these
        // URLs pass the isURL test in uploadImages and are not uploaded again.
        List<String> images = new Gson().fromJson(houseResource.images, List.class);
        if (images != null && images.size() > 0) {

            ArrayList<String> data = new ArrayList<>(images);
            bgaSortableNinePhotoLayout.addMoreData(data);
        }

        if (houseResource.singlePrice != null && houseResource.singlePrice != 0) {
            // The stored price is in hundredths: 250050 shows as 2500.5.
            float price = houseResource.singlePrice / 100.0f;
            rentPrice.setText(String.valueOf(price));
        }

        if (!TextUtils.isEmpty(houseResource.feature)) {
            houseFeature.setText(houseResource.feature);
        }

        // The loaded indexes become the defaults that checkHouseResource sends if no new choice is
        // made; a value other than 0 or 1 is kept but leaves the label unchanged.
        if (houseResource.liveType != null) {
            liveType = houseResource.liveType;
            if (houseResource.liveType == 0) {
                rentType.setText("整租");
            } else if (houseResource.liveType == 1) {
                rentType.setText("合租");
            }
        }

        if (houseResource.stairsType != null) {
            stairType = houseResource.stairsType;
            if (houseResource.stairsType == 0) {
                outType.setText("楼梯");
            } else if (houseResource.stairsType == 1) {
                outType.setText("电梯");
            }
        }

        if (null != houseResource.bedroomCounts && houseResource.bedroomCounts > 0) {
            huxingShi.setText(String.valueOf(houseResource.bedroomCounts));
        }
        if (null != houseResource.hallCounts && houseResource.hallCounts > 0) {
            huxingTing.setText(String.valueOf(houseResource.hallCounts));
        }
        if (null != houseResource.toiletCounts && houseResource.toiletCounts > 0) {
            huxingWei.setText(String.valueOf(houseResource.toiletCounts));
        }
        if (houseResource.acreage != null && houseResource.acreage > 0) {
            area.setText(String.valueOf(houseResource.acreage));
        }
        if (houseResource.floor != null && houseResource.floor > 0) {
            floor.setText(String.valueOf(houseResource.floor));
        }
        if (houseResource.totalFloor != null && houseResource.totalFloor > 0) {
            floorAll.setText(String.valueOf(houseResource.totalFloor));
        }
        if (!TextUtils.isEmpty(houseResource.buildingHead)) {
            direction.setText(houseResource.buildingHead);
        }
        if (!TextUtils.isEmpty(houseResource.decor)) {
            style.setText(houseResource.decor);
        }

        if (!TextUtils.isEmpty(houseResource.checkInDes)) {
            liveTime.setText(houseResource.checkInDes);
        }
        //房屋小区服务
        if (!TextUtils.isEmpty(houseResource.houseFacility)) {
            String[] facilitys = houseResource.houseFacility.split(",");

            List<String> strings = new ArrayList<>(Arrays.asList(facilitys));
        }
        if (!TextUtils.isEmpty(houseResource.description)) {
            description.setText(houseResource.description);
        }
        if (!TextUtils.isEmpty(houseResource.surroundingFacility)) {
            peitao.setText(houseResource.surroundingFacility);
        }
        if (!TextUtils.isEmpty(houseResource.trafficRoute)) {
            traffic.setText(houseResource.trafficRoute);
        }
        if (houseResource.deposit != null) {
            ya.setText(houseResource.deposit + "");
        }

        if (houseResource.pay != null) {
            fu.setText(houseResource.pay + "");
        }

        // Without a type token Gson turns each contact object into a LinkedTreeMap, so name and
        // phone are read by key; entries that are not objects are skipped.
        List<LinkedTreeMap> list = new Gson().fromJson(houseResource.mobiles, List.class);
        phones = new ArrayList<>();
        if (null != list) {
            for (Object o : list) {
                if (o instanceof LinkedTreeMap) {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) o;
                    String nickname = (String) linkedTreeMap.get("nickname");
                    String mobile = (String) linkedTreeMap.get("mobile");
                    Person person = new Person();
                    person.nickname = nickname;
                    person.mobile = mobile;
                    phones.add(person);
                }
            }
        }
        // Up to three contacts fill the rows, revealing the extra rows just as two taps on
        // add-contact would; contacts past the third are not shown.
        if (phones.size() > 0) {
            Person person = phones.get(0);
            contactPerson.setText(person.nickname);
            contactPhone.setText(person.mobile);
            if (phones.size() > 1) {
                divideLine1.setVisibility(View.VISIBLE);
                divideLine2.setVisibility(View.VISIBLE);
                viewContactPerson1.setVisibility(View.VISIBLE);
                viewContactPhone1.setVisibility(View.VISIBLE);
                Person person1 = phones.get(1);
                contactPerson1.setText(person1.nickname);
                contactPhone1.setText(person1.mobile);
                if (phones.size() > 2) {
                    divideLine3.setVisibility(View.VISIBLE);
                    divideLine4.setVisibility(View.VISIBLE);
                    viewContactPerson2.setVisibility(View.VISIBLE);
                    viewContactPhone2.setVisibility(View.VISIBLE);
                    divideLine5.setVisibility(View.GONE);
                    addContact.setVisibility(View.GONE);
                    Person person2 = phones.get(2);
                    contactPerson2.setText(person2.nickname);
                    contactPhone2.setText(person2.mobile);
                }
            }
        }
        // Facility names are split on commas and passed to the adapter to be pre-checked; a parse
        // error is only printed.
        if (!StringUtils.isTrimEmpty(houseResource.houseFacility)) {
            try {
                String[] facilitys = houseResource.houseFacility.split(",");
                if (null != facilitys && facilitys.length > 0) {

                    List<String> strings = Arrays.asList(facilitys);
                    houseFacAdapter.setCheckedData(strings);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
