/*
 * Lets the user pick a city from the ProvinceCityExist passed in the intent and returns the choice
 * as the activity result. The "key_rent" and "key_other" flags read from the incoming intent are
 * echoed back. Cities are indexed by first pinyin letter for the side bar. "All" returns every
 * city with key_city_all set. A city with no areas is returned directly. A city with areas opens
 * AreaChooseActivity, whose OK result is passed straight back. Before each result or hand-off,
 * provinceCityExist.cities is narrowed to the choice.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.entity.CityExist;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.ui.adapter.CityExistAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_city_choose)
public class CityChooseActivity extends XUtilsBaseActivity implements View.OnClickListener {

    /**
     * Request code for AreaChooseActivity, matched in onActivityResult.
     */
    private static final int REQUEST_AREA = 0x001;

    private View emptyView;
    private TextView chooseAll;
    private EasySideBar sideBar;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private CityExistAdapter cityExistAdapter;
    private ProvinceCityExist provinceCityExist;
    /**
     * Starts empty and is replaced in setAdapter by the separate list that filledData builds.
     */
    private List<CityExist> cityExists = new ArrayList<>();
    private boolean rent;
    private boolean other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("城市");
        intiView();
        initSideBar();
        initEvents();
        setAdapter();
    }
    private void intiView() {
        chooseAll = findViewById(R.id.choose_all);
        emptyView = findViewById(R.id.empty_view);
        sideBar = findViewById(R.id.sidebar);
        recyclerView = findViewById(R.id.recycler_view);
        chooseAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_all:
                // cityExists is a different list object from provinceCityExist.cities after
                // filledData, so clearing the province's list here does not empty the source. The
                // province ends up holding every city in cityExists order.
                provinceCityExist.cities.clear();
                provinceCityExist.cities.addAll(cityExists);
                // The launching intent is reused as the result, so any extras the caller sent go
                // back as well.
                Intent intent = getIntent();
                intent.putExtra("key_province_exist", provinceCityExist);
                intent.putExtra("key_city_all", true);
                intent.putExtra("key_rent", rent);
                intent.putExtra("key_other", other);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void initSideBar() {
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int index, String tag) {
                // Same scroll rule as position handling on the building screen. Example with 10
                // cities: position 7 is past 5, so the manager scrolls to 8. Position 9 is the
                // last item and uses scrollToPositionWithOffset(10, Integer.MIN_VALUE). Position 3
                // uses scrollToPosition(3).
                int position = cityExistAdapter.getPositionForSection(tag.charAt(0));
                if (position > cityExists.size() / 2) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (mLayoutManager != null && position != -1) {
                        if (position == cityExists.size() - 1) {
                            mLayoutManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                        } else {
                            mLayoutManager.scrollToPosition(position + 1);
                        }
                    }
                } else {
                    if (position != -1)
                        recyclerView.scrollToPosition(position);
                }
                if (position == -1)
                    recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    private void setAdapter() {
        rent = getIntent().getBooleanExtra("key_rent", false);
        other = getIntent().getBooleanExtra("key_other", false);
        provinceCityExist = getIntent().getParcelableExtra("key_province_exist");
        // Without a province or with no cities the screen closes. setAdapter returns before the
        // adapter is created, so the side bar listener is never triggered on an empty list.
        if (provinceCityExist == null) {
            finish();
            return;
        }
        cityExists = provinceCityExist.cities;
        if (cityExists == null || cityExists.size() <= 0) {
            finish();
            return;
        }
        cityExists = filledData();
        cityExistAdapter = new CityExistAdapter(CityChooseActivity.this, onItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        cityExistAdapter.setData(cityExists);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(cityExistAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // All data comes from the intent, so pull-to-refresh is turned off.
        recyclerView.setPullRefreshEnabled(false);
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The handler expects each row's tag to hold its CityExist.
            CityExist cityExist = (CityExist) view.getTag();
            // The province is narrowed to the tapped city, so both the result and
            // AreaChooseActivity see only this city. A later "all" tap still works because it
            // rebuilds the list from cityExists.
            provinceCityExist.cities.clear();
            provinceCityExist.cities.add(cityExist);
            if (cityExist.areas == null || cityExist.areas.size() == 0) {
                // key_other is not put again here, but the reused intent still carries whatever
                // value the caller sent.
                Intent intent = getIntent();
                intent.putExtra("key_province_exist", provinceCityExist);
                intent.putExtra("key_rent", rent);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            Intent intent = new Intent(CityChooseActivity.this, AreaChooseActivity.class);
            intent.putExtra("key_province_exist", provinceCityExist);
            intent.putExtra("key_rent", rent);
            intent.putExtra("key_other", other);
            startActivityForResult(intent, REQUEST_AREA);
        }
    };

    /**
     * Sets each city's sortLetters from the first pinyin character of its name: an A–Z letter, or
     * "#" for anything else. It builds the side bar index sorted, with "#" first when present. It
     * returns a new list in the original order.
     */
    private List<CityExist> filledData() {
        List<CityExist> exists = new ArrayList<>();
        List<String> indexStrings = new ArrayList<>();
        boolean has = false;
        for (int i = 0; i < cityExists.size(); i++) {
            CityExist exist = cityExists.get(i);
            String indexString = PinyinUtils.getPingYin(exist.city)
                    .substring(0, 1).toUpperCase();
            if (indexString.matches("[A-Z]")) {
                exist.sortLetters = indexString.toUpperCase();
                if (!indexStrings.contains(indexString)) {
                    indexStrings.add(indexString);
                }
            } else {
                has = true;
                exist.sortLetters = "#";
            }
            exists.add(exist);
        }
        Collections.sort(indexStrings);
        if (has) {
            indexStrings.add(0, "#");
        }
        String[] strings = new String[indexStrings.size()];
        indexStrings.toArray(strings);
        sideBar.setIndexItems(strings);
        sideBar.setVisibility(View.VISIBLE);
        return exists;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the area screen is forwarded unchanged. A cancel leaves this screen open
        // for another choice.
        if (resultCode == RESULT_OK && requestCode == REQUEST_AREA) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
