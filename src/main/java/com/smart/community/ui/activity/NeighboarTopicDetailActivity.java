/*
 * Shows one neighborhood board post. It reads the post, board, boardSign and mgr_show from the
 * launching Intent and paints the cached post at once, then refetches the post and pages in its
 * reply floors and like avatars 20 at a time. Commenting, liking, reporting and, for estate
 * managers, closing the post go through NeighboarRepository, each wrapped by commonProgressDialog.
 * Every successful change sets updateBoardFlag so that leaving returns result 2001 with the board.
 * The keyboard and the emoji panel share one space, sized by a keyboard height that both the click
 * handler and the soft input listener measure from main_bg.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.NeighboarRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.BbsBoard;
import com.smart.community.net.entity.BbsFloor;
import com.smart.community.net.entity.BbsPost;
import com.smart.community.net.entity.BbsUser;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.PostFloorReq;
import com.smart.community.net.req.PostGoodReq;
import com.smart.community.net.req.ReportPostReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.ImagesDialogHelper;
import com.smart.community.ui.style.ClassificationItemDecoration;
import com.smart.community.ui.style.GridSpacingItemDecoration;
import com.smart.community.ui.utils.UiUtils;
import com.smart.community.utils.CustomToastUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The annotated views are used only after super.onCreate returns, so they must already be bound by
 * that point.
 */
@ContentView(R.layout.activity_neighboar_topic_detail)
public class NeighboarTopicDetailActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.author_head)
    private ImageView author_head;

    @ViewInject(R.id.author_name)
    private TextView author_name;

    @ViewInject(R.id.author_time)
    private TextView author_time;

    @ViewInject(R.id.content)
    private EmojiconTextView content;

    @ViewInject(R.id.content_picture_rv)
    private RecyclerView content_picture_rv;

    @ViewInject(R.id.comment_see)
    private TextView comment_see;

    @ViewInject(R.id.comment_num)
    private TextView comment_num;

    @ViewInject(R.id.comment_zan)
    private TextView comment_zan;

    @ViewInject(R.id.zan_head_rv)
    private RecyclerView zan_head_rv;

    @ViewInject(R.id.talk_rv)
    private RecyclerView talk_rv;

    @ViewInject(R.id.comment_content)
    private EmojiconEditText comment_content;

    @ViewInject(R.id.emoji)
    private ImageView emoji;

    @ViewInject(R.id.emoji_rl)
    private RelativeLayout emoji_rl;

    @ViewInject(R.id.emoji_rv)
    private RecyclerView emoji_rv;

    /**
     * Each adapter is created once in initView and reused for every refresh, so initData must not
     * run before initView.
     */
    private PostGoodsAdapter postGoodsAdapter;
    private ReplyAdapter replyAdapter;
    private ContentPictureAdapter contentPictureAdapter;

    //主体内容
    @ViewInject(R.id.main_bg)
    private View main_bg;

    /**
     * height1 is main_bg's height with the keyboard hidden, and height2 is its height with the
     * keyboard shown and the emoji panel gone. Each is captured only while it is still 0 or less.
     */
    private int height1;
    private int height2;
    /**
     * Derived as height1 - height2, for example 1800 - 1100 = 700 px. The emoji panel takes this
     * height, so it covers exactly the space the keyboard used. It stays 0 until both heights are
     * known.
     */
    private int keyboardHeight;

    /**
     * Replaced by the server copy once it loads. Every request reads its postId, so it must not be
     * null after onCreate.
     */
    private BbsPost bbsPost;
    /**
     * Handed back unchanged by setBoardResult; it may be null if the caller passed no board.
     */
    private BbsBoard bbsBoard;
    private EmojiAdapter emojiAdapter;

    /**
     * Created on the first picture tap and reused afterwards.
     */
    private ImagesDialogHelper bannerDialogHelper = null;

    //网络数据仓库
    private NeighboarRepository neighboarRepository;

    private Dialog closePostDialog = null;

    //举报帖子
    private Dialog reportPostDialog = null;

    /**
     * The next page to request. Refreshes reset it to 1, and setReplyData/setGoodsData advance it
     * after every successful response.
     */
    private int replyPage = 1;
    private int goodsPage = 1;

    //帖子数据有变更，需要更新;
    private boolean updateBoardFlag = false;

    //管理按钮是否显示
    private boolean mgr_show = true;

    /**
     * 1 checks the topic estate list for manager rights, and any other value checks the activity
     * estate list; the default is 1.
     */
    private int boardSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bbsPost = (BbsPost) getIntent().getSerializableExtra("data");
        bbsBoard = (BbsBoard) getIntent().getSerializableExtra("board");
        boardSign = getIntent().getIntExtra("boardSign", 1);
        mgr_show = getIntent().getBooleanExtra("mgr_show",true);
        // A missing post ends the screen before the repository and views are set up. The return
        // stops anything from dereferencing the null post.
        if (bbsPost == null) {
            CustomToastUtils.showShort("帖子无效");
            finish();
            return;
        }
        // Created before initView and initData, because both issue requests through it.
        neighboarRepository = new NeighboarRepository();
        setTitle(bbsPost.getBoardName());
        initView();
        initData();
    }

    private void initView() {
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button reports a result only when something changed; otherwise
                // the caller gets no result data.
                if (updateBoardFlag) {
                    setBoardResult();
                }
                finish();
            }
        });

        contentPictureAdapter = new ContentPictureAdapter();
        // Post images show in a 3-column grid, with 7 px spacing that includes the edges.
        content_picture_rv.setLayoutManager(new GridLayoutManager(this, 3));
        content_picture_rv.addItemDecoration(new GridSpacingItemDecoration(3, 7, true));
        content_picture_rv.setAdapter(contentPictureAdapter);

        postGoodsAdapter = new PostGoodsAdapter();
        // Liker avatars show seven to a row.
        zan_head_rv.setLayoutManager(new GridLayoutManager(this, 7));
        zan_head_rv.setAdapter(postGoodsAdapter);

        replyAdapter = new ReplyAdapter();
        // The load-more callback asks for replyPage, which setReplyData has already moved past the
        // last page it received.
        replyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFloors(replyPage);
            }
        }, talk_rv);

        talk_rv.setLayoutManager(new LinearLayoutManager(this));
        talk_rv.addItemDecoration(new ClassificationItemDecoration(this));
        talk_rv.setAdapter(replyAdapter);

        comment_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action posts. A blank entry such as "   " shows a toast and
                // returns false so the IME keeps its default handling; every other action is
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String comment = comment_content.getText().toString();
                    if (StringUtils.isTrimEmpty(comment)) {
                        CustomToastUtils.showShort("评论内容不能为空");
                        return false;
                    }
                    postFloor(comment);
                }
                return true;
            }
        });

        // Both confirmation dialogs are built once here and only shown later; confirming runs the
        // request and dismisses the dialog.
        closePostDialog = DialogCreater.alertDialog(this, "确定关闭帖子", "帖子关闭后不可恢复，请谨慎操作", "关闭", "取消", new DialogCreater.DialogAlertCallBack() {
            @Override
            public void confirm(Dialog dialog) {
                closeCurrentPost();
                dialog.dismiss();
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });

        reportPostDialog = DialogCreater.alertDialog(this, "确定举报帖子", "帖子被举报多次将直接关闭，该操作不可逆，请谨慎操作", "举报", "取消", new DialogCreater.DialogAlertCallBack() {
            @Override
            public void confirm(Dialog dialog) {
                reportCurrentPost("reportType", "reportText");
                dialog.dismiss();
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });


        // Manager rights need the user's extended info. A cached copy with state > 0 is used
        // directly; otherwise it is fetched behind the progress dialog. On a network or service
        // error no close button appears.
        UserExtInfo userExtInfo = UserData.getInstance().getUserExtInfo();
        int extInfoState = UserData.getInstance().getUserExtInfoState();

        if (userExtInfo != null && extInfoState > 0) {
            initMgrView(userExtInfo);
        } else {
            commonProgressDialog.show();
            UserData.getInstance().requestUserExtInfo(new UserData.UserExtInfoCallBack() {
                @Override
                public void callBack(UserExtInfo userExtInfo) {
                    commonProgressDialog.dismiss();
                    initMgrView(userExtInfo);
                }

                @Override
                public void networkError() {
                    commonProgressDialog.dismiss();
                }

                @Override
                public void serviceError() {
                    commonProgressDialog.dismiss();
                }
            });
        }

        // Paired with the unregister call in onDestroy so the listener does not outlive the
        // window.
        KeyboardUtils.registerSoftInputChangedListener(this, onSoftInputChangedListener);

        emojiAdapter = new EmojiAdapter();
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        // A horizontal grid with 5 rows, so the emoji scroll sideways in columns of five.
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        emoji_rv.setLayoutManager(manager);
        emoji_rv.setAdapter(emojiAdapter);

        List<String> emojiList = new ArrayList<>();
        String emojiStr = "\uD83D\uDE00\uD83D\uDE01\uD83D\uDE02\uD83D\uDE05\uD83D\uDE0E\uD83D\uDE0D\uD83D\uDE18\uD83D\uDE07\uD83D\uDE10\uD83D\uDE08\uD83D\uDE0F\uD83D\uDE23\uD83D\uDE25\uD83D\uDE34\uD83D\uDE0C\uD83D\uDE1C\uD83D\uDE32\uD83D\uDE37\uD83D\uDE16\uD83D\uDE1E\uD83D\uDE24\uD83D\uDE2D\uD83D\uDE26\uD83D\uDE28\uD83D\uDE2C\uD83D\uDE31\uD83D\uDE35\uD83D\uDE21\uD83D\uDE20\uD83D\uDE45\uD83D\uDE46\uD83D\uDE4B\uD83D\uDC83\uD83D\uDC6B\uD83D\uDCAA\uD83D\uDC4C\uD83D\uDC4D\uD83D\uDC4E✌\uD83D\uDC44\uD83C\uDF93\uD83D\uDC84\uD83D\uDC57\uD83D\uDC58\uD83D\uDC59\uD83D\uDCF1☎\uD83D\uDCDE\uD83D\uDE48\uD83C\uDF38\uD83C\uDF66\uD83C\uDF4D\uD83C\uDF4E\uD83C\uDFC6⚽⚾\uD83C\uDFC0\uD83C\uDFC8\uD83C\uDFBE\uD83C\uDFB1\uD83C\uDFE0\uD83D\uDE84\uD83D\uDE83✈\uD83D\uDEB2\uD83D\uDC8C\uD83D\uDC8E\uD83D\uDCBB\uD83D\uDD0D⏰\uD83C\uDF88\uD83D\uDCAF♠♥♦♣\uD83C\uDC04\uD83D\uDC01\uD83D\uDC02\uD83D\uDC05\uD83D\uDC07\uD83D\uDC09\uD83D\uDC0D\uD83D\uDC0E\uD83D\uDC10\uD83D\uDC12\uD83D\uDC13\uD83D\uDC15\uD83D\uDC16♈♉♊♋♌♍♎♏♐♑♒♓⛎\uD83D\uDD58\uD83D\uDC94\uD83D\uDC98\uD83C\uDF40↗↘↙\uD83D\uDCC8\uD83D\uDCCA\uD83D\uDCCB\uD83D\uDCCF";
        // Walks the string by code point. charCount is 2 for a surrogate pair and 1 otherwise, so
        // each list entry is one whole symbol and a pair is never split into two broken entries.
        for (int i = 0; i < emojiStr.length(); ) {
            int n = Character.charCount(emojiStr.codePointAt(i));
            emojiList.add(emojiStr.substring(i, i + n));
            i += n;
        }
        emojiAdapter.setNewData(emojiList);

        // Pull-to-refresh reruns the full load from page 1.
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    private void initMgrView(UserExtInfo userExtInfo) {
        // The estate id of the current room is compared against the user's managed estate ids.
        long estateId = RoomsData.getInstance().getRoomInfo().getEstateID().intValue();
        boolean findEstatedId = false;

        if(boardSign==1){
            findEstatedId = UiUtils.checkLongInList(estateId, userExtInfo.getTopicEstateIdList());
        }else{
            findEstatedId = UiUtils.checkLongInList(estateId, userExtInfo.getActivityEstateIdList());
        }

        //如果属于本小区的管理员,且mgr_show为true,就显示关闭按钮。
        if (findEstatedId && mgr_show) {
            setHeaderRightListener("关闭", R.color.colorNeighboarTopicHeaderClose, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    warnCloseCurrentPost();
                }
            });
        }
    }

    /**
     * Sends a text-only top-level comment, with no images and reply floor 0. On success it clears
     * the input and reloads the floors from page 1.
     */
    private void postFloor(String comment) {
        PostFloorReq req = new PostFloorReq();
        req.setFloorText(comment);
        req.setFloorImages(null);
        req.setPostId(bbsPost.getPostId());
        req.setReplyFloor(0L);

        commonProgressDialog.show();
        neighboarRepository.postFloor(req, new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> response) {
                if (response.code == 0) {
                    updateBoardFlag = true;
                    comment_content.setText("");
                    reFreshFloors();
                    commonProgressDialog.finish("评论成功");
                } else {
                    // When checkTokenExpire reports that it handled the code, the server message
                    // is not shown here.
                    if (!checkTokenExpire(response.code)) {
                        commonProgressDialog.finish(response.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes response) {
                commonProgressDialog.finish("网络错误");
            }
        });
    }

    /**
     * Resets both pages to 1 and blocks load-more while the refresh runs, so a scroll cannot
     * request a page during the reset. It repaints from the cached post, then requests floors and
     * likes only after the fresh post returns code 0.
     */
    private void initData() {
        data_srl.setRefreshing(true);
        replyAdapter.setEnableLoadMore(false);
        contentPictureAdapter.setEnableLoadMore(false);
        postGoodsAdapter.setEnableLoadMore(false);
        replyPage = 1;
        goodsPage = 1;

        //刷新数据时马上使用手上已有列表数据更新一次页面；然后再进行重新获取网络数据。
        updateBbsPost(bbsPost);

        //请求网络方法
        neighboarRepository.getNeighboarTopicPostContent(bbsPost.getPostId(), new ResponseCallback<DataRes<BbsPost>>() {
            @Override
            public void onSuccess(DataRes<BbsPost> response) {
                if (response.code == 0) {
                    //防止返回数据为空
                    if (response.data != null) {
                        bbsPost = response.data;
                        updateBbsPost(response.data);
                    }

                    //加载后续列表数据，由于使用了网络获取数据，所以在这里获取。
                    loadFloors(replyPage);

                    //加载点赞数据
                    loadGoods(goodsPage);
                } else {
                    checkTokenExpire(response.code);
                }
                // The spinner stops and load-more is re-enabled on both success and error codes.
                data_srl.setRefreshing(false);
                replyAdapter.setEnableLoadMore(true);
                contentPictureAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onFail(CommonRes response) {
                CustomToastUtils.showShort("网络错误");
                data_srl.setRefreshing(false);
                replyAdapter.setEnableLoadMore(true);
                contentPictureAdapter.setEnableLoadMore(true);
            }
        });
    }

    /**
     * The emoji and input branches share the same first-time height capture, so the keyboard
     * height can be learned from whichever view is tapped first.
     */
    @Event({R.id.comment_content, R.id.report, R.id.emoji, R.id.comment_zan})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.emoji:
                // The first tap with the keyboard hidden records the full height. A later tap with
                // the keyboard up and the panel hidden records the reduced height, because an open
                // panel would distort the measurement.
                if (!KeyboardUtils.isSoftInputVisible(this) && height1 <= 0) {
                    height1 = main_bg.getHeight();
                } else if (KeyboardUtils.isSoftInputVisible(this) && height2 <= 0 && emoji_rl.getVisibility() == View.GONE) {
                    height2 = main_bg.getHeight();
                    keyboardHeight = height1 - height2;
                }
                // With the panel hidden and the keyboard up, the keyboard is hidden first and the
                // panel appears 200 ms later at keyboardHeight, so the layout does not jump.
                // Nothing happens while keyboardHeight is still unknown. With the panel hidden and
                // the keyboard down, the keyboard opens. An open panel is swapped back to the
                // keyboard.
                if (emoji_rl.getVisibility() == View.GONE) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        if (keyboardHeight > 0) {
                            KeyboardUtils.hideSoftInput(comment_content);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    emoji_rl.getLayoutParams().height = keyboardHeight;
                                    emoji_rl.setVisibility(View.VISIBLE);
                                    emoji.setImageResource(R.mipmap.topic_keyboard);
                                }
                            }, 200);
                        }
                    } else {
                        KeyboardUtils.showSoftInput(comment_content);
                        emoji.setImageResource(R.mipmap.topic_biaoqing);
                    }
                } else {
                    KeyboardUtils.showSoftInput(comment_content);
                    emoji_rl.setVisibility(View.GONE);
                    emoji.setImageResource(R.mipmap.topic_biaoqing);
                }
                break;
            case R.id.comment_zan:
                //点赞
                if (bbsPost != null) {
                    // Blocks repeat taps for 200 ms, so one tap cannot send two like requests.
                    comment_zan.setClickable(false);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            comment_zan.setClickable(true);
                        }
                    }, 200);
                    // A value of 0 means not yet liked, so a tap likes the post; 1 unlikes it. Any
                    // other value is ignored.
                    switch (bbsPost.getHasGood()) {
                        case 0:
                            postGood(bbsPost.getPostId(), true);
                            break;
                        case 1:
                            postGood(bbsPost.getPostId(), false);
                            break;
                        default:

                            break;
                    }

                }
                break;
            case R.id.report:
                warnReportPost();
                break;
            case R.id.comment_content:
                // Tapping the input closes the panel, since the keyboard is about to take its
                // place.
                if (!KeyboardUtils.isSoftInputVisible(this) && height1 <= 0) {
                    height1 = main_bg.getHeight();
                } else if (KeyboardUtils.isSoftInputVisible(this) && height2 <= 0 && emoji_rl.getVisibility() == View.GONE) {
                    height2 = main_bg.getHeight();
                    keyboardHeight = height1 - height2;
                }
                if (emoji_rl.getVisibility() != View.GONE) {
                    emoji_rl.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    private void warnReportPost() {
        if (reportPostDialog != null) {
            reportPostDialog.show();

        }
    }

    /**
     * Sends the report for the current post. The progress dialog closes with a success, server or
     * network message.
     */
    private void reportCurrentPost(String reportType, String reportText) {
        ReportPostReq req = new ReportPostReq();
        req.setPostId(bbsPost.getPostId());
        req.setReportType(reportType);
        req.setReportText(reportText);

        commonProgressDialog.show();
        neighboarRepository.reportPost(req, new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> response) {
                if (response.code == 0) {
                    commonProgressDialog.finish("举报成功");
                } else {
                    if (!checkTokenExpire(response.code)) {
                        commonProgressDialog.finish(response.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes response) {
                commonProgressDialog.finish("网络错误");
            }
        });
    }

    /**
     * On success it adjusts the local count by one (5 becomes 6 on a like, 6 becomes 5 on an
     * unlike) and repaints the icon without refetching the post. It then reloads the liker list
     * from page 1.
     */
    private void postGood(long postId, boolean isGood) {
        commonProgressDialog.show();
        PostGoodReq req = new PostGoodReq();
        req.setPostId(postId);

        if (isGood) {
            neighboarRepository.sendPostGoods(req, new ResponseCallback<DataRes<String>>() {
                @Override
                public void onSuccess(DataRes<String> response) {
                    if (response.code == 0) {
                        bbsPost.setHasGood(1);
                        bbsPost.setPostGetGood(bbsPost.getPostGetGood() + 1);
                        updateSetGood();

                        updateBoardFlag = true;
                        commonProgressDialog.finish("点赞成功");
                        goodsPage = 1;
                        loadGoods(goodsPage);
                    } else {
                        if (!checkTokenExpire(response.code)) {
                            commonProgressDialog.finish(response.msg);
                        }
                    }
                }

                @Override
                public void onFail(CommonRes response) {
                    commonProgressDialog.finish("网络错误");
                }
            });
        } else {
            neighboarRepository.deletePostGoods(req, new ResponseCallback<DataRes<String>>() {
                @Override
                public void onSuccess(DataRes<String> response) {
                    if (response.code == 0) {
                        bbsPost.setPostGetGood(bbsPost.getPostGetGood() - 1);
                        bbsPost.setHasGood(0);
                        updateSetGood();
                        updateBoardFlag = true;
                        commonProgressDialog.finish("取消点赞成功");
                        goodsPage = 1;
                        loadGoods(goodsPage);
                    } else {
                        if (!checkTokenExpire(response.code)) {
                            commonProgressDialog.finish(response.msg);
                        }
                    }
                }

                @Override
                public void onFail(CommonRes response) {
                    commonProgressDialog.finish("网络错误");
                }
            });
        }

    }

    /**
     * The caller receives result code 2001 with the board under "data", whatever the board's
     * state.
     */
    private void setBoardResult() {
        Intent intent = new Intent();
        intent.putExtra("data", bbsBoard);
        setResult(2001, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the board result only when something changed; otherwise
        // the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (updateBoardFlag) {
                setBoardResult();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The parameter shadows the field, but updateSetGood reads the field. Callers therefore assign
     * the field first, as initData does.
     */
    private void updateBbsPost(BbsPost bbsPost) {
        //无效帖子直接结束
        if (bbsPost == null) {
            return;
        }

        // A post without user info leaves the previous name and avatar in place.
        if (bbsPost.getUserInfo() != null) {
            author_name.setText(bbsPost.getUserInfo().getNickName());
            if (bbsPost.getUserInfo().getPortraitUrl() != null) {
                ImagManager.loadCircleImg(this, ParamsTool.addSuffixNeighboarTopicHeadItem(bbsPost.getUserInfo().getPortraitUrl()), author_head, R.mipmap.default_head);
            }
        }

        // The post time is shown relative to now, unlike the absolute times on the floors.
        author_time.setText(TimeUtils.getFriendlyTimeSpanByNow(bbsPost.getPostTime()));

        content.setText(bbsPost.getPostText());

        comment_see.setText("" + bbsPost.getViewCount());
        comment_num.setText("" + bbsPost.getPostComment());

        // Images arrive all at once, so loadMoreEnd(true) ends paging at once and hides the "no
        // more" footer. A null list leaves the old images in place.
        if (bbsPost.getPostImages() != null) {
            contentPictureAdapter.setNewData(bbsPost.getPostImages());
            contentPictureAdapter.loadMoreEnd(true);
        }

        updateSetGood();
    }

    //更新点赞展示
    private void updateSetGood() {
        //点赞强调
        if (bbsPost.getHasGood() == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.say_good_on);
            comment_zan.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            comment_zan.setCompoundDrawablePadding(4);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.say_good_off);
            comment_zan.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            comment_zan.setCompoundDrawablePadding(4);
        }

        comment_zan.setText("" + bbsPost.getPostGetGood());
    }

    //请求数据接口（网络数据）
    private void loadGoods(int page) {

        if (bbsPost == null) {
            return;
        }

        CommonListReq pager = new CommonListReq();
        pager.limit = "20";
        pager.page = "" + page;
        // A failed first page only shows a toast; loadMoreFail applies only to later pages that
        // have a load-more footer.
        boolean isRefresh = (page == 1);

        //拉取点赞列表
        neighboarRepository.getPostGoodList(bbsPost.getPostId(), pager, new ResponseCallback<PageDataRes<BbsUser>>() {
            @Override
            public void onSuccess(PageDataRes<BbsUser> response) {
                if (response.code == 0) {
                    // A code of 0 is taken to mean data holds a list.
                    setGoodsData(isRefresh, response.data.getList());
                } else {
                    checkTokenExpire(response.code);
                    if (!isRefresh) {
                        postGoodsAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFail(CommonRes response) {
                CustomToastUtils.showShort("网络错误");
                if (!isRefresh) {
                    postGoodsAdapter.loadMoreFail();
                }
            }
        });
    }

    //评论成功后刷新列表
    private void reFreshFloors() {
        replyPage = 1;
        loadFloors(replyPage);
    }


    //初始化请求数据状态，而且区分是下拉请求还是上拉请求。
    private void loadFloors(int page) {
        if (bbsPost == null) {
            return;
        }

        CommonListReq pager = new CommonListReq();
        pager.limit = "20";
        pager.page = "" + page;
        boolean isRefresh = page == 1;

        neighboarRepository.getNeighboarTopicPostFloors(bbsPost.getPostId(), pager, new ResponseCallback<PageDataRes<BbsFloor>>() {
            @Override
            public void onSuccess(PageDataRes<BbsFloor> response) {
                if (response.code == 0) {
                    setReplyData(isRefresh, response.data.getList());
                } else {
                    checkTokenExpire(response.code);
                    if (!isRefresh) {
                        replyAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFail(CommonRes response) {
                CustomToastUtils.showShort("网络错误");
                if (!isRefresh) {
                    replyAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 设置回复数据
     */
    private void setReplyData(boolean isRefresh, List data) {
        replyPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            replyAdapter.setNewData(data);
        } else {
            if (size > 0) {
                replyAdapter.addData(data);
            }
        }
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            replyAdapter.loadMoreEnd(isRefresh);
        } else {
            replyAdapter.loadMoreComplete();
        }
    }


    /**
     * 设置点赞数据
     */
    private void setGoodsData(boolean isRefresh, List data) {
        goodsPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            postGoodsAdapter.setNewData(data);
        } else {
            if (size > 0) {
                postGoodsAdapter.addData(data);
            }
        }
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            postGoodsAdapter.loadMoreEnd(isRefresh);
        } else {
            postGoodsAdapter.loadMoreComplete();
        }
    }


    /**
     * Tapping an emoji appends it to the end of the comment input, not at the cursor.
     */
    private class EmojiAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public EmojiAdapter() {
            super(R.layout.emoji_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView emoji_tv = helper.getView(R.id.emoji_tv);
            emoji_tv.setText(item);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Reads the tapped symbol from the adapter's own data at that position.
            String item = (String) mData.get(position);
            comment_content.append(item);
        }
    }

    private class PostGoodsAdapter extends BaseQuickAdapter<BbsUser, BaseViewHolder> {

        public PostGoodsAdapter() {
            super(R.layout.neighboar_topic_head_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, BbsUser item) {
            ImageView head_iv = helper.getView(R.id.head_iv);
            // The avatar URL gets the floor-avatar suffix before loading.
            ImagManager.loadImg(NeighboarTopicDetailActivity.this, ParamsTool.addSuffixNeighboarTopicFloorHeadItem(item.getPortraitUrl()), head_iv);
        }
    }

    /**
     * Binds one reply floor. Name and avatar are skipped when the floor has no user, and the time
     * is shown as an absolute date string.
     */
    private class ReplyAdapter extends BaseQuickAdapter<BbsFloor, BaseViewHolder> {

        public ReplyAdapter() {
            super(R.layout.neighboar_topic_talk_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, BbsFloor item) {
            if (item.getUserInfo() != null) {
                BbsUser bbsUser = item.getUserInfo();
                //设置头像
                if (bbsUser.getPortraitUrl() != null) {
                    ImageView head_iv = helper.getView(R.id.head_iv);
                    // The avatar loads with the application context rather than the activity.
                    ImagManager.loadImg(getApplication(), ParamsTool.addSuffixNeighboarTopicFloorHeadItem(bbsUser.getPortraitUrl()), head_iv);
                }

                //设置用户名称
                helper.setText(R.id.name_tv, bbsUser.getNickName());
            }

            helper.setText(R.id.content_tv, item.getFloorText());
            helper.setText(R.id.time_tv, TimeUtils.millis2String(item.getFloorTime()));
        }
    }

    /**
     * Tapping a picture opens the image viewer on the full image list, starting at the tapped
     * position; a single helper is reused for every tap.
     */
    private class ContentPictureAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public ContentPictureAdapter() {
            super(R.layout.neighboar_topic_content_pic_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView iv = helper.getView(R.id.iv);
            ImagManager.loadImg(mContext, ParamsTool.addSuffixNeighboarTopicDetailContentItem(item), iv);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            List<String> imgs = adapter.getData();
            if (bannerDialogHelper == null) {
                bannerDialogHelper = new ImagesDialogHelper(NeighboarTopicDetailActivity.this);
            }
            bannerDialogHelper.show(imgs, position);
        }
    }

    private void warnCloseCurrentPost() {
        if (closePostDialog != null) {
            closePostDialog.show();
        }
    }

    /**
     * Closes the post for the current estate. On success it returns the board result and finishes,
     * so the caller learns the board changed. The progress dialog is dismissed in every branch.
     */
    private void closeCurrentPost() {
        long estateId = RoomsData.getInstance().getRoomInfo().getEstateID().intValue();
        long postId = bbsPost.getPostId();
        commonProgressDialog.show();
        neighboarRepository.deletePost(postId, estateId, new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> response) {
                if (response.code == 0) {
                    CustomToastUtils.showShort("帖子关闭成功");
                    setBoardResult();
                    finish();
                } else {
                    checkTokenExpire(response.code);
                    CustomToastUtils.showShort("帖子关闭失败");
                }
                commonProgressDialog.dismiss();
            }

            @Override
            public void onFail(CommonRes response) {
                CustomToastUtils.showShort("网络错误");
                commonProgressDialog.dismiss();
            }
        });
    }

    /**
     * 键盘高度动态更新监听
     */
    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int i) {

            // A positive value means the keyboard is showing. keyboardHeight is computed only
            // once, and only when height1 exceeds the current height; for example 1800 - 1100
            // gives 700. The emoji panel is then closed, since the keyboard takes its place.
            if (i > 0) {
                if (keyboardHeight <= 0) {
                    height2 = main_bg.getHeight();
                    if ((height1 - height2) > 0) {
                        keyboardHeight = height1 - height2;
                    }
                }

                emoji_rl.setVisibility(View.GONE);
                emoji.setImageResource(R.mipmap.topic_biaoqing);
            } else {
                // With the keyboard gone, the full height is captured if it is still unknown. The
                // button switches to the keyboard icon so the next tap reopens typing.
                if (height1 <= 0) {
                    height1 = main_bg.getHeight();
                }
                emoji.setImageResource(R.mipmap.topic_keyboard);
            }
        }
    };
}
