package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.net.MessageRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.req.MessageReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.MessageListRes;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.MessageDetailActivity;
import com.smart.community.ui.entity.MessageItem;
import com.smart.community.ui.event.MessageNewRefreshEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_general_data)
public class MessageFragment extends XUtilsBaseFragment {

    private static final String TAG = "MessageFragment";

    private int mNextRequestPage = 1;

    private boolean initDataFlag = false;
    private String                  type              = null;

    @ViewInject(R.id.data_rv)
    private RecyclerView       data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;


    private MessageAdapter adapter;


    private MessageRepository orderRepository;
    private MessageActivity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderRepository = new MessageRepository();
        activity = (MessageActivity) getActivity();

        initView();
        type = getArguments().getString("type");
        if (isFirst && type != null && !initDataFlag) {
            initDataFlag = true;
            initData();
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.w(TAG, "onFragmentVisibleChange "+isVisible +" "+type);
        if (isVisible) {
            lazyLoad();
            if (type != null && !initDataFlag) {
                initDataFlag = true;
                initData();
            }
        }
    }


    //初始化view
    private void initView() {
        adapter = new MessageAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);


    }

    //初始化数据
    private void initData() {
        refresh();
    }

    private void loadData(int page) {

        final boolean isRefresh = page == 1;

        MessageReq req = new MessageReq();
        req.page = String.valueOf(page);
        req.limit = "20";

        if (type != null && !"ALL".equals(type)) {
            req.type = type;
        }
        //网络请求
        orderRepository.getMessageListByType(req, new ResponseCallback<MessageListRes>() {
            @Override
            public void onSuccess(MessageListRes res) {
                if (res.code == 0) {
                    setData(isRefresh, res.page.list);
                } else {
                    activity.checkTokenExpire(res.code);
                    if (!isRefresh) {
                        adapter.loadMoreFail();
                    }
                }
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络异常");
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void refresh() {
        mNextRequestPage = 1;
        adapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    private void setData(boolean isRefresh, List data) {

        mNextRequestPage++;

        final int size = data == null ? 0 : data.size();

        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < 20)
            adapter.loadMoreEnd(isRefresh);
        else
            adapter.loadMoreComplete();

        refreshNew();
    }

    /**
     * 发送未读消息状态刷新事件
     */
    private void refreshNew(){
        if (type!=null && adapter!=null && adapter.getData()!=null){

            if (!"ALL".equals(type)){
                boolean hasNew = false;

                if (adapter.getData().size()>0) {
                    for (MessageItem m : adapter.getData()) {
                        if(m.status==0) {
                            hasNew = true;
                            break;
                        }
                    }
                }
                
                EventBus.getDefault().post(new MessageNewRefreshEvent(type,hasNew));
            }else{
                Set<String> typeSet = new HashSet<>();
                if (adapter.getData().size()>0) {
                    for (MessageItem m : adapter.getData()) {
                        if(m.status==0) {
                            typeSet.add(""+m.type);
                        }
                    }

                }
                if (typeSet.size()>0){
                    for (String type:typeSet){
                        EventBus.getDefault().post(new MessageNewRefreshEvent(type,true));
                    }
                    EventBus.getDefault().post(new MessageNewRefreshEvent("ALL",true));

                }


            }

        }

    }

    private void lazyLoad(){
        if(!isFirst){
            isFirst = true;
        }
    }


    private class MessageAdapter extends BaseQuickAdapter<MessageItem, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener{
        public MessageAdapter() {
            super(R.layout.message_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageItem item) {
            helper.setText(R.id.title, StringUtil.getHTMLStr(item.title));
            helper.setGone(R.id.line_top,helper.getAdapterPosition()!=0);

            if(item != null && item.type != null){
                switch (item.type){
                    case 0:
                        helper.setText(R.id.type,"社区公告");
                        break;
                    case 1:
                        helper.setText(R.id.type,"授权信息");
                        break;
                    case 2:
                        helper.setText(R.id.type,"系统通知");
                        break;
                }
            }

            helper.setText(R.id.address, "-" + item.estateName);
            helper.setText(R.id.time, item.createDate);
            helper.setText(R.id.content, StringUtil.getHTMLStr(item.content));

            helper.setVisible(R.id.new_dot,item.status==0);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            MessageItem item = mData.get(position);

            item.status =1;

            Intent intent = new Intent(activity, MessageDetailActivity.class);
            intent.putExtra("key_message", item);
            activity.startActivity(intent);

        }
    }


}
