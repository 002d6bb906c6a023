/*
 * Lists the user's posts for the board from getBoardSign, fetched page by page through
 * NeighboarRepository into a BaseQuickAdapter. refresh resets the page counter and calls loadData.
 * The loadData callback hands the rows to setData, which advances mNextRequestPage and tells the
 * adapter whether more pages exist. Load-more calls loadData with that counter. A delete, or a
 * return from a detail screen that changed something, always reloads from page one instead of
 * patching rows. Subclasses can override getBoardSign and reuse the whole flow.
 */
package com.smart.community.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.NeighboarRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.BbsPost;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.NeighboarTopicDetailActivity;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The user's own neighbourhood posts (board sign 1), 20 a page, with pull-to-refresh and
 * load-more. A tap opens the post without the manager's close button; a long press offers delete.
 */
@ContentView(R.layout.fragment_general_data)
public class MyPublishNeighboarFragment extends XUtilsBaseFragment {

    /**
     * Request code checked in onActivityResult; only a result for this code triggers a reload.
     */
    private static final int REQUEST_DETAIL = 1012;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    private PostAdapter adapter;
    private NeighboarRepository neighboarRepository;
    /**
     * The next page to request. refresh resets it to 1, and only setData increments it after a
     * successful reply, so a failed load-more asks for the same page again.
     */
    private int mNextRequestPage = 1;
    /**
     * Kept in a field so the item callback can dismiss the same dialog it belongs to.
     */
    private Dialog opDialog;

    /** 1 for neighbourhood topics, 2 for activities. */
    protected int getBoardSign() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        neighboarRepository = new NeighboarRepository();
        adapter = new PostAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
        data_srl.setOnRefreshListener(this::refresh);
        // Load-more is bound to data_rv and always asks for the current counter value.
        adapter.setOnLoadMoreListener(() -> loadData(mNextRequestPage), data_rv);
        refresh();
    }

    private void refresh() {
        mNextRequestPage = 1;
        // Load-more is turned off while page 1 loads, so the adapter cannot start a second request
        // at the same time; both callbacks turn it back on.
        adapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    private void loadData(int page) {
        // A request for page 1 counts as a refresh: its rows replace the list, and its callbacks
        // stop the spinner.
        final boolean isRefresh = page == 1;
        CommonListReq request = new CommonListReq();
        request.limit = "20";
        request.page = "" + page;
        neighboarRepository.getMyNeighboarTopicPost(getBoardSign(), request, new ResponseCallback<PageDataRes<BbsPost>>() {
            @Override
            public void onSuccess(PageDataRes<BbsPost> res) {
                // On a non-zero code the activity checks for an expired token. A failed load-more
                // is reported to the adapter so its footer shows the failed state.
                if (res.code == 0) {
                    setData(isRefresh, res.data.getList());
                } else {
                    ((XUtilsBaseActivity) getActivity()).checkTokenExpire(res.code);
                    if (!isRefresh) {
                        adapter.loadMoreFail();
                    }
                }
                // Runs after every reply, whatever the code, so a refresh never leaves the spinner
                // turning.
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

    /** A page shorter than 20 is the last one. */
    private void setData(boolean isRefresh, List<BbsPost> list) {
        // The counter advances even for an empty page; for example, after page 1 it becomes 2, and
        // the next load-more requests page 2.
        mNextRequestPage++;
        int size = list == null ? 0 : list.size();
        if (isRefresh) {
            // A refresh replaces the whole list, while a load-more appends only when rows came
            // back.
            adapter.setNewData(list);
        } else if (size > 0) {
            adapter.addData(list);
        }
        // For example, 20 rows mean another page may follow, while 7 rows mean this was the last
        // page; passing isRefresh hides the end footer when the first page alone was short.
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void deletePost(BbsPost post) {
        // commonProgressDialog comes from the base class, and each reply below closes it with a
        // message.
        commonProgressDialog.show();
        neighboarRepository.deleteMyPost(post.getPostId(), new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> res) {
                // On a non-zero code the server message is shown only when checkTokenExpire
                // returns false; otherwise the dialog is not finished here.
                if (res.code == 0) {
                    commonProgressDialog.finish("删除成功");
                    // After a delete the list reloads from page 1 rather than removing the row
                    // locally.
                    refresh();
                } else if (!((XUtilsBaseActivity) getActivity()).checkTokenExpire(res.code)) {
                    commonProgressDialog.finish(res.msg);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                commonProgressDialog.finish("网络错误");
            }
        });
    }

    /** The detail screen answers 2001 after a change, e.g. a new comment or like. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled back press, leaves the list as it is.
        if (requestCode == REQUEST_DETAIL && resultCode == 2001) {
            refresh();
        }
    }

    private class PostAdapter extends BaseQuickAdapter<BbsPost, BaseViewHolder>
            implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

        PostAdapter() {
            // The adapter starts with no data; rows arrive through setNewData and addData.
            super(R.layout.neighboar_activity_item, null);
            setOnItemClickListener(this);
            setOnItemLongClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, BbsPost item) {
            helper.setText(R.id.topic_title, item.getPostName());
            // Up to three thumbnails; the row is collapsed when none is a URL.
            int[] ids = {R.id.image_one, R.id.image_two, R.id.image_three};
            List<String> images = item.getPostImages();
            boolean any = false;
            for (int i = 0; i < ids.length; i++) {
                // A missing entry, a null and a string that is not a URL all hide their slot.
                String url = images != null && i < images.size() ? images.get(i) : null;
                boolean show = url != null && RegexUtils.isURL(url);
                helper.setVisible(ids[i], show);
                if (show) {
                    ImagManager.loadImg(mContext, ParamsTool.addSuffixNeighboarTopicItem(url), (ImageView) helper.getView(ids[i]));
                    any = true;
                }
            }
            helper.setGone(R.id.image_ll, any);
            // A post time of 0 or less shows an empty label instead of a relative time.
            helper.setText(R.id.topic_time, item.getPostTime() > 0 ? TimeUtils.getFriendlyTimeSpanByNow(item.getPostTime()) : "");
            helper.setText(R.id.topic_type, item.getBoardName() == null ? "" : item.getBoardName());
            helper.setText(R.id.topic_author, item.getUserInfo() == null ? "" : "by " + item.getUserInfo().getNickName());
            helper.setText(R.id.comment_see, "" + item.getViewCount());
            helper.setText(R.id.comment_num, "" + item.getPostComment());
            helper.setText(R.id.comment_zan, "" + item.getPostGetGood());
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Intent intent = new Intent(getActivity(), NeighboarTopicDetailActivity.class);
            // Passes the post itself, the board sign and mgr_show false; the outcome comes back
            // through onActivityResult under REQUEST_DETAIL.
            intent.putExtra("data", mData.get(position));
            intent.putExtra("boardSign", getBoardSign());
            intent.putExtra("mgr_show", false);
            startActivityForResult(intent, REQUEST_DETAIL);
        }

        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // The post is captured at press time, so the dialog deletes the row that was pressed
            // even if the list reloads before the choice.
            final BbsPost post = mData.get(position);
            opDialog = DialogCreater.listDialog(getActivity(), new String[]{"删除"}, (parent, v, which, id) -> {
                opDialog.dismiss();
                deletePost(post);
            });
            opDialog.show();
            // Returning true consumes the long press, so it is not also handled as a click.
            return true;
        }
    }
}
