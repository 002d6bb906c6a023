/*
 * Shows the detail page of a house listing whose id arrives in the launching Intent under
 * "key_id". onCreate binds the views and starts a placeholder banner, then initData requests the
 * detail; on success the callback stores the result and updateUI fills the text fields and decodes
 * three JSON strings: gallery images, layout units and contact phones. Layout units are kept both
 * as a flat list for a two-column grid and grouped by name for a second banner that opens over a
 * cover view when a grid item is clicked. The phone list feeds a call dialog opened from the
 * telephone icon.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ms.banner.Banner;
import com.ms.banner.listener.OnBannerClickListener;
import com.smart.community.R;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.Person;
import com.smart.community.net.entity.Unit;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.HouseResourceRes;
import com.smart.community.ui.adapter.CustomViewHolder;
import com.smart.community.ui.adapter.HouseLayoutAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseDetailActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "HouseDetailActivity";
    private View back;
    private TextView name, mask, price, label1, label2, label3, address, beginDate, houseDate, office,
    residential, slab, rough,  houseCount, areaRatio, greetingRate, buildingDesc;
    private Banner banner, bannerLayout;
    private HouseResource houseResource;
    /**
     * One Unit per layout image, appended in updateUI in JSON order; it backs the grid, and a grid
     * item's tag indexes into it.
     */
    private List<Unit> infoList = new ArrayList<>();
    /**
     * Units grouped by their name, so a clicked layout image can be shown alongside the other
     * images of the same layout.
     */
    private Map<String, List<Unit>> unitMap = new HashMap<>();
    /**
     * The group currently paged by bannerLayout; the click handler replaces it with a list taken
     * from unitMap.
     */
    private List<Unit> currentUnits = new ArrayList<>();
    private RecyclerView recyclerView;
    private HouseLayoutAdapter houseLayoutAdapter;
    private int id;
    private HouseRepository houseRepository;
    private ImageView tel;
    /**
     * Built on the first telephone click and reused after that, so its contact labels are the ones
     * from that first build.
     */
    private Dialog dialog;
    private TextView layoutTitle;
    private View coverView;
    /**
     * Stays null until the first successful response; the telephone branch of onClick checks for
     * this.
     */
    private List<Person> phones;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        initView();
        initData();
    }

    private void initView() {
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recycler_view_house_layout);
        banner = findViewById(R.id.banner);
        bannerLayout = findViewById(R.id.banner_layout);
        layoutTitle = findViewById(R.id.layout_title);
        coverView = findViewById(R.id.cover_view);
        coverView.setOnClickListener(this);
        back.setOnClickListener(this);
        name = findViewById(R.id.house_name);
        mask = findViewById(R.id.house_mark);
        price = findViewById(R.id.house_price);
        label1 = findViewById(R.id.house_label1);
        label2 = findViewById(R.id.house_label2);
        label3 = findViewById(R.id.house_label3);
        tel = findViewById(R.id.tel_img);
        tel.setOnClickListener(this);
        address = findViewById(R.id.house_address);
        beginDate = findViewById(R.id.house_bagin_date);
        houseDate = findViewById(R.id.house_date);
        office = findViewById(R.id.sales_office);
        residential = findViewById(R.id.residential);
        slab = findViewById(R.id.slab);
        rough = findViewById(R.id.rough);
        houseCount = findViewById(R.id.house_count);
        areaRatio = findViewById(R.id.area_ratio);
        greetingRate = findViewById(R.id.greeting_rate);
        buildingDesc = findViewById(R.id.building_desc);
        ArrayList<Integer> placeholder = new ArrayList<>();
        banner.updateBannerStyle(2);
        banner.setAutoPlay(true);
        // Starts with an empty page list and a holder built with a default image resource;
        // updateUI later swaps in the decoded image URLs.
        banner.setPages(placeholder, new CustomViewHolder(R.mipmap.default_rectangle)).start();
        houseRepository = new HouseRepository();
    }

    private void initData() {
        // -1 marks a missing extra, in which case the activity closes without sending any request.
        int i = getIntent().getIntExtra("key_id", -1);
        id = i;
        if (i == -1) {
            finish();
            return;
        }

        // The response comes back in responseCallback, which calls updateUI only when the code is
        // 0.
        houseRepository.getHotHouseResourceDetail(id, responseCallback);
    }

    private ResponseCallback<HouseResourceRes> responseCallback = new ResponseCallback<HouseResourceRes>() {
        @Override
        public void onSuccess(HouseResourceRes msg) {

            // Any non-empty msg is shown as a toast, whatever the code is, and handling then
            // continues with the code check below.
            if (!TextUtils.isEmpty(msg.msg)) {
                CustomToastUtils.showShort(msg.msg);
            }

            // Code 0 means success. With any other code, an empty msg gives a generic retry toast;
            // otherwise msg has already been shown and the code goes to checkTokenExpire.
            if (msg.code == 0) {
                houseResource = msg.info;
                updateUI();
            } else {
                if (TextUtils.isEmpty(msg.msg)) {
                    CustomToastUtils.showShort("请重试");
                } else {
                    checkTokenExpire(msg.code);
                }
            }
        }

        @Override
        public void onFail(CommonRes msg) {
            // On a failed request only a retry toast appears, and the page keeps its layout
            // defaults and placeholder banner.
            CustomToastUtils.showShort("请重试");
        }
    };

    private void updateUI() {

        // Each text field is set only when its value is non-empty, so missing values leave the
        // layout's own text in place.
        if (!TextUtils.isEmpty(houseResource.title)) {
            name.setText(houseResource.title);
        }

        Gson gson = new Gson();
        // images is a JSON array string; Gson with the raw List type gives a list, or null for
        // null input, in which case the placeholder pages stay.
        final List<String> temlist = gson.fromJson(houseResource.images, List.class);

        if (temlist != null && temlist.size() > 0) {
            ArrayList<String> images = new ArrayList<>(temlist);
            banner.update(images);
        }
        mask.setText("新房");
        // sellPrice takes precedence, and null or zero counts as absent. It is divided by
        // 1,000,000 and shown with two decimals, e.g. 12345678 gives 12.345678 and then "12.35万".
        if (houseResource.sellPrice != null && houseResource.sellPrice != 0) {
            float v = houseResource.sellPrice / 1000000f;
            DecimalFormat df = new DecimalFormat("0.00");
            price.setText(String.valueOf(df.format(v) + "万"));
        } else if (houseResource.singlePrice != null && houseResource.singlePrice != 0) {
            // singlePrice is divided by 100 and printed as a float, e.g. 350000 becomes "3500.0";
            // type 1 adds a per-month suffix and any other type adds a per-square-metre one. If
            // neither price is set, the price text is left unchanged.
            float v = houseResource.singlePrice / 100f;
            if (houseResource.type == 1) {
                price.setText(String.valueOf(v + "元/月"));
            } else {
                price.setText(String.valueOf(v + "元/m²"));
            }

        }

        // feature is comma-separated; only the first three parts reach label1 to label3, and
        // unused labels become INVISIBLE so they keep their space. For example, "a,b" hides only
        // label3, and "," splits into an empty array, which hides all three.
        if (!TextUtils.isEmpty(houseResource.feature)) {
            String[] split = houseResource.feature.split(",");
            int length = split.length;
            if (length > 0) {
                label1.setText(split[0]);
                label1.setVisibility(View.VISIBLE);

                if (length > 1) {
                    label2.setText(split[1]);
                    label2.setVisibility(View.VISIBLE);

                    if (length > 2) {
                        label3.setText(split[2]);
                        label3.setVisibility(View.VISIBLE);
                    } else {
                        label3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    label2.setVisibility(View.INVISIBLE);
                    label3.setVisibility(View.INVISIBLE);
                }

            } else {
                label1.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);
            }
        } else {
            label1.setVisibility(View.INVISIBLE);
            label2.setVisibility(View.INVISIBLE);
            label3.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(houseResource.address)) {
            address.setText(houseResource.address);
        }

        if (!TextUtils.isEmpty(houseResource.openDate)) {
            beginDate.setText(houseResource.openDate);
        }

        if (!TextUtils.isEmpty(houseResource.completionDate)) {
            houseDate.setText(houseResource.completionDate);
        }

        if (!TextUtils.isEmpty(houseResource.salesOffice)) {
            office.setText(houseResource.salesOffice);
        }

        if (!TextUtils.isEmpty(houseResource.propertyType)) {
            residential.setText(houseResource.propertyType);

        }

        if (!TextUtils.isEmpty(houseResource.buildingCategory)) {
            slab.setText(houseResource.buildingCategory);

        }

        if (!TextUtils.isEmpty(houseResource.householdNumber)) {
            houseCount.setText(houseResource.householdNumber);
        }

        if (!TextUtils.isEmpty(houseResource.plotRatio)) {
            areaRatio.setText(houseResource.plotRatio);
        }

        if (!TextUtils.isEmpty(houseResource.greeningRate)) {
            greetingRate.setText(houseResource.greeningRate);
        }

        if (!TextUtils.isEmpty(houseResource.description)) {
            buildingDesc.setText(houseResource.description);

        }


        // mainUnit is a JSON array of objects that Gson decodes into LinkedTreeMap. Each object
        // becomes one Unit per entry in its "images" array. For example,
        // [{"name":"A","images":["p1","p2"]}] adds two units to infoList and maps "A" to both of
        // them.
        List<Object> maunitList = gson.fromJson(houseResource.mainUnit, List.class);
        if (maunitList == null) {
            maunitList = new ArrayList<>();
        }

        for (Object object : maunitList) {
            // Entries that are not objects are skipped, and an object without images adds no
            // units.
            if (object instanceof LinkedTreeMap) {
                LinkedTreeMap map = (LinkedTreeMap) object;
                String name = (String) map.get("name");
                ArrayList<String> imageList = (ArrayList) map.get("images");
                if (imageList == null) {
                    imageList = new ArrayList<>();
                }

                Unit unit;
                for (String image : imageList) {
                    unit = new Unit();
                    unit.name = name;
                    unit.image = image;
                    infoList.add(unit);
                    // Get-or-create for the name's group; putting back an existing list just
                    // replaces it with itself.
                    List<Unit> units = unitMap.get(unit.name);
                    if (units == null) {
                        units = new ArrayList<>();
                    }
                    units.add(unit);
                    unitMap.put(unit.name, units);

                }

            }
        }

        // The grid and the layout banner are set up only when at least one unit was decoded;
        // otherwise the RecyclerView gets no adapter.
        if (infoList.size() > 0) {

            houseLayoutAdapter = new HouseLayoutAdapter(this, layouImageClick);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            houseLayoutAdapter.setData(infoList);
            recyclerView.setAdapter(houseLayoutAdapter);

            bannerLayout.updateBannerStyle(2);
            // Tapping a page in the layout banner hides the cover view, which has the same effect
            // as tapping the cover view itself.
            bannerLayout.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onBannerClick(List list, int position) {
                    coverView.setVisibility(View.GONE);
                }
            });
            bannerLayout.setAutoPlay(false);
            // Bound to currentUnits, which starts empty; pages appear once a grid click calls
            // update with a group.
            bannerLayout.setPages(currentUnits, new CustomViewHolder());

            bannerLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // position indexes the current group, and every unit in a group shares the
                    // same name, so the title shows that layout's name.
                    Unit unit = currentUnits.get(position);
                    layoutTitle.setText(unit.name);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            bannerLayout.start();
            houseRepository = new HouseRepository();
        }

        // mobiles is a JSON array of objects with nickname and mobile. Their order decides which
        // contact sits at index 0, 1 or 2 for the dialog buttons.
        List<Object> mobiles = gson.fromJson(houseResource.mobiles, List.class);
        if (mobiles == null) {
            mobiles = new ArrayList<>();
        }

        phones = new ArrayList<>();
        for (Object object : mobiles) {
            if (object instanceof LinkedTreeMap) {
                LinkedTreeMap map = (LinkedTreeMap) object;
                String name = (String) map.get("nickname");
                String mobile = (String) map.get("mobile");
                Person person = new Person();
                person.nickname = name;
                person.mobile = mobile;
                phones.add(person);
            }
        }

    }


    private View.OnClickListener layouImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag stored under glideIndexTag on the clicked grid item is read as the item's
            // position in infoList.
            int index = (int) v.getTag(R.id.glideIndexTag);
            Unit u = infoList.get(index);


            // The clicked image's group replaces currentUnits, and a missing group leaves the
            // overlay closed.
            currentUnits = unitMap.get(u.name);
            if (currentUnits == null) {
                return;
            }
            int currentIndex = 0;
            int size = currentUnits.size();
            // Finds the clicked image within its group by string equality, defaulting to 0. For
            // example, for group [p1, p2, p3] and a click on p2, the index is 1.
            for (int i = 0; i < size; i++) {
                if (currentUnits.get(i).image.equals(u.image)) {
                    currentIndex = i;
                    break;
                }
            }

            bannerLayout.setCurrentPage(currentIndex);
            bannerLayout.update(currentUnits);
            // Showing the cover view opens the overlay; tapping the cover or a banner page hides
            // it again.
            coverView.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onClick(View v) {

        // The activity is the listener for back, the cover view, the telephone icon and the dialog
        // buttons, because the dialog is built with this as its click listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cover_view:
                coverView.setVisibility(View.GONE);
                break;
            case R.id.check_pic:
                // Each dialog button dismisses the dialog and then calls the contact at its fixed
                // index (check_pic 2, take_pic 1, select_pic 0), but only if the list is long
                // enough.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (phones.size() > 2) {
                    JumpManager.jumpToCall(this, phones.get(2));
                }
                break;
            case R.id.take_pic:
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (phones.size() > 1) {
                    JumpManager.jumpToCall(this, phones.get(1));
                }
                break;
            case R.id.select_pic:
                dialog.dismiss();
                if (phones.size() > 0) {
                    JumpManager.jumpToCall(this, phones.get(0));
                }
                break;
            case R.id.cancel_bt:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.tel_img:
                // Before any data arrives phones is null, and with no contacts the click does
                // nothing.
                if (phones == null) {
                    return;
                }

                if (phones.size() == 0) {
                    return;
                }

                Person person0 = phones.get(0);
                // The first contact must have a mobile number, otherwise a no-contact toast is
                // shown and no dialog opens.
                if (person0 == null || TextUtils.isEmpty(person0.mobile)) {
                    CustomToastUtils.showShort("暂无联系方式");
                    return;
                }


                // Each label is "nickname:mobile", or just the mobile when the nickname is empty,
                // e.g. "Sales:123".
                String str1 = TextUtils.isEmpty(person0.nickname) ? person0.mobile : (person0.nickname + ":" + person0.mobile);

                int size = phones.size();

                String str2 = null;

                String str3 = null;

                // The second and third labels stay null when there are fewer than two or three
                // contacts.
                if (size > 1) {
                    Person person1 = phones.get(1);

                    str2 = TextUtils.isEmpty(person1.nickname) ? person1.mobile : (person1.nickname + ":" + person1.mobile);

                    if (phones.size() > 2) {
                        Person person = phones.get(2);
                        str3 = TextUtils.isEmpty(person.nickname) ? person.mobile : (person.nickname + ":" + person.mobile);
                    }
                }


                // Arguments are passed in the order second, first, third label; later clicks only
                // re-show the existing dialog.
                if (dialog == null) {
                    dialog = DialogHelper.bottomDialog(this, str2, str1, str3, this);
                } else {
                    dialog.show();
                }

                break;
        }

    }
}
