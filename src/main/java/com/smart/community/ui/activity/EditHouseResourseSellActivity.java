/*
 * Lets a user edit an existing for-sale house listing. The id from the launching intent drives a
 * detail fetch, and its result fills the form. The save button checks the form, uploads any photos
 * that are still local files, then posts the edited listing as JSON. The loaded houseResource
 * supplies location fields the form does not show, so it must be present before saving. The scope
 * picker's result fills selectEstateIds through estate searches, and saving is refused while that
 * list is empty; on success the activity refreshes its caller with a sticky event or returns to
 * MainActivity.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.MyPublishHouseFragemntRefreshEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

/**
 * The layout is bound through the ContentView annotation rather than setContentView. The activity
 * itself handles clicks for its buttons and rows, and it is the delegate that receives add, delete
 * and preview taps from the photo grid.
 */
@ContentView(R.layout.activity_house_sell)
public class EditHouseResourseSellActivity extends XUtilsBaseActivity
        implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {

    private static final String TAG = "AddHouseResourseSellActivity";
    /**
     * Request codes let onActivityResult tell apart the result of the photo picker, the photo
     * preview and the scope picker.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;
    //行政区域选择
    private static final int REQUEST_PROVINCE = 3;

    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;
    private TextView houseLocation;
    private EditText contactPerson1, contactPhone1;
    private EditText contactPerson2, contactPhone2;
    private EditText contactPerson, contactPhone;
    private TextView addContact;
    private EditText price, singlePrice;
    private EditText huxingShi;
    private EditText huxingTing;
    private EditText huxingWei;
    private EditText direction;
    private EditText style;
    private EditText description;
    private EditText peitao;
    private EditText traffic;
    private EditText liveTime;
    private EditText floor;
    private EditText floorAll;
    private Button save;
    /**
     * Replaced by a fresh empty list on every save attempt in uploadImages, and filled with server
     * URLs as uploads finish.
     */
    private ArrayList<String> imageUrls;
    /**
     * The listing as loaded from the server; it is null until detailCallback succeeds, and
     * checkHouseResource refuses to build a request while it is null.
     */
    private HouseResource houseResource;
    private View fanwei;
    //行政范围
    private TextView scope;
    private EditText area;
    /**
     * Id of the listing being edited, taken from the "key_id" extra; -1 means the extra was absent
     * and the activity closes at once.
     */
    private int id;
    private HouseRepository houseRepository;
    private UserRepository userRepository;
    private EstateRepository estateRepository;
    /**
     * Contacts parsed from the loaded listing; updateUI fills this and reads the first three
     * entries into the contact rows.
     */
    private List<Person> phones;
    private TextView outType;
    private View outTypeView;
    /**
     * The array index is the stairs type value: 0 shows the first label and 1 the second, matching
     * how updateUI maps stairsType back to text.
     */
    private static String[] outData = new String[]{"楼梯", "电梯"};
    private Dialog chooseDialog;
    /**
     * Holds the loaded stairsType until the user picks from the chooser, which overwrites it with
     * the chosen index.
     */
    private int stairType;
    private EditText houseFeature;
    private MyProgressDialog myProgressDialog;

    private View viewContactPerson1, viewContactPerson2;
    private View viewContactPhone1, viewContactPhone2;
    private View divideLine1, divideLine2, divideLine3, divideLine4, divideLine5;

    //选中的项目id
    private ArrayList<Integer> selectEstateIds = new ArrayList<>();
    /**
     * Tag of the caller read from the "from" extra; only the value "MyPublishHouseFragment"
     * changes what happens after a successful save.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑信息");
        initview();
        // initview must run first because it creates houseRepository, which initData uses to start
        // the detail fetch.
        initData();
    }

    private void initview() {
        fanwei = findViewById(R.id.fanwei);
        houseLocation = (TextView) findViewById(R.id.house_location);
        bgaSortableNinePhotoLayout = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_add_photos);
        contactPerson = (EditText) findViewById(R.id.contact_person);
        contactPhone = (EditText) findViewById(R.id.phone);
        addContact = (TextView) findViewById(R.id.add_contact);
        price = (EditText) findViewById(R.id.price);
        houseFeature = (EditText) findViewById(R.id.feature);
        singlePrice = (EditText) findViewById(R.id.per_unit);
        huxingShi = (EditText) findViewById(R.id.huxing_shi);
        huxingTing = (EditText) findViewById(R.id.huxing_ting);
        huxingWei = (EditText) findViewById(R.id.huxing_wei);
        area = (EditText) findViewById(R.id.square);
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

        // Both extra contact rows and their dividers start hidden; the add_contact button and
        // updateUI reveal them one pair at a time.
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
        // The grid takes at most three photos and cannot be reordered. choicePhotoWrapper reads
        // this limit to size each picker session.
        bgaSortableNinePhotoLayout.setPlusEnable(true);
        bgaSortableNinePhotoLayout.setSortable(false);
        bgaSortableNinePhotoLayout.setMaxItemCount(3);
        bgaSortableNinePhotoLayout.setDelegate(this);
        save.setOnClickListener(this);
        outTypeView.setOnClickListener(this);

        houseRepository = new HouseRepository();
        userRepository = new UserRepository();
        estateRepository = new EstateRepository();
        myProgressDialog = new MyProgressDialog(this,
                R.style.CustomDialog, "请稍后");
    }


    private void initData() {
        // A missing extra yields the default -1, which ends the activity before any request is
        // made.
        id = getIntent().getIntExtra("key_id", -1);
        from = getIntent().getStringExtra("from");
        if (id == -1) {
            finish();
            return;
        }
        // Starts the asynchronous load; the form stays empty until detailCallback receives a code
        // 0 response.
        houseRepository.getHotHouseResourceDetail(id, detailCallback);
    }

    /**
     * Handles the detail response. Only a code 0 response stores the listing and fills the form,
     * so a failed load leaves houseResource null and any save attempt stops at checkHouseResource.
     */
    private ResponseCallback<HouseResourceRes> detailCallback = new ResponseCallback<HouseResourceRes>() {
        @Override
        public void onSuccess(HouseResourceRes houseResourceRes) {
            // A non-empty msg on a failure code is shown and ends handling. Code 0 fills the form.
            if (houseResourceRes.code != 0 && !TextUtils.isEmpty(houseResourceRes.msg)){
                CustomToastUtils.showShort(houseResourceRes.msg);
                checkTokenExpire(houseResourceRes.code);
                return;
            }
            if (houseResourceRes.code == 0) {
                houseResource = houseResourceRes.info;
                updateUI();
            } else {
                // Reached only with a non-zero code and an empty msg, because a non-empty msg
                // already returned above; a generic retry toast is shown instead.
                if (TextUtils.isEmpty(houseResourceRes.msg)) {
                    CustomToastUtils.showShort("请重试");
                }
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            CustomToastUtils.showShort("请重试");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fanwei:
                // Opens the administrative scope picker; its answer comes back in onActivityResult
                // under REQUEST_PROVINCE.
                startActivityForResult(new Intent(this, ProvinceChooseActivity.class), REQUEST_PROVINCE);
                break;
            case R.id.add_contact:
                // Each tap reveals the next hidden contact row: first row one, then row two. After
                // the second row is shown, the button and divideLine5 are hidden, so at most three
                // contacts can be entered.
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
            case R.id.out_type_view:
                // Closes a chooser that is still open before showing a new one, so only one dialog
                // is ever held in chooseDialog.
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.
                        showListChooseDialog(EditHouseResourseSellActivity.this, outData,
                                outTypetOnItemClickListener);
                break;

        }
    }

    /**
     * 1.先上传图片
     * 2.把房源请求传给服务器
     */
    private void uploadImages() {
        //一定是先把图片都传了，然后拿到url之后，把房源信息也传了
        //最后回调响应房源的执行
        List<String> list = bgaSortableNinePhotoLayout.getData();
        // The same list object is kept locally for the callbacks and published in imageUrls; it
        // collects every final image URL for this save.
        final ArrayList<String> urls = new ArrayList<>();
        imageUrls = urls;
        int size = 0;
        // An empty grid stops the save before any checking, so no progress dialog is shown.
        if (list.size() == 0) {
            CustomToastUtils.showShort("请至少上传一张房源照片");
            return;
        }
        // Field checks run before any upload; a null result means a toast was already shown. The
        // images value it sets is replaced below once all URLs are known.
        final HouseResource houseResource = checkHouseResource();
        if (houseResource == null) {
            return;
        }
        size = list.size();
        final int count = size;
        // Counts every photo that is settled, whether it was already a URL or a finished upload.
        // The count is compared against the total to decide when to submit. It is shared by all
        // the upload callbacks of this save.
        final AtomicInteger resultCount = new AtomicInteger(0);
        myProgressDialog.show();

        // Photos loaded from the listing are remote URLs and are kept as they are. Only local
        // paths need uploading, so these are counted as done right away.
        for (String imagePath : list) {
            if (RegexUtils.isURL(imagePath)) {
                urls.add(imagePath);
                resultCount.incrementAndGet();
            }
        }
        // When every photo is already a URL, nothing is uploaded and the listing is sent straight
        // away. For example, editing only the price of a listing with two remote photos takes this
        // path.
        if (list.size() == urls.size()){
            houseResource.images = new Gson().toJson(urls);
            updateHotHouseResource(houseResource);
            return;
        }
        for (String imagePath: list) {
            if (RegexUtils.isURL(imagePath)){
                continue;
            }
            // Each local file is uploaded on its own; the returned URLs are added in the order the
            // callbacks arrive, after the remote URLs from the first loop.
            userRepository.uploadUserHead(imagePath, new ResponseCallback<UserInfoFileRes>() {
                @Override
                public void onSuccess(UserInfoFileRes userInfoFileRes) {
                    // If the token has expired, the dialog is closed and the counter is left
                    // unchanged. This batch therefore never reaches the submit step.
                    if (checkTokenExpire(userInfoFileRes.code)) {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        return;
                    }
                    // Both successful and failed server codes advance the counter, so the batch
                    // still finishes when one upload is rejected. A rejected upload only adds no
                    // URL.
                    resultCount.incrementAndGet();
                    if (userInfoFileRes.code == 0) {
                        urls.add(userInfoFileRes.url);
                    }
                    // Example: two remote photos and one local file gives count 3 and a counter of
                    // 2 after the first loop. The upload's callback raises it to 3, and the
                    // listing is sent only if urls also holds 3 entries.
                    if (resultCount.get() == count) {
                        if (urls.size() == count) {
                            //上传房源信息
                            houseResource.images = new Gson().toJson(urls);
                            updateHotHouseResource(houseResource);
                        } else {
                            //图片上传失败，直接返回
                            if (myProgressDialog != null) {
                                myProgressDialog.dismiss();
                            }
                            CustomToastUtils.showShort("发布失败，请重试");
                        }
                    }
                }

                @Override
                public void onFail(CommonRes commonRes) {
                    // A transport failure closes the dialog but does not advance the counter. The
                    // other uploads in the batch can then never reach count, so nothing is
                    // submitted.
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    //检查房源
    private HouseResource checkHouseResource() {
        // The location fields are copied from the loaded listing, because the form has no inputs
        // for them.
        if (houseResource == null) {
            CustomToastUtils.showShort("请重试");
            return null;
        }
        // A new request object is built rather than editing houseResource. Fields not set here
        // stay at their defaults in the JSON that is sent.
        HouseResource houseResourceRequest = new HouseResource();
        houseResourceRequest.type = 0;
        houseResourceRequest.estateName = houseResource.estateName;
        houseResourceRequest.roomId = houseResource.roomId;
        houseResourceRequest.images = new Gson().toJson(imageUrls);
        houseResourceRequest.address = houseResource.address;
        houseResourceRequest.lat = houseResource.lat;
        houseResourceRequest.lng = houseResource.lng;
        // coord joins longitude first, then latitude, with a comma. For example, lng 120.1 and lat
        // 30.2 give "120.1,30.2".
        houseResourceRequest.coord = houseResource.lng + "," + houseResource.lat;
        houseResourceRequest.title = houseLocation.getText().toString();
        List<Person> personList = new ArrayList<>();
        // The primary contact needs both a name and a phone, or saving stops. An extra row is
        // included only if it is visible and both of its fields are filled; a half-filled extra
        // row is dropped without a message.
        if (!TextUtils.isEmpty(contactPerson.getText().toString()) && !TextUtils.isEmpty(contactPhone.getText().toString())) {
            Person person = new Person();
            person.mobile = contactPhone.getText().toString();
            person.nickname = contactPerson.getText().toString();
            personList.add(person);
            if (viewContactPerson1.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(contactPerson1.getText().toString()) && !TextUtils.isEmpty(contactPhone1.getText().toString())) {
                    Person person1 = new Person();
                    person1.mobile = contactPhone1.getText().toString();
                    person1.nickname = contactPerson1.getText().toString();
                    personList.add(person1);
                }
            }
            if (viewContactPerson2.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(contactPerson2.getText().toString()) && !TextUtils.isEmpty(contactPhone2.getText().toString())) {
                    Person person1 = new Person();
                    person1.mobile = contactPhone2.getText().toString();
                    person1.nickname = contactPerson2.getText().toString();
                    personList.add(person1);
                }
            }
            houseResourceRequest.mobiles = new Gson().toJson(personList);
        } else {
            CustomToastUtils.showShort("请输入联系人和联系方式");
            return null;
        }
        if (TextUtils.isEmpty(houseFeature.getText().toString())) {
            CustomToastUtils.showShort("请输入房源特点");
            return null;
        }
        houseResourceRequest.feature = houseFeature.getText().toString();
        try {
            // The entered total is multiplied by 1,000,000 and truncated to a long; updateUI
            // divides by 1000000 to show it again. For example, "150" becomes 150000000. Empty or
            // non-numeric text throws NumberFormatException, which is caught here as a missing
            // total.
            houseResourceRequest.sellPrice = (long) (Double.valueOf(price.getText().toString()) * 100 * 10000);
        } catch (Exception e) {
            e.printStackTrace();
            CustomToastUtils.showShort("请输入房源总价");
            return null;
        }
        try {
            // The unit price is stored times 100 as an int and shown again by dividing by 100. For
            // example, "8000.5" becomes 800050.
            houseResourceRequest.singlePrice = (int) (Double.valueOf(singlePrice.getText().toString()) * 100);
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房源单价");
            return null;
        }
        try {

            // The room counts, area and floors are parsed with Integer.valueOf. A decimal such as
            // "89.5" or an empty field fails, and saving stops with that field's toast.
            houseResourceRequest.bedroomCounts = Integer.valueOf(huxingShi.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            houseResourceRequest.hallCounts = Integer.valueOf(huxingTing.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            houseResourceRequest.toiletCounts = Integer.valueOf(huxingWei.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入户型");
            return null;
        }
        try {
            houseResourceRequest.acreage = Integer.valueOf(area.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入面积");
            return null;
        }
        try {
            // stairType is the loaded one until a choice is made in the stair chooser.
            houseResourceRequest.stairsType = stairType;
        } catch (Exception e) {
            CustomToastUtils.showShort("请选择进出方式");
            return null;
        }
        try {
            houseResourceRequest.floor = Integer.valueOf(floor.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }
        try {
            houseResourceRequest.totalFloor = Integer.valueOf(floorAll.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入楼层");
            return null;
        }
        // The text fields are checked in order, and the first empty one shows its toast and ends
        // the check.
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
        // Nothing in this activity fills selectEstateIds from the loaded listing. A scope must
        // therefore be picked in onActivityResult during this session before saving can go ahead.
        if (selectEstateIds == null || selectEstateIds.size() == 0) {
            CustomToastUtils.showShort("请选择发布范围");
            return null;
        }
        // The text fields are copied only after every check has passed, so a null return never
        // leaves a half-built request in use.
        houseResourceRequest.buildingHead = direction.getText().toString();
        houseResourceRequest.decor = style.getText().toString();
        houseResourceRequest.checkInDes = liveTime.getText().toString();
        houseResourceRequest.description = description.getText().toString();
        houseResourceRequest.surroundingFacility = peitao.getText().toString();
        houseResourceRequest.trafficRoute = traffic.getText().toString();
        houseResourceRequest.selectEstateIds = selectEstateIds;
        return houseResourceRequest;
    }


    //上传我的房源
    private void updateHotHouseResource(HouseResource houseResourceRequest) {
        //上传房源
        houseRepository.updateHotHouseResource(id, new Gson().toJson(houseResourceRequest), responseCallback);
    }


    /**
     * Handles the update response. A successful save closes the progress dialog with a message and
     * leaves the activity in one of two ways, depending on from.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes commonRes) {
            if (commonRes.code == 0) {
                //上传成功
                myProgressDialog.finish("提交成功");
                // When opened from the publish list, a sticky refresh event is posted and the
                // activity closes. EventBus keeps a sticky event for subscribers that register
                // later, so the list can pick it up after it resumes.
                if (EditHouseResourseSellActivity.this != null && from != null && from.equals("MyPublishHouseFragment")) {
                    EventBus.getDefault().postSticky(new MyPublishHouseFragemntRefreshEvent());
                    finish();
                } else {
                    // Any other caller is sent back to MainActivity after 1500 ms.
                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity
                    // in the task.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(EditHouseResourseSellActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 1500);
                }
            } else {
                //上传失败
                if (myProgressDialog != null) {
                    // The dialog is closed before the toast so the user can act on the message.
                    // Only a non-empty msg triggers the token check.
                    myProgressDialog.dismiss();
                }
                if (TextUtils.isEmpty(commonRes.msg)) {
                    CustomToastUtils.showShort("请稍后重试");
                } else {
                    CustomToastUtils.showShort(commonRes.msg);
                    checkTokenExpire(commonRes.code);
                }
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            CustomToastUtils.showShort("请稍后重试");
        }
    };

    /**
     * Maps the tapped row to both the label and the stairs type: position 0 or 1 becomes
     * stairType, which checkHouseResource sends as stairsType.
     */
    private AdapterView.OnItemClickListener outTypetOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String data = outData[i];
                    outType.setText(data);
                    stairType = i;
                    chooseDialog.dismiss();
                }
            };

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, ArrayList<String> arrayList) {
        // The picker is opened only once camera and storage permissions are granted. A denial
        // leaves the grid unchanged without a message.
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.isGranted(perms)) {
            PermissionUtils.permission(perms)
                    .callback(new PermissionUtils.SimpleCallback() {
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
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // Removes the photo at the tapped position, whether it is a remote URL or a local path.
        bgaSortableNinePhotoLayout.removeItem(i);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // The preview starts from the current photos, all marked selected. Its result replaces the
        // grid contents, so unselecting a photo in the preview removes it.
        Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(arrayList)
                .selectedPhotos(arrayList)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount())
                .currentPosition(i)
                .isFromTakePhoto(false)
                 .build();
        startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int i, int i1, ArrayList<String> arrayList) {
    }

    private void choicePhotoWrapper() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        // Photos taken with the camera are saved under this external-storage folder. The pick
        // limit is the space left in the grid: with one photo present, 2 more can be chosen.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount())
                .selectedPhotos(null)
                .pauseOnScroll(false)
                 .build();
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                // Picker results are added after the existing photos. Preview results instead
                // replace the whole list.
                bgaSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
            } else if (requestCode == RC_PHOTO_PREVIEW) {
                bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
            } else if (requestCode == REQUEST_PROVINCE) {
                //行政范围选择
                Bundle bundle = data.getExtras();
                // The picker returns one province plus three flags. The flags are checked in a
                // fixed order: whole province, whole city, whole district, and otherwise a single
                // estate.
                ProvinceCityExist province = (ProvinceCityExist) bundle.getParcelable("key_province_exist");
                if (province == null) return;
                boolean cityAll = bundle.getBoolean("key_city_all");
                boolean areaAll = bundle.getBoolean("key_area_all");
                boolean estateAll = bundle.getBoolean("key_estate_all");
                // Whole province: the label is set at once, and the ids are replaced only if the
                // search returns code 0. A failed search keeps the previous ids even though the
                // label already shows the new scope.
                if (cityAll) {
                    //全省
                    scope.setText(province.province);
                    // Every search asks for page 1 with limit 20, and no further pages are
                    // requested. Only the estates in that one page become selectEstateIds.
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.provinceCode = String.valueOf(province.provinceCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes searchEstateRes) {
                            // The old ids are cleared only inside a successful response, so a
                            // rejected search never empties the selection.
                            if (searchEstateRes.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : searchEstateRes.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(searchEstateRes.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes commonRes) {
                        }
                    });
                } else if (areaAll) {
                    //全市
                    scope.setText(province.cities.get(0).city);
                    // Whole city: the city is read from the first entry of province.cities, and
                    // its code is sent as cityCodes.
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.cityCodes = String.valueOf(province.cities.get(0).cityCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes searchEstateRes) {
                            if (searchEstateRes.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : searchEstateRes.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(searchEstateRes.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes commonRes) {
                        }
                    });
                } else if (estateAll) {
                    //全区
                    scope.setText(province.cities.get(0).areas.get(0).area);
                    // Whole district: the first area of the first city supplies the label and the
                    // areaCodes filter.
                    SearchEstateReq searchEstateReq = getCommonSearchEstateReq();
                    searchEstateReq.areaCodes = String.valueOf(province.cities.get(0).areas.get(0).areaCode);
                    estateRepository.searchEstate(searchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes searchEstateRes) {
                            if (searchEstateRes.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : searchEstateRes.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                            } else {
                                checkTokenExpire(searchEstateRes.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes commonRes) {
                        }
                    });
                } else {
                    //小区
                    Estate estate = (Estate) bundle.getParcelable("key_estate");
                    // A single estate with no id changes neither the label nor the ids. If it has
                    // an id but no name, only the ids change.
                    if (estate == null || estate.estateId == null) return;
                    if (!TextUtils.isEmpty(estate.estateName)) {
                        scope.setText(estate.estateName);
                    }
                    // A single estate replaces the whole selection with just its own id.
                    selectEstateIds.clear();
                    selectEstateIds.add(estate.estateId);
                }
            }
        }
    }

    //得到标准的分页
    private SearchEstateReq getCommonSearchEstateReq() {
        // page and limit are sent as strings; every scope search in this activity uses these same
        // values.
        SearchEstateReq searchEstateReq = new SearchEstateReq();
        searchEstateReq.page = "1";
        searchEstateReq.limit = "20";
        return searchEstateReq;
    }


    private void updateUI() {
        // Each field is filled only when the loaded value is present, non-empty or positive.
        // Anything else leaves the input blank.
        if (!TextUtils.isEmpty(houseResource.title)) {
            houseLocation.setText(houseResource.title);
        }
        if (houseResource.images != null) {
            // The stored images value is a JSON array of URLs. They are added to the grid, and
            // uploadImages later recognises them with RegexUtils.isURL so they are not uploaded
            // again.
            List<String> imageList = new Gson().fromJson(houseResource.images, List.class);
            if (imageList != null && imageList.size() > 0) {
                ArrayList<String> arrayList = new ArrayList<>(imageList);
                bgaSortableNinePhotoLayout.addMoreData(arrayList);
            }
        }
        if (houseResource.sellPrice != null && houseResource.sellPrice != 0) {
            // Reverses the save-side scaling: 150000000 / 1000000 shows "150.0". The unit price
            // 800050 / 100 shows "8000.5".
            price.setText(String.valueOf(houseResource.sellPrice / 1000000f));
        }
        if (houseResource.singlePrice != null && houseResource.singlePrice != 0) {
            singlePrice.setText(String.valueOf(houseResource.singlePrice / 100f));
        }
        if (!TextUtils.isEmpty(houseResource.feature)) {
            houseFeature.setText(houseResource.feature);
        }
        // Copied even when the chooser is never opened, so saving keeps the stored type. Only 0
        // and 1 get a label; any other value leaves the label unchanged.
        stairType = houseResource.stairsType;
        if (houseResource.stairsType == 0) {
            outType.setText("楼梯");
        } else if (houseResource.stairsType == 1) {
            outType.setText("电梯");
        }


        // A count of 0 leaves its field empty, and checkHouseResource rejects an empty field. The
        // user must type a value, even 0, before saving.
        if (houseResource.bedroomCounts > 0) {
            huxingShi.setText(String.valueOf(houseResource.bedroomCounts));
        }
        if (houseResource.hallCounts > 0) {
            huxingTing.setText(String.valueOf(houseResource.hallCounts));
        }
        if (houseResource.toiletCounts > 0) {
            huxingWei.setText(String.valueOf(houseResource.toiletCounts));
        }
        if (houseResource.acreage > 0) {
            area.setText(String.valueOf(houseResource.acreage));
        }
        if (houseResource.floor > 0) {
            floor.setText(String.valueOf(houseResource.floor));
        }
        if (houseResource.totalFloor > 0) {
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
        if (!TextUtils.isEmpty(houseResource.description)) {
            description.setText(houseResource.description);
        }
        if (!TextUtils.isEmpty(houseResource.surroundingFacility)) {
            peitao.setText(houseResource.surroundingFacility);
        }
        if (!TextUtils.isEmpty(houseResource.trafficRoute)) {
            traffic.setText(houseResource.trafficRoute);
        }
        // A null mobiles string gives a null list and skips the contact fill. Gson parses each
        // JSON object in a raw List as a LinkedTreeMap, which is why entries are checked against
        // that type.
        List mobileList = new Gson().fromJson(houseResource.mobiles, List.class);
        phones = new ArrayList<>();
        if (mobileList != null) {
            for (Object object: mobileList) {
                // Entries that are not JSON objects are skipped. Fields are read by the keys
                // "nickname" and "mobile", which are the same names checkHouseResource writes.
                if (object instanceof LinkedTreeMap){
                    LinkedTreeMap map = (LinkedTreeMap) object;
                    String nickName = (String) map.get("nickname");
                    String mobile = (String) map.get("mobile");
                    Person person = new Person();
                    person.nickname = nickName;
                    person.mobile = mobile;
                    phones.add(person);
                }
            }
            // The first three contacts fill the primary row and then the two extra rows. Rows are
            // revealed the same way add_contact does it, so the button then continues from the
            // next hidden row.
            if (phones.size() > 0) {
                Person person = phones.get(0);
                contactPerson.setText(person.nickname);
                contactPhone.setText(person.mobile);
                // With three or more contacts, the add button and divideLine5 are hidden, matching
                // the state after two add_contact taps; contacts past the third are not shown.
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
        }
    }
}
