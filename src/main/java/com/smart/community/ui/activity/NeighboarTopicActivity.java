/*
 * Shows discussion boards as swipeable tabbed pages, each listing topics for one board, and opens
 * a publish screen from the add button. boardSign, read from the launching intent, sets the title
 * and is passed to the repository, the publish screen and every page fragment. The page adapter
 * starts empty. Only after the board request succeeds are the tabs built and the boards handed to
 * the adapter, so tab titles and pages share the same indexes. When a publish or edit screen
 * returns success, the affected board's page and any negative-id page reload their data.
 */
package com.smart.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.NeighboarRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.BbsBoard;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.ui.fragment.NeighboarTopicFragment;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 邻里话题
 */
@ContentView(R.layout.activity_neighboar_topic)
public class NeighboarTopicActivity extends XUtilsBaseActivity {

    private NeighboarRepository neighboarRepository;
    @ViewInject(R.id.mi)
    private MagicIndicator mi;

    @ViewInject(R.id.vp)
    private ViewPager vp;

    private int boardSign = 1;//1->邻里话题 其他->活动聚餐

    private BoardFragmentPagerAdapter boardFragmentPagerAdapter = null;


    /**
     * Holds the boards from the last successful load. The tab adapter reads it directly, the add
     * button checks it, and the pager adapter keeps its own copy.
     */
    private ArrayList<BbsBoard> bbsBoards = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        neighboarRepository = new NeighboarRepository();

        // A missing extra falls back to 1, the 邻里话题 family.
        boardSign = getIntent().getIntExtra("boardSign", 1);
        if (boardSign == 1) {
            setTitle("邻里话题");
        } else {
            setTitle("活动聚餐");
        }

        initView();
        initData();
    }


    private void initView() {
        setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs at least one board to post into, so before a load succeeds, or
                // when it returned no boards, the button only shows a toast. The whole list goes
                // out as a serializable extra under request code 1008, which onActivityResult
                // watches for.
                if (bbsBoards != null && bbsBoards.size() != 0) {
                    Intent intent = new Intent(getApplication(), NeighboarTopicPublishActivity.class);
                    intent.putExtra("board", bbsBoards);
                    intent.putExtra("boardSign", boardSign);
                    startActivityForResult(intent, 1008);
                } else {
                    CustomToastUtils.showShort("版块数据加载失败");
                }
            }
        });

        // Created with no boards so the pager has an adapter before data arrives; addFragments
        // fills it once the request succeeds.
        boardFragmentPagerAdapter = new BoardFragmentPagerAdapter(getSupportFragmentManager(), null);
        vp.setAdapter(boardFragmentPagerAdapter);
        // Keeps up to ten pages on either side of the current one alive instead of destroying them
        // as the user swipes.
        vp.setOffscreenPageLimit(10);
    }

    /**
     * Called from the success callback rather than onCreate, because the tab count and titles come
     * from bbsBoards, which is empty until then.
     */
    private void initTab() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return bbsBoards == null ? 0 : bbsBoards.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabPagerTitleView simplePagerTitleView = new TabPagerTitleView(context);
                simplePagerTitleView.setText(bbsBoards.get(index).getBoardName());
                simplePagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setTextSize(22);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 2d));
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineWidth(ConvertUtils.dp2px(39));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                return indicator;
            }
        });

        mi.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mi, vp);
    }

    private void initData() {
        CommonListReq req = new CommonListReq();
        // Asks for page 1 with a limit of 20; no further pages are requested.
        req.limit = "20";
        req.page = "1";
        neighboarRepository.getNeighboarTopicBoard(boardSign, req, new ResponseCallback<PageDataRes<BbsBoard>>() {
            @Override
            public void onSuccess(PageDataRes<BbsBoard> data) {
                // A response with a nonzero code leaves the list, tabs and pages unchanged and
                // shows no message.
                if (data.code == 0) {
                    List<BbsBoard> boardList = data.data.getList();
                    // Clearing before adding replaces the list the tabs read instead of appending
                    // to it.
                    bbsBoards.clear();
                    bbsBoards.addAll(boardList);
                    initTab();
                    // addFragments appends to the adapter's own list, which starts empty, so
                    // adapter position i matches tab index i.
                    boardFragmentPagerAdapter.addFragments(bbsBoards);

                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1008: new topic, 1012: edited topic, 2001: publish succeeded
        if ((requestCode == 1008 || requestCode == 1012) && resultCode == 2001) {
            // The board sent back identifies, by id, which page must reload.
            BbsBoard boardE = (BbsBoard) data.getSerializableExtra("data");
            if (boardFragmentPagerAdapter != null && boardFragmentPagerAdapter.boardList != null && boardFragmentPagerAdapter.boardList.size() > 0) {
                // refresh the page of the edited board and the page with a negative id
                int boardIndex = -1;
                int negativeIdIndex = -1;
                // One pass finds both targets, and if several boards match, the last index wins.
                // With ids 5, -1, 7 and a returned id of 7, boardIndex is 2 and negativeIdIndex is
                // 1.
                for (int i = 0; i < boardFragmentPagerAdapter.boardList.size(); i++) {
                    if (boardFragmentPagerAdapter.boardList.get(i).getId() == boardE.getId()) {
                        boardIndex = i;
                    }

                    if (boardFragmentPagerAdapter.boardList.get(i).getId() < 0) {
                        negativeIdIndex = i;
                    }
                }
                if (boardIndex >= 0) {
                    // getItem returns the cached fragment for that index. instantiateItem keeps
                    // that cache pointing at the instance the pager actually shows, so initData
                    // reloads the list the user sees.
                    NeighboarTopicFragment neighboarTopicFragment = (NeighboarTopicFragment) boardFragmentPagerAdapter.getItem(boardIndex);
                    neighboarTopicFragment.initData();
                }
                // When the edited board is itself the negative-id board, both checks hit the same
                // index and that page reloads twice.
                if (negativeIdIndex >= 0) {
                    NeighboarTopicFragment neighboarTopicFragment = (NeighboarTopicFragment) boardFragmentPagerAdapter.getItem(negativeIdIndex);
                    neighboarTopicFragment.initData();
                }
            }
        }
    }

    /**
     * Keeps its own board list and a position-to-fragment cache. Pages are created lazily from the
     * list and receive the board and boardSign as arguments.
     */
    private class BoardFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<BbsBoard> boardList = new ArrayList<>();
        private Map<Integer, NeighboarTopicFragment> fragmentMap = new HashMap<>();

        public BoardFragmentPagerAdapter(FragmentManager fm, List<BbsBoard> list) {
            super(fm);

            if (list != null) {
                boardList.addAll(list);
            }
        }


        /**
         * Appends rather than replaces; notifyDataSetChanged makes the pager read getCount again
         * and show the new pages.
         */
        public void addFragments(List<BbsBoard> list) {
            if (list != null) {
                boardList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {

            if (fragmentMap.get(position) != null) {
                return fragmentMap.get(position);
            }

            if (position >= boardList.size()) {
                return null;
            }

            BbsBoard item = boardList.get(position);

            NeighboarTopicFragment neighboarTopicFragment = new NeighboarTopicFragment();

            Bundle bundle = new Bundle();
            // The board travels as a serializable argument, so each fragment knows which board it
            // lists.
            bundle.putSerializable("data", item);
            bundle.putInt("boardSign", boardSign);
            neighboarTopicFragment.setArguments(bundle);

            fragmentMap.put(position, neighboarTopicFragment);

            return neighboarTopicFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof NeighboarTopicFragment) {
                fragmentMap.put(position, (NeighboarTopicFragment) obj);
            }
            return obj;
        }

        @Override
        public int getCount() {
            return boardList.size();
        }
    }
}
