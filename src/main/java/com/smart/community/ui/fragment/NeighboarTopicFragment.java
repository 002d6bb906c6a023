/*
 * Shows a paged list of posts for one board, fetched through NeighboarRepository and bound by an
 * inner adapter that also handles item taps and like toggles. The board and a sign value come from
 * the fragment arguments. The first page is loaded once, either when the view is created or on the
 * first visible change, with initDataFlag guarding against a second start. Pull-to-refresh and
 * scroll-to-end both go through loadData, which passes successful pages to setData, and setData
 * advances mNextRequestPage. Liking a post changes the post object in place and asks the adapter
 * to rebind that row.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.RoomsData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.NeighboarRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.BbsBoard;
import com.smart.community.net.entity.BbsPost;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.PostGoodReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.NeighboarTopicActivity;
import com.smart.community.ui.activity.NeighboarTopicDetailActivity;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_neighboar_topic)
public class NeighboarTopicFragment extends XUtilsBaseFragment {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    /**
     * Created anew in initView on every view creation, so rows loaded for an earlier view are not
     * kept.
     */
    private NeighborTopicAdapter adapter;
    /**
     * Page number for the next load-more request. refresh resets it to 1 and setData adds one
     * after each successful page, so after a refresh that returns 20 rows it holds 2.
     */
    private int mNextRequestPage = 1;
    /**
     * Set before the first initData call, so onViewCreated and onFragmentVisibleChange together
     * start at most one initial load per fragment instance.
     */
    private boolean initDataFlag = false;
    /**
     * Board read from the "data" argument. Its id selects which posts are listed, and it is passed
     * on to the detail screen. While it is null, no load is started.
     */
    private BbsBoard board;
    private NeighboarTopicActivity activity;
    private NeighboarRepository neighboarRepository;
    /**
     * Read from the "boardSign" argument and only forwarded to the detail screen.
     */
    private int boardSign;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        neighboarRepository = new NeighboarRepository();
        // The cast requires the host to be NeighboarTopicActivity, which is used for token-expiry
        // checks, image loading and starting the detail screen.
        activity = (NeighboarTopicActivity) getActivity();
        // Must run before any load, because loadData and refresh use the adapter it creates.
        initView();
        Bundle data = getArguments();
        board = (BbsBoard) data.getSerializable("data");
        boardSign = data.getInt("boardSign");
        // Loads here only when isFirst is already set, which lazyLoad does on a visible change;
        // otherwise the load waits for onFragmentVisibleChange.
        if (isFirst) {
            if (board != null) {
                if (!initDataFlag) {
                    initDataFlag = true;
                    initData();
                }
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // lazyLoad sets isFirst before the load check, so a later onViewCreated also qualifies
            // for the initial load.
            lazyLoad();
            if (board != null) {
                if (board != null) {
                    if (!initDataFlag) {
                        initDataFlag = true;
                        initData();
                    }
                }
            }
        }
    }

    private void initView() {
        adapter = new NeighborTopicAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Binding to data_rv lets the adapter ask for the next page when the list is scrolled to
        // its end. The request uses whatever mNextRequestPage holds at that moment.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);
    }

    public void initData() {
        refresh();
    }

    /**
     * Page 1 counts as a refresh: its rows replace the list and it stops the pull-to-refresh
     * spinner. Any other page appends rows and reports load-more success or failure to the
     * adapter.
     */
    private void loadData(final int pageIndex) {
        final boolean isRefresh = pageIndex == 1;
        CommonListReq request = new CommonListReq();
        // The page size of 20 must match the threshold in setData that decides whether more pages
        // remain.
        request.limit = "20";
        request.page = "" + pageIndex;
        // The estate of the current room from RoomsData scopes the request together with the board
        // id.
        long estateId = RoomsData.getInstance().getRoomInfo().getEstateID().intValue();
        neighboarRepository.getNeighboarTopicBoardPost(board.getId(), estateId, request, new ResponseCallback<PageDataRes<BbsPost>>() {
            @Override
            public void onSuccess(PageDataRes<BbsPost> res) {
                if (res.code == 0) {
                    List<BbsPost> list = res.data.getList();
                    setData(isRefresh, list);
                } else {
                    // A non-zero code is passed to the activity for its token-expiry handling, and
                    // a load-more attempt is marked as failed on the adapter.
                    activity.checkTokenExpire(res.code);
                    if (!isRefresh) {
                        adapter.loadMoreFail();
                    }
                }
                // Runs for success and error codes alike, so a refresh always stops the spinner
                // and turns load-more back on.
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

    /**
     * Binds each BbsPost into neighboar_activity_item and acts as its own click listener, so row
     * taps reach onItemClick and taps on registered child views reach onItemChildClick.
     */
    private class NeighborTopicAdapter extends BaseQuickAdapter<BbsPost, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
        public NeighborTopicAdapter() {
            super(R.layout.neighboar_activity_item, null);
            setOnItemClickListener(this);
            setOnItemChildClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, final BbsPost item) {
            helper.setText(R.id.topic_title, item.getPostName());
            // setGone(id, true) shows the image row. The number of images decides how many of the
            // three image slots are filled.
            if (item.getPostImages() != null && item.getPostImages().size() > 0) {
                helper.setGone(R.id.image_ll, true);
                // Case order does not matter in a switch. Two images fill two slots, one image
                // fills one, and any other count (three or more) fills all three from the first
                // three entries. Only entries that RegexUtils.isURL accepts are loaded; other
                // entries leave their slot invisible.
                switch (item.getPostImages().size()) {
                    case 2:
                        if (RegexUtils.isURL(item.getPostImages().get(0))) {
                            helper.setVisible(R.id.image_one, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(0)), (ImageView) helper.getView(R.id.image_one));
                        } else {
                            helper.setVisible(R.id.image_one, false);
                        }
                        if (RegexUtils.isURL(item.getPostImages().get(1))) {
                            helper.setVisible(R.id.image_two, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(1)), (ImageView) helper.getView(R.id.image_two));
                        } else {
                            helper.setVisible(R.id.image_two, false);
                        }
                        helper.setVisible(R.id.image_three, false);
                        break;
                    default:
                        if (RegexUtils.isURL(item.getPostImages().get(0))) {
                            helper.setVisible(R.id.image_one, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(0)), (ImageView) helper.getView(R.id.image_one));
                        } else {
                            helper.setVisible(R.id.image_one, false);
                        }
                        if (RegexUtils.isURL(item.getPostImages().get(1))) {
                            helper.setVisible(R.id.image_two, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(1)), (ImageView) helper.getView(R.id.image_two));
                        } else {
                            helper.setVisible(R.id.image_two, false);
                        }
                        if (RegexUtils.isURL(item.getPostImages().get(2))) {
                            helper.setVisible(R.id.image_three, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(2)), (ImageView) helper.getView(R.id.image_three));
                        } else {
                            helper.setVisible(R.id.image_three, false);
                        }
                        break;
                    case 1:
                        if (RegexUtils.isURL(item.getPostImages().get(0))) {
                            helper.setVisible(R.id.image_one, true);
                            ImagManager.loadImg(activity, ParamsTool.addSuffixNeighboarTopicItem(item.getPostImages().get(0)), (ImageView) helper.getView(R.id.image_one));
                        } else {
                            helper.setVisible(R.id.image_one, false);
                        }
                        helper.setVisible(R.id.image_two, false);
                        helper.setVisible(R.id.image_three, false);
                        break;
                }
            } else {
                helper.setGone(R.id.image_ll, false);
            }
            // setVisible(false) leaves a view INVISIBLE. When none of the three slots received a
            // valid URL, for example two images whose entries both fail isURL, the whole image row
            // is hidden instead of leaving an empty gap.
            if (helper.getView(R.id.image_one).getVisibility() == View.INVISIBLE
                    && helper.getView(R.id.image_two).getVisibility() == View.INVISIBLE
                    && helper.getView(R.id.image_three).getVisibility() == View.INVISIBLE) {
                helper.setGone(R.id.image_ll, false);
            }
            // A time of 0 or less hides the timestamp; otherwise it is shown as a span relative to
            // now.
            if (item.getPostTime() > 0) {
                helper.setText(R.id.topic_time, TimeUtils.getFriendlyTimeSpanByNow(item.getPostTime()));
                helper.setVisible(R.id.topic_time, true);
            } else {
                helper.setVisible(R.id.topic_time, false);
            }
            // Board name and author text are written only when those values are present.
            if (item.getBoardName() != null) {
                helper.setText(R.id.topic_type, item.getBoardName());
            }
            if (item.getUserInfo() != null) {
                helper.setText(R.id.topic_author, "by " + item.getUserInfo().getNickName());
            }
            helper.setText(R.id.comment_see, "" + item.getViewCount());
            helper.setText(R.id.comment_num, "" + item.getPostComment());
            // The like view shows the icon and count for the post's current state. Registering it
            // as a child click view routes its taps to onItemChildClick.
            updateSetGood(item, (TextView) helper.getView(R.id.comment_zan));
            helper.addOnClickListener(R.id.comment_zan);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The post, board and board sign go to the detail screen. The screen is started from
            // the activity with request code 1012, so its result is delivered to the activity
            // rather than to this fragment.
            BbsPost item = (BbsPost) adapter.getData().get(position);
            Intent intent = new Intent(activity, NeighboarTopicDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra("board", board);
            intent.putExtra("boardSign", boardSign);
            activity.startActivityForResult(intent, 1012);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // mData is the adapter's backing list, and the click's position indexes into it.
            final BbsPost bbsPost = mData.get(position);
            switch (view.getId()) {
                case R.id.comment_zan:
                    postGood(bbsPost, position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点赞
     *
     * @param bbsPost
     * @param position
     */
    private void postGood(final BbsPost bbsPost, final int position) {
        // Toggles the like: a hasGood of 0 sends a like, and any other value removes it. The
        // progress dialog opens first and is closed with a message by the matching callback. On
        // success the post's count and flag change in place, and notifyItemChanged reruns convert
        // for that row. For example, a post with count 5 and hasGood 0 becomes count 6 with
        // hasGood 1.
        commonProgressDialog.show();
        PostGoodReq req = new PostGoodReq();
        req.setPostId(bbsPost.getPostId());
        final boolean toGood = bbsPost.getHasGood() == 0;
        if (toGood) {
            neighboarRepository.sendPostGoods(req, new ResponseCallback<DataRes<String>>() {
                @Override
                public void onSuccess(DataRes<String> res) {
                    if (res.code == 0) {
                        bbsPost.setPostGetGood(bbsPost.getPostGetGood() + 1);
                        bbsPost.setHasGood(1);
                        adapter.notifyItemChanged(position);
                        commonProgressDialog.finish("点赞成功");
                    } else {
                        // The server message is shown only when checkTokenExpire returns false for
                        // this code.
                        if (!activity.checkTokenExpire(res.code)) {
                            commonProgressDialog.finish(res.msg);
                        }
                    }
                }

                @Override
                public void onFail(CommonRes res) {
                    commonProgressDialog.finish("网络错误");
                }
            });
        } else {
            neighboarRepository.deletePostGoods(req, new ResponseCallback<DataRes<String>>() {
                @Override
                public void onSuccess(DataRes<String> res) {
                    if (res.code == 0) {
                        // Mirrors the like path: the count drops by one and the flag is cleared.
                        bbsPost.setPostGetGood(bbsPost.getPostGetGood() - 1);
                        bbsPost.setHasGood(0);
                        adapter.notifyItemChanged(position);
                        commonProgressDialog.finish("取消点赞成功");
                    } else {
                        if (!activity.checkTokenExpire(res.code)) {
                            commonProgressDialog.finish(res.msg);
                        }
                    }
                }

                @Override
                public void onFail(CommonRes res) {
                    commonProgressDialog.finish("网络错误");
                }
            });
        }
    }

    /**
     * Only a hasGood of 1 counts as liked and gets the "on" icon. The like count is written beside
     * the icon in both cases.
     */
    private void updateSetGood(BbsPost item, TextView text) {
        if (item.getHasGood() == 1) {//点赞
            text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.say_good_on), null, null, null);
            text.setCompoundDrawablePadding(4);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.say_good_off), null, null, null);
            text.setCompoundDrawablePadding(4);
        }
        text.setText(item.getPostGetGood() + "");
    }

    /**
     * Restarts from page 1. Load-more is turned back on once the page-1 response or failure
     * arrives.
     */
    private void refresh() {
        mNextRequestPage = 1;
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        loadData(mNextRequestPage);
    }

    /**
     * Called only for responses with code 0. It advances the page counter, replaces or appends
     * rows, and treats fewer than 20 rows as the last page. For example, a refresh returning 12
     * rows sets the list to those 12, moves mNextRequestPage to 2 and calls loadMoreEnd(true),
     * which hides the end footer. A later page of 20 rows is appended and loadMoreComplete lets
     * scrolling request the next page. A null list counts as size 0.
     */
    private void setData(boolean isRefresh, List dataList) {
        mNextRequestPage++;
        final int size = dataList == null ? 0 : dataList.size();
        if (isRefresh) {
            adapter.setNewData(dataList);
        } else {
            if (size > 0) {
                adapter.addData(dataList);
            }
        }
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Marks the fragment as shown. isFirst belongs to the base fragment and is read by
     * onViewCreated.
     */
    private void lazyLoad() {
        if (!isFirst) {
            isFirst = true;
        }
    }

}
