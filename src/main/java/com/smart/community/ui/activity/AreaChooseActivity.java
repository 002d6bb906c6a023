/*
 * Lets the user pick one area from the first city of a province passed in the intent, with a
 * letter side bar, and returns the pick to the caller. setAdapter reads the extras, builds index
 * letters with filledData and shows a list with pull-to-refresh turned off. It finishes at once
 * when the province, its first city or its area list is missing or empty. Choosing all returns the
 * province with key_area_all set. Picking an area narrows the province to that area, then either
 * returns it directly when key_other is set or opens EstateExistChooseActivity, whose OK result is
 * forwarded to this activity's caller.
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
import com.smart.community.net.entity.AreaExist;
import com.smart.community.net.entity.CityExist;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.ui.adapter.AreaExistAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_area_choose)
public class AreaChooseActivity extends XUtilsBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in setAdapter and sent back in every result; clicking an area changes
     * it in place.
     */
    private ProvinceCityExist provinceCityExist;

    private View emptyView;
    private TextView chooseAll;
    private EasySideBar sideBar;
    private LRecyclerView recyclerView;

    private List<AreaExist> areaExists = new ArrayList<>();
    private AreaExistAdapter areaExistAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * rent is only echoed back in the choose-all result; other decides whether an area click
     * returns at once or goes on to the estate screen.
     */
    private boolean rent;
    private boolean other;

    private static final int REQUEST_ESTATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("地区");
        intiView();
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        emptyView = findViewById(R.id.empty_view);
        chooseAll = (TextView) findViewById(R.id.choose_all);
        sideBar = (EasySideBar) findViewById(R.id.sidebar);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        chooseAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.choose_all) {
            // The launching intent is reused as the result, so its extras go back along with the
            // new ones.
            Intent intent = getIntent();
            intent.putExtra("key_province_exist", provinceCityExist);
            intent.putExtra("key_rent", rent);
            intent.putExtra("key_area_all", true);
            setResult(RESULT_OK, intent);
            finish();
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
            public void onSelectIndexItem(int index, String word) {
                // -1 is treated as no row. Example with 8 areas (half is 4): position 2 scrolls
                // the list to 2, position 5 asks the layout manager for 6, and position 7, the
                // last one, uses scrollToPositionWithOffset with 8.
                int position = areaExistAdapter.getPositionForSection(word.charAt(0));
                if (position > areaExists.size() / 2) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null && position != -1) {
                        if (position == areaExists.size() - 1) {
                            layoutManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                        } else {
                            layoutManager.scrollToPosition(position + 1);
                        }
                    }
                } else {
                    if (position != -1) {
                        recyclerView.scrollToPosition(position);
                    }
                }

                if (position == -1) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    private void setAdapter() {
        rent = this.getIntent().getBooleanExtra("key_rent", false);
        other = this.getIntent().getBooleanExtra("key_other", false);
        provinceCityExist = this.getIntent().getParcelableExtra("key_province_exist");
        if (provinceCityExist == null) {
            finish();
            return;
        }
        // The province must carry at least one city; a null first entry ends the activity.
        CityExist cityExist = provinceCityExist.cities.get(0);

        if (cityExist == null) {
            finish();
            return;
        }

        // filledData reads this field and returns a new list that replaces it, so the adapter
        // holds a list separate from the province's own areas.
        areaExists = cityExist.areas;
        if (areaExists != null && areaExists.size() > 0) {
            areaExists = filledData();
            areaExistAdapter = new AreaExistAdapter(this, onItemClickListener);
            LinearLayoutManager linearLayout = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayout);
            areaExistAdapter.setData(areaExists);
            lRecyclerViewAdapter = new LRecyclerViewAdapter(areaExistAdapter);
            recyclerView.setAdapter(lRecyclerViewAdapter);
            // The areas come from the intent, so there is nothing to reload.
            recyclerView.setPullRefreshEnabled(false);
        } else {
            finish();
        }
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AreaExist areaExist = (AreaExist) view.getTag();

            // The first city's area list is cut down to the clicked area. Since provinceCityExist
            // is the same object, every later result from this activity carries only that area,
            // while the shown rows stay as they were.
            provinceCityExist.cities.get(0).areas.clear();
            provinceCityExist.cities.get(0).areas.add(areaExist);

            if (AreaChooseActivity.this.other) {
                Intent intent = AreaChooseActivity.this.getIntent();
                intent.putExtra("key_province_exist", provinceCityExist);
                AreaChooseActivity.this.setResult(RESULT_OK, intent);
                finish();
            } else {
                // The estate screen gets only the narrowed province; rent and other are not passed
                // on.
                Intent intent = new Intent(AreaChooseActivity.this, EstateExistChooseActivity.class);
                intent.putExtra("key_province_exist", provinceCityExist);
                AreaChooseActivity.this.startActivityForResult(intent, REQUEST_ESTATE);
            }
        }
    };

    /**
     * 为RecyclerView填充数据
     *
     */
    private List<AreaExist> filledData() {
        List<AreaExist> dataList = new ArrayList<>();
        List<String> letterList = new ArrayList<>();

        boolean hasOther = false;

        String pinyin = "";
        // Areas keep their intent order; only the index letters are sorted. An area whose pinyin
        // is empty would make substring(0, 1) throw.
        for (int i = 0; i < areaExists.size(); i++) {
            AreaExist item = areaExists.get(i);
            pinyin = PinyinUtils.getPingYin(areaExists.get(i).area);
            String letter = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (letter.matches("[A-Z]")) {
                item.sortLetters = letter.toUpperCase();
                // 判断Letter列表中没有该Letter，才加入list中，存在则不加入
                if (!letterList.contains(letter)) {
                    letterList.add(letter);
                }
            } else {
                item.sortLetters = "#";
                hasOther = true;
            }

            dataList.add(item);
        }

        //排序
        Collections.sort(letterList);
        // Example: area initials s, b and 1 give [S, B], sorted to [B, S], then "#" first, giving
        // #, B, S.
        if (hasOther) {
            letterList.add(0, "#");
        }

        String[] indexItems = new String[letterList.size()];
        letterList.toArray(indexItems);
        sideBar.setIndexItems(indexItems);
        sideBar.setVisibility(View.VISIBLE);

        return dataList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the estate screen is forwarded, with its data, and this activity
        // then closes; any other result keeps the user on this list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ESTATE) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
