/*
 * Shows a three-column grid of four property service entries and decides what each tap does from
 * the entry's title. onCreate builds the adapter over the shared data list first, then fills that
 * list, so notifyDataSetChanged has an adapter to refresh. The fee and parking entries need
 * checkAuthOk to pass and a flag equal to 1 on the estate parameter held by the EstateParamData
 * singleton. When that parameter is still missing, requestEstateParam asks for it again so that a
 * later tap can succeed. The other two entries open their pages with no check.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.ui.adapter.AccessControlDivider;
import com.smart.community.ui.adapter.FunctionAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.entity.PicTextItem;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 物业服务和缴费界面
 */
@ContentView(R.layout.activity_property_service)
public class PropertyServiceActivity extends XUtilsBaseActivity {
  @ViewInject(R.id.recycler_view)
  private RecyclerView recyclerView;

  private FunctionAdapter functionAdapter;
  /**
   * Backing list shared with functionAdapter. initData changes it in place, so the adapter must be
   * created over this same instance before the list is filled.
   */
  private List<PicTextItem> data = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("充值缴费");
    // Runs before initData because initData calls notifyDataSetChanged on the adapter that
    // intiView creates.
    intiView();
    initData();
  }

  private void intiView() {
    functionAdapter = new FunctionAdapter(R.layout.property_item, data);
    functionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //防止重复点击
        view.setClickable(false);
        // Disables the tapped cell and enables it again 200 ms later on the UI thread, so a double
        // tap inside that window does not open a page twice.
        ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true), 200);
        PicTextItem item = (PicTextItem) adapter.getData().get(position);
        if (item != null) {
          //按钮类型
          final int TYPE_FEE = 0;
          final int TYPE_EXPENSE = 1;
          final int TYPE_CHARGE = 2;
          final int TYPE_PAY = 3;
          int type = -1;
          // Dispatch keys on the exact title strings set in initData. If a title is changed in one
          // place but not the other, type stays at -1 and the tap does nothing.
          switch (item.title) {
            case "物业缴费":
              type = TYPE_FEE;
              break;

            case "停车月卡":
              type = TYPE_CHARGE;
              break;

            case "物业金":
              type = TYPE_EXPENSE;
              break;
            case "充话费":
              type = TYPE_PAY;
              break;
          }
          switch (type) {
            case TYPE_FEE:
              // checkAuthOk has already shown the user a page or dialog when it returns false, so
              // this branch only handles the enabled flag. A null parameter and a flag other than
              // 1 both show the same not-enabled tip, but only the null case sends a new request.
              if (checkAuthOk()) {
                EstateParam estateParam = EstateParamData.getInstance().getEstateParam();
                if (estateParam != null && estateParam.getPropertyFeeEnable() == 1) {
                  Intent intent = new Intent();
                  intent.setClass(PropertyServiceActivity.this, PropertyFeeActivity.class);
                  startActivity(intent);
                } else {
                  DialogHelper.showCommonOneTip(PropertyServiceActivity.this, "所在小区暂未开通该功能", "知道了", null);
                  if (estateParam == null) {
                    requestEstateParam();
                  }
                }
              }
              break;
            // Opens the property fund page with no authorization or flag check.
            case TYPE_EXPENSE:
              Intent intent = new Intent();
              intent.setClass(PropertyServiceActivity.this, PropertyAmountActivity.class);
              startActivity(intent);
              break;
            case TYPE_CHARGE:
              if (checkAuthOk()) {
                EstateParam estateParam = EstateParamData.getInstance().getEstateParam();
                // Same rule as the fee entry, but it reads getParkCardEnable.
                if (estateParam != null && estateParam.getParkCardEnable() == 1) {
                  Intent parkIntent = new Intent();
                  parkIntent.setClass(PropertyServiceActivity.this, ParkCardActivity.class);
                  startActivity(parkIntent);
                } else {
                  DialogHelper.showCommonOneTip(PropertyServiceActivity.this, "所在小区暂未开通该功能", "知道了", null);
                  if (estateParam == null) {
                    requestEstateParam();
                  }
                }
              }
              break;
            case TYPE_PAY:
              String url = "http://recharge.example/pages/index.html?agent=1001";
              // Opens the web page in H5BrowerActivity under this title, with no authorization
              // check.
              H5BrowerActivity.open(PropertyServiceActivity.this, url, "充话费");
              break;
          }
        }
      }
    });
    // With three columns, the four items fill one full row and one cell of the next.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    recyclerView.addItemDecoration(new AccessControlDivider());
    recyclerView.setAdapter(functionAdapter);
  }

  private void initData() {
    // Clearing first keeps the entries from doubling if this runs again.
    data.clear();
    //物业缴费
    PicTextItem feeItem = new PicTextItem(R.mipmap.wuyefuwu_wuyejiaofei, "物业缴费");
    //停车月卡
    PicTextItem chargeItem = new PicTextItem(R.mipmap.wuyefuwu_tingcheyueka, "停车月卡");
    //物业金
    PicTextItem expenseItem = new PicTextItem(R.mipmap.wuyefuwu_wuyejiaofei, "物业金");
    //充话费
    PicTextItem payItem = new PicTextItem(R.mipmap.wuyefuwu_wuyejiaofei, "充话费");
    // This order fixes each item's place in the grid. Dispatch uses titles, not positions, so
    // reordering here does not change what a tap opens.
    data.add(feeItem);
    data.add(chargeItem);
    data.add(expenseItem);
    data.add(payItem);
    functionAdapter.notifyDataSetChanged();
    // Asks for the estate parameter at startup, so a first tap on a gated entry is less likely to
    // find it missing.
    if (EstateParamData.getInstance().getEstateParam() == null) {
      requestEstateParam();
    }
  }

  /**
   * 检查授权
   */
  private boolean checkAuthOk() {
    // Returns true only when the user has authorization and the selected room has a non-null
    // estate ID. On false it has already told the user why, by opening FuncIntroActivity or by
    // showing a tip dialog, so callers just stop.
    if (RoomsData.getInstance().hasNoAuth()) {
      Intent intent = new Intent(this, FuncIntroActivity.class);
      startActivity(intent);
      return false;
    }
    HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
    if (roomInfo != null && roomInfo.getEstateID() != null) {
      return true;
    } else {
      DialogHelper.showCommonOneTip(this, "请先在首页左上角选择有住户授权的房间", "知道了", null);
      return false;
    }
  }

  /**
   * 请求小区接口信息
   */
  private void requestEstateParam() {
    // Only failure is acted on here. The click handler reads the parameter from the singleton on
    // each tap rather than from this callback.
    EstateParamData.getInstance().requestData(new EstateParamData.OnEstateParamGetListener() {
      @Override
      public void onFail() {
        CustomToastUtils.showLong("小区配置加载失败，请稍后重试");
      }

      @Override
      public void onDataGet(EstateParam estateParam) {

      }
    });
  }
}
