/*
 * Lists provinces fetched once from HouseRepository, with a side index built from each province's
 * pinyin initial, and returns a selection to the caller. A province with no cities is returned
 * directly. Otherwise CityChooseActivity is opened for a result, and its RESULT_OK intent is
 * passed back unchanged. The rent and other flags read from the launching intent are forwarded to
 * the city page. onCreate must set up the views, side bar and adapter before loadData, because the
 * response callback writes into the adapter and the side bar.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ProvinceCityExistRes;
import com.smart.community.ui.adapter.ProvinceExistAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 省选择
 */
@ContentView(R.layout.activity_province_choose)
public class ProvinceChooseActivity extends XUtilsBaseActivity {
  //市选择页请求码
  private static final int REQUEST_CITY = 1;

  private HouseRepository houseRepository;
  //数据源
  private List<ProvinceCityExist> provinceCities = new ArrayList<>();
  //界面
  private LRecyclerView recyclerView;
  private ProvinceExistAdapter provinceAdapter;
  private LRecyclerViewAdapter lRecyclerViewAdapter;
  private ProvinceCityExistRes provinceCityExistRes;

  //右侧索引栏设置
  private EasySideBar sideBar;
  private View emptyView;
  /**
   * Read from the launching intent in loadData and sent back with whichever result this page
   * returns.
   */
  private boolean rent;
  private boolean other;

  //请求结果回调
  private ResponseCallback<ProvinceCityExistRes> responseCallback = new ResponseCallback<ProvinceCityExistRes>() {
    @Override
    public void onSuccess(ProvinceCityExistRes res) {
      // Ends the list's loading state on both success and failure.
      recyclerView.refreshComplete(10);
      if (res.code == 0) {
        if (provinceCities == null) {
          provinceCities = new ArrayList<>();
        }
        // Appends to the field. Pull refresh is disabled and loadData runs only in onCreate, so
        // one response fills the list once.
        provinceCities.addAll(res.list);
        List<ProvinceCityExist> filledData = filledData();
        provinceAdapter.setData(filledData);
        lRecyclerViewAdapter.notifyDataSetChanged();
      } else {
        // A non-zero code goes to checkTokenExpire. The list stays empty and the side bar stays
        // invisible, because filledData never runs.
        checkTokenExpire(res.code);
      }
    }

    @Override
    public void onFail(CommonRes error) {
      recyclerView.refreshComplete(10);
    }
  };

  //子项点击
  private View.OnClickListener onItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Relies on each row view carrying its ProvinceCityExist as its tag.
      ProvinceCityExist provinceCity = (ProvinceCityExist) v.getTag();
      if (provinceCity.cities == null || provinceCity.cities.size() == 0) {
        //省下面没有市了，直接返回所选省份
        Intent intent = getIntent();
        intent.putExtra("key_province_exist", provinceCity);
        intent.putExtra("key_rent", rent);
        setResult(RESULT_OK, intent);
        ProvinceChooseActivity.this.finish();
        return;
      }
      //跳转到市选择页
      Intent intent = new Intent(ProvinceChooseActivity.this, CityChooseActivity.class);
      intent.putExtra("key_province_exist", provinceCity);
      intent.putExtra("key_rent", rent);
      intent.putExtra("key_other", other);
      // The city page's answer arrives in onActivityResult under REQUEST_CITY.
      startActivityForResult(intent, REQUEST_CITY);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("省份");
    intiView();
    initSideBar();
    initEvents();
    setAdapter();
    loadData();
  }

  private void intiView() {
    emptyView = findViewById(R.id.empty_view);
    sideBar = (EasySideBar) findViewById(R.id.sidebar);
    recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
    houseRepository = new HouseRepository();
  }

  /**
   * 初始化索引栏设置
   */
  private void initSideBar() {
    sideBar.setLazyRespond(false);
    sideBar.setTextColor(R.color.colorSlidebar);
    // The side bar starts invisible and only becomes visible when filledData gives it index items.
    sideBar.setMaxOffset(60);
    //加载中不显示索引栏
    sideBar.setVisibility(View.INVISIBLE);
  }

  /**
   * 初始化事件
   */
  private void initEvents() {
    //监听索引栏
    sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
      @Override
      public void onSelectIndexItem(int position, String index) {
        // Looks up the list position of the first row for the chosen letter; -1 is treated as no
        // match.
        int selection = provinceAdapter.getPositionForSection(index.charAt(0));
        // Example: with 34 provinces, a selection of 20 is above 17, so it scrolls through the
        // layout manager to position 21. A selection of 5 scrolls the recycler directly to 5.
        if (selection > provinceCities.size() / 2) {
          LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
          if (layoutManager != null && selection != -1) {
            if (selection == provinceCities.size() - 1) {
              layoutManager.scrollToPositionWithOffset(selection + 1, Integer.MIN_VALUE);
            } else {
              layoutManager.scrollToPosition(selection + 1);
            }
          }
        } else {
          if (selection != -1) {
            recyclerView.scrollToPosition(selection);
          }
        }
        if (selection == -1) {
          recyclerView.smoothScrollToPosition(selection);
        }
      }
    });
  }

  /**
   * 设置适配器
   */
  private void setAdapter() {
    // Starts with an empty list, so the recycler has an adapter in place before the response
    // arrives.
    List<ProvinceCityExist> provinceCityExistList = new ArrayList<>();
    provinceAdapter = new ProvinceExistAdapter(this, onItemClickListener);
    LinearLayoutManager layout = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layout);
    provinceAdapter.setData(provinceCityExistList);
    lRecyclerViewAdapter = new LRecyclerViewAdapter(provinceAdapter);
    recyclerView.setAdapter(lRecyclerViewAdapter);
    //禁用刷新
    recyclerView.setPullRefreshEnabled(false);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    //获取出租信息
    rent = getIntent().getBooleanExtra("key_rent", false);
    other = getIntent().getBooleanExtra("key_other", false);
    houseRepository.getAllProvinceCityExist(responseCallback);
  }

  /**
   * 填充数据
   */
  private List<ProvinceCityExist> filledData() {
    List<ProvinceCityExist> provinceCities = new ArrayList<>();
    List<String> indexString = new ArrayList<>();
    boolean hasOther = false;
    for (int i = 0; i < this.provinceCities.size(); i++) {
      ProvinceCityExist provinceCity = this.provinceCities.get(i);
      //转拼音
      String pinyin = PinyinUtils.getPingYin(provinceCity.province);
      String sortString = pinyin.substring(0, 1).toUpperCase();
      if (sortString.matches("[A-Z]")) {
        provinceCity.sortLetters = sortString.toUpperCase();
        // Adds each letter to the index only once.
        if (!indexString.contains(sortString)) {
          indexString.add(sortString);
        }
      } else {
        provinceCity.sortLetters = "#";
        hasOther = true;
      }

      provinceCities.add(provinceCity);
    }

    // Letters are sorted, and "#" is put first only if some province had no letter. For example,
    // initials G, B, B and one "#" give the index #, B, G.
    Collections.sort(indexString);
    if (hasOther) {
      indexString.add(0, "#");
    }
    String[] indexs = new String[indexString.size()];
    indexString.toArray(indexs);
    sideBar.setIndexItems(indexs);
    sideBar.setVisibility(View.VISIBLE);
    // The returned list holds the same objects as the field, in the order received, now with
    // sortLetters set. No sorting happens here.
    return provinceCities;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the city page's result straight to this page's caller. A cancel or any other code
    // leaves this page open.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CITY) {
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
