/*
 * Shows a list of service entries for the current estate, in one of two categories chosen by an
 * intent extra. onCreate reads the type and sets the title, initView builds the list, and initData
 * requests the entries for the estate of RoomsData's current room and the category opType. The
 * returned list replaces ServiceAdapter's data, and tapping a row hands its Appconfig to
 * JumpManager.jump.
 */
package com.smart.community.ui.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.manager.ImagManager;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.SmartCommunityService;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Appconfig;
import com.smart.community.net.req.AppFunConfigRequest;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_more_service)
public class MoreServiceActivity extends XUtilsBaseActivity {
    // 便民服务
    public static final int OP_TYPE_CONVENIENT = 1;
    // 消费服务
    public static final int OP_TYPE_CONSUME = 2;

    private SmartCommunityService smartCommunityService;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    private ServiceAdapter serviceAdapter;

    /**
     * Sent as the request category, so the two constants also serve as category codes. A type
     * other than 1 or 2 leaves the title unset but is still sent.
     */
    private int opType = OP_TYPE_CONVENIENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();

        opType = getIntent().getIntExtra("type", OP_TYPE_CONVENIENT);
        switch (opType) {
            case OP_TYPE_CONVENIENT:
                setTitle("便民服务");
                break;
            case OP_TYPE_CONSUME:
                setTitle("消费服务");
                break;
        }
        initView();
        initData();
    }

    private void initView() {
        serviceAdapter = new ServiceAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(linearLayoutManager);
        data_rv.setAdapter(serviceAdapter);

        // 添加分割线
        data_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 2-pixel gap under every item. onDraw and onDrawOver only call super, so
                // the gap shows whatever is behind the rows.
                outRect.set(0, 0, 0, 2);
            }
        });
    }

    private void initData() {
        AppFunConfigRequest configRequest = new AppFunConfigRequest();
        // RoomsData must already hold a room, since its estate id is read here with no check.
        configRequest.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().longValue());
        configRequest.setCategory(opType);
        smartCommunityService.appfunconfig(configRequest).enqueue(new Callback<AppRes<List<Appconfig>>>() {
            @Override
            public void onResponse(Call<AppRes<List<Appconfig>>> call, Response<AppRes<List<Appconfig>>> response) {
                // Only the HTTP status is checked: the body's data replaces the list as it is, and
                // a failed status changes nothing and shows no message.
                if (response.isSuccessful()) {
                    List<Appconfig> data = response.body().getData();
                    serviceAdapter.setNewData(data);
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<Appconfig>>> call, Throwable t) {
                CustomToastUtils.showShort("网络异常，请检查网络配置");
            }
        });
    }

    /**
     * Binds each Appconfig to the service_item layout and handles its own row clicks.
     */
    private class ServiceAdapter extends BaseQuickAdapter<Appconfig, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public ServiceAdapter() {
            // Starts with no data; rows appear once initData's response calls setNewData.
            super(R.layout.service_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, Appconfig item) {
            ImageView serviceIv = helper.getView(R.id.service_iv);
            // Loads item.pic into the icon, passing default_item as the default image.
            ImagManager.loadImg(mContext, item.pic, serviceIv, R.mipmap.default_item);
            helper.setText(R.id.service_name_tv, item.title);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // mData is the adapter's current list, so position picks the same Appconfig that
            // convert bound to the row.
            JumpManager.jump(mData.get(position), MoreServiceActivity.this);
        }
    }

    /**
     * Holds an image resource id, a display name and a type code, all set once in the constructor.
     */
    private class Service {
        private int imageResId;
        private String serviceName;
        private int serviceType;

        public Service(int imageResId, String serviceName, int serviceType) {
            this.imageResId = imageResId;
            this.serviceName = serviceName;
            this.serviceType = serviceType;
        }
    }
}
