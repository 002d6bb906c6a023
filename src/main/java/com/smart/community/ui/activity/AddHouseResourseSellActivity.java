/*
 * Collects a for-sale house listing for a room passed in by Intent, validates the form, uploads
 * the listing photos and then posts the listing. onCreate binds the views through intiView and
 * shows the room position. The submit button runs uploadImages, which first builds a HouseResource
 * with checkHouseResource, then uploads each photo and, once every upload has answered with a URL,
 * hands the object to save. The publish scope picked in ProvinceChooseActivity comes back through
 * onActivityResult and fills selectEstateIds, which checkHouseResource requires to be non-empty.
 * The save response goes to the shared responseCallback field, which returns to MainActivity on
 * success.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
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
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DateUtil;
import com.smart.community.utils.ImageUtil;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.view.annotation.ContentView;

/**
 * The layout comes from this xUtils annotation rather than from a setContentView call in this
 * class; the findViewById calls in intiView assume the layout is in place once super.onCreate has
 * returned.
 */
@ContentView(R.layout.activity_house_sell)
public class AddHouseResourseSellActivity extends XUtilsBaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {
    private static final String TAG = "AddHouseResourseSell";
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * the photo picker, the photo preview and the province chooser apart.
     */
    private final static int RC_CHOOSE_PHOTO = 1;
    private final static int RC_PHOTO_PREVIEW = 2;
    private static final int REQUEST_PROVINCE = 3;

    /**
     * Room being listed, read from the key_room extra. The screen finishes when it is absent, and
     * its estate name, id, coordinates and address seed every HouseResource.
     */
    private RoomDetail room;
    private View fanwei;
    private TextView houseLocation;
    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;
    /**
     * Reset to a fresh empty list on every submit before validation, so checkHouseResource
     * serialises it as an empty JSON array; the uploaded URLs replace that field only after all
     * uploads finish.
     */
    private ArrayList<String> imageUrls;
    private EditText contactPerson;
    private EditText contactPhone;
    private TextView addContact;
    private EditText price;
    private EditText houseFeature;
    private EditText singlePrice;
    private EditText huxingShi;
    private EditText huxingTing;
    private EditText huxingWei;
    private EditText area;
    private EditText floor;
    private EditText floorAll;
    private EditText direction;
    private EditText style;
    private EditText liveTime;
    private EditText description;
    private EditText peitao;
    private EditText traffic;

    private TextView scope;
    private Button save;
    private EstateRepository estateRepository;

    private HouseRepository houseRepository;
    private UserRepository userRepository;
    private MyProgressDialog myProgressDialog;
    /**
     * Read from the key_other_house extra. When true, the listing carries the room's separate lat
     * and lng fields and an address prefixed with the room position.
     */
    private boolean other;
    private View outTypeView;
    private TextView outType;
    /**
     * Access-type chooser. It is kept so that a showing instance is dismissed before a new one
     * opens, and so that the item listener can close it after a pick.
     */
    private Dialog chooseDialog;
    /**
     * Index into outData chosen in the dialog; it stays 0, the first entry, when the user never
     * opens the chooser.
     */
    private int stairType;
    /**
     * Optional contact rows and their dividers start hidden and are revealed one pair at a time by
     * the add-contact button.
     */
    private View viewContactPerson1;
    private View viewContactPerson2;
    private View viewContactPhone1;
    private View viewContactPhone2;
    private EditText contactPerson1;
    private EditText contactPerson2;
    private EditText contactPhone1;
    private EditText contactPhone2;
    private View divideLine1;
    private View divideLine2;
    private View divideLine3;
    private View divideLine4;
    private View divideLine5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intiView may call finish when no room was passed; the null check below keeps initData
        // from reading the missing room in that case.
        super.onCreate(savedInstanceState);
        setTitle("填写信息");
        intiView();
        if (room == null) {
            return;
        }
        initData();
    }

    /**
     * Estate ids that form the publish scope. They are replaced only in onActivityResult, either
     * directly or after an estate search, and submission is refused while the list is empty.
     */
    private ArrayList<Integer> selectEstateIds = new ArrayList<>();

    /**
     * Reads the intent extras, then binds every view, hides the two optional contact rows, wires
     * the click handlers and configures the photo grid. It also creates the repositories and the
     * progress dialog that submission relies on.
     */
    private void intiView() {
        room = getIntent().getParcelableExtra("key_room");
        other = getIntent().getBooleanExtra("key_other_house", false);

        if (room == null) {
            finish();
            return;
        }

        fanwei = findViewById(R.id.fanwei);
        houseLocation = findViewById(R.id.house_location);
        bgaSortableNinePhotoLayout = findViewById(R.id.snpl_add_photos);
        contactPerson = findViewById(R.id.contact_person);
        contactPhone = findViewById(R.id.phone);
        addContact = findViewById(R.id.add_contact);
        price = findViewById(R.id.price);
        houseFeature = findViewById(R.id.feature);
        singlePrice = findViewById(R.id.per_unit);
        huxingShi = findViewById(R.id.huxing_shi);
        huxingTing = findViewById(R.id.huxing_ting);
        huxingWei = findViewById(R.id.huxing_wei);
        area = findViewById(R.id.square);
        outTypeView = findViewById(R.id.out_type_view);
        outType = findViewById(R.id.out_type);
        floor = findViewById(R.id.floor);
        floorAll = findViewById(R.id.floor_ceng);
        direction = findViewById(R.id.house_direction);
        style = findViewById(R.id.house_style);
        liveTime = findViewById(R.id.house_age);
        description = findViewById(R.id.house_desc);
        peitao = findViewById(R.id.peitao);
        traffic = findViewById(R.id.traffic);
        scope = findViewById(R.id.province);
        save = findViewById(R.id.button_send);
        viewContactPerson1 = findViewById(R.id.view_contact_person1);
        viewContactPerson2 = findViewById(R.id.view_contact_person2);
        viewContactPhone1 = findViewById(R.id.view_contact_phone1);
        viewContactPhone2 = findViewById(R.id.view_contact_phone2);
        contactPerson1 = findViewById(R.id.contact_person1);
        contactPerson2 = findViewById(R.id.contact_person2);
        contactPhone1 = findViewById(R.id.phone1);
        contactPhone2 = findViewById(R.id.phone2);
        divideLine1 = findViewById(R.id.divide_line1);
        divideLine2 = findViewById(R.id.divide_line2);
        divideLine3 = findViewById(R.id.divide_line3);
        divideLine4 = findViewById(R.id.divide_line4);
        divideLine5 = findViewById(R.id.divide_line5);
        // Both optional contacts and divideLine1 to divideLine4 start hidden; divideLine5 stays
        // visible until the second optional contact is shown.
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

        // The grid accepts at most three photos, shows a plus tile for adding them and allows no
        // drag reordering; its callbacks come back to this activity.
        bgaSortableNinePhotoLayout.setPlusEnable(true);
        bgaSortableNinePhotoLayout.setSortable(false);
        bgaSortableNinePhotoLayout.setMaxItemCount(3);
        bgaSortableNinePhotoLayout.setDelegate(this);
        save.setOnClickListener(this);
        outTypeView.setOnClickListener(this);

        houseRepository = new HouseRepository();
        userRepository = new UserRepository();
        estateRepository = new EstateRepository();
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

    private void initData() {
        houseLocation.setText(room.position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Labels for the access-type chooser. The picked position becomes stairType, so 0 maps to the
     * first label and 1 to the second.
     */
    private static String[] outData = {"楼梯", "电梯"};

    private AdapterView.OnItemClickListener outTypetOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the tapped position; it supplies both the label text and the stored
            // stairType.
            String data = outData[arg2];
            outType.setText(data);
            stairType = arg2;
            chooseDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanwei:
                startActivityForResult(new Intent(this, ProvinceChooseActivity.class), REQUEST_PROVINCE);
                break;
            case R.id.button_send:
                uploadImages();
                break;
            case R.id.out_type_view:
                if (chooseDialog != null && chooseDialog.isShowing()) {
                    chooseDialog.dismiss();
                }
                chooseDialog = DialogHelper.showListChooseDialog(this, outData, outTypetOnItemClickListener);
                break;
            // The first tap reveals the first optional contact and its dividers. The second tap
            // reveals the second contact and hides both divideLine5 and the button, so at most
            // three contacts can be entered.
            case R.id.add_contact:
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
        }
    }

    /**
     * Validates before any network work: with no photos, or when checkHouseResource fails, it
     * stops here with a toast. Each photo is then compressed and uploaded separately, and the
     * callbacks count their answers in resultCount.
     */
    private void uploadImages() {
        ArrayList<String> images = bgaSortableNinePhotoLayout.getData();
        final ArrayList<String> urls = new ArrayList<>();
        // imageUrls must point at the new empty list before checkHouseResource runs, because that
        // method serialises it into the images field.
        imageUrls = urls;
        if (images.size() == 0) {
            CustomToastUtils.showShort("请至少上传一张房源照片");
            return;
        }

        final HouseResource houseResource = checkHouseResource();
        if (houseResource == null) {
            return;
        }

        // total and the atomic counter let the last of the separate upload callbacks detect
        // completion; for example, with 3 photos the third counted answer triggers the final
        // check.
        final int total = images.size();
        final AtomicInteger resultCount = new AtomicInteger(0);
        myProgressDialog.show();
        for (String f : images) {
            f = ImageUtil.compress(f);
            // Each compressed file goes through the same upload call. Successful URLs are appended
            // in the order the callbacks arrive, not in grid order.
            userRepository.uploadUserHead(f, new ResponseCallback<UserInfoFileRes>() {
                @Override
                public void onSuccess(UserInfoFileRes res) {
                    // When checkTokenExpire returns true, the answer is not counted and the
                    // progress dialog is closed.
                    if (!checkTokenExpire(res.code)) {
                        resultCount.incrementAndGet();
                        if (res.code == 0) {
                            urls.add(res.url);
                        }
                        // Saving happens only when every photo produced a URL. For example, 3
                        // photos with one non-zero code give 2 URLs, so the dialog closes and the
                        // retry toast is shown instead.
                        if (resultCount.get() == total) {
                            if (urls.size() == total) {
                                // Overwrites the empty-array images value that checkHouseResource
                                // set with the uploaded URLs.
                                houseResource.images = new Gson().toJson(urls);
                                save(houseResource);
                            } else {
                                if (myProgressDialog != null) {
                                    myProgressDialog.dismiss();
                                }
                                CustomToastUtils.showShort("发布失败，请重试");
                            }
                        }
                    } else {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                    }

                }

                @Override
                public void onFail(CommonRes res) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds the listing from the room and the form, checking fields in on-screen order. At the
     * first missing or unparsable value it shows a toast and returns null, so the caller stops
     * before uploading. type is fixed to 0, and createTime is taken when validation runs.
     */
    private HouseResource checkHouseResource() {
        HouseResource houseResource = new HouseResource();
        houseResource.type = 0;
        houseResource.estateName = room.estateName;
        houseResource.roomId = room.roomId;
        if (other) {
            houseResource.lat = room.lat;
            houseResource.lng = room.lng;
        }
        // coord is always written as lng then lat, separated by a comma, even when other is false
        // and the separate lat and lng fields are left unset.
        houseResource.coord = room.lng + "," + room.lat;
        houseResource.createTime = DateUtil.getCurrentDate();
        houseResource.images = new Gson().toJson(imageUrls);
        houseResource.title = houseLocation.getText().toString();
        if (other) {
            houseResource.address = room.position + " " + room.address;
        } else {
            houseResource.address = room.address;
        }
        List<Person> mobiles = new ArrayList<>();
        // The main contact is mandatory, and both its name and its phone must be non-empty.
        if (TextUtils.isEmpty(contactPerson.getText().toString()) || TextUtils.isEmpty(contactPhone.getText().toString())) {
            CustomToastUtils.showShort("请输入联系人和联系方式");
            return null;
        }
        Person person = new Person();
        person.mobile = contactPhone.getText().toString();
        person.nickname = contactPerson.getText().toString();
        mobiles.add(person);
        // An optional contact is added only when its row is visible and both name and phone are
        // filled; a row holding just one of them is skipped without a message.
        if (viewContactPerson1.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(contactPerson1.getText().toString()) && !TextUtils.isEmpty(contactPhone1.getText().toString())) {
                Person person1 = new Person();
                person1.mobile = contactPhone1.getText().toString();
                person1.nickname = contactPerson1.getText().toString();
                mobiles.add(person1);
            }
        }
        if (viewContactPerson2.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(contactPerson2.getText().toString())
                    && !TextUtils.isEmpty(contactPhone2.getText().toString())) {
                Person person1 = new Person();
                person1.mobile = contactPhone2.getText().toString();
                person1.nickname = contactPerson2.getText().toString();
                mobiles.add(person1);
            }
        }
        // All contacts, main one first, are stored as a single JSON array string.
        houseResource.mobiles = new Gson().toJson(mobiles);

        if (TextUtils.isEmpty(houseFeature.getText().toString())) {
            CustomToastUtils.showShort("请输入房源特点");
            return null;
        }
        houseResource.feature = houseFeature.getText().toString();
        // Integer.valueOf throws on empty or non-numeric text, so each try block doubles as the
        // required-field check. The unit price is multiplied by 100, so 8000 becomes 800000.
        try {
            houseResource.singlePrice = Integer.valueOf(singlePrice.getText().toString()) * 100;
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房源单价");
            return null;
        }
        try {
            // The total price is parsed as a long and scaled by 100 and by 10000, so an input of
            // 200 becomes 200*100*10000 = 200000000. Computing in long matters because any total
            // above 2147 would pass the int maximum once multiplied by 1000000.
            houseResource.sellPrice = Long.valueOf(price.getText().toString()) * 100 * 10000;
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入房源总价");
            return null;
        }

        try {
            // The bedroom, hall and toilet counts share one toast, so the message does not say
            // which of the three is missing.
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
            houseResource.acreage = Integer.valueOf(area.getText().toString());
        } catch (Exception e) {
            CustomToastUtils.showShort("请输入面积");
            return null;
        }

        try {
            houseResource.stairsType = stairType;
        } catch (Exception e) {
            CustomToastUtils.showShort("请选择进出方式");
            return null;
        }

        // The floor and the total floor count share one message; no relation between the two
        // numbers is checked.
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

        // These text fields are only checked for emptiness here; their values are copied into the
        // listing after every check has passed.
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

        // The scope must have been chosen, and must have produced at least one estate id, before
        // submission is accepted.
        if (selectEstateIds == null || selectEstateIds.size() == 0) {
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
        return houseResource;
    }

    /**
     * Serialises the whole listing to JSON and posts it. The outcome goes to responseCallback,
     * which also closes the progress dialog opened in uploadImages.
     */
    private void save(HouseResource houseResource) {
        String houseContent = new Gson().toJson(houseResource);
        houseRepository.saveHotHouseResource(houseContent, responseCallback);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Camera and external-storage permissions are requested together. The picker opens only
        // once both are granted, and a denial leaves the grid unchanged.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!PermissionUtils.isGranted(permissions)) {
            PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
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
        // Removes only the tapped entry from the grid; URLs from an earlier submit are not
        // touched, because uploadImages rebuilds them every time.
        bgaSortableNinePhotoLayout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of the current photos with all of them selected. The returned selection
        // replaces the grid data in onActivityResult, so photos deselected there are removed.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount())
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {
    }

    /**
     * Limits the picker to the free slots; for example, with 1 of 3 photos present at most 2 more
     * can be chosen. Photos taken with the camera are stored in a folder on external storage.
     */
    private void choicePhotoWrapper() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount()) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合，可以传 null
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build();
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                bgaSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(intent));
            } else if (requestCode == RC_PHOTO_PREVIEW) {
                bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(intent));
            } else if (requestCode == REQUEST_PROVINCE) {
                Bundle bundle = intent.getExtras();
                // The province chooser returns a ProvinceCityExist plus three flags. The first
                // true flag, checked in the order city, area, estate, decides how wide the scope
                // is.
                ProvinceCityExist provinceCityExist = bundle.getParcelable("key_province_exist");
                if (provinceCityExist == null) {
                    return;
                }
                boolean cityAll = bundle.getBoolean("key_city_all");
                boolean areaAll = bundle.getBoolean("key_area_all");
                boolean estateAll = bundle.getBoolean("key_estate_all");
                Log.d(TAG, "cityAll:" + cityAll + "areaAll:" + areaAll + "estateAll:" + estateAll);
                // cityAll means the scope is the whole province, so estates are searched by
                // province code.
                if (cityAll) {
                    scope.setText(provinceCityExist.province);
                    SearchEstateReq commonSearchEstateReq = getCommonSearchEstateReq();
                    commonSearchEstateReq.provinceCode = String.valueOf(provinceCityExist.provinceCode);
                    estateRepository.searchEstate(commonSearchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            // On success the previous ids are replaced by the estates on the
                            // returned page. On a non-zero code or a network failure the old ids
                            // stay, even though the label has already changed.
                            if (res.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                                Log.d(TAG, "selectEstateIds:" + selectEstateIds.toString());
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else if (areaAll) {
                    // areaAll means the scope is the first returned city, so estates are searched
                    // by that city code.
                    scope.setText(provinceCityExist.cities.get(0).city);
                    SearchEstateReq commonSearchEstateReq = getCommonSearchEstateReq();
                    commonSearchEstateReq.cityCodes = String.valueOf(provinceCityExist.cities.get(0).cityCode);
                    estateRepository.searchEstate(commonSearchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            if (res.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                                Log.d(TAG, "selectEstateIds:" + selectEstateIds.toString());
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else if (estateAll) {
                    // estateAll means the scope is the first area of the first city, so estates
                    // are searched by that area code.
                    scope.setText(provinceCityExist.cities.get(0).areas.get(0).area);
                    SearchEstateReq commonSearchEstateReq = getCommonSearchEstateReq();
                    commonSearchEstateReq.areaCodes = String.valueOf(provinceCityExist.cities.get(0).areas.get(0).areaCode);
                    estateRepository.searchEstate(commonSearchEstateReq, new ResponseCallback<SearchEstateRes>() {
                        @Override
                        public void onSuccess(SearchEstateRes res) {
                            if (res.code == 0) {
                                selectEstateIds.clear();
                                for (Estate estate : res.page.list) {
                                    selectEstateIds.add(estate.estateId);
                                }
                                Log.d(TAG, "selectEstateIds:" + selectEstateIds.toString());
                            } else {
                                checkTokenExpire(res.code);
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                } else {
                    // With no flag set, a single estate was picked and becomes the only id in the
                    // scope. A missing estate or estate id leaves the previous scope and label as
                    // they were.
                    Estate estate = bundle.getParcelable("key_estate");
                    if (estate == null || estate.estateId == null) {
                        Log.d(TAG, "invalide estate");
                    } else {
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
     * Only page 1 with a limit of 20 is requested, so the scope ids come from that first page
     * alone.
     */
    private SearchEstateReq getCommonSearchEstateReq() {
        SearchEstateReq req = new SearchEstateReq();
        req.page = "1";
        req.limit = "20";
        return req;
    }

    /**
     * Handles the save request. On code 0 the dialog shows a success message, and 1500 ms later
     * MainActivity is started with CLEAR_TOP and key_tab 1 before this screen finishes. Otherwise
     * the dialog closes and the server message, or a generic retry toast, is shown.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes res) {
            if (res.code == 0) {
                myProgressDialog.finish("提交成功");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AddHouseResourseSellActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_tab", 1);
                        startActivity(intent);
                        finish();
                    }
                }, 1500);
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                // checkTokenExpire is consulted only when the server sent a non-empty message.
                if (TextUtils.isEmpty(res.msg)) {
                    CustomToastUtils.showShort("请稍后重试");
                } else {
                    CustomToastUtils.showShort(res.msg);
                    checkTokenExpire(res.code);
                }
            }
        }

        @Override
        public void onFail(CommonRes res) {
            CustomToastUtils.showShort("请稍后重试");
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
        }
    };
}
