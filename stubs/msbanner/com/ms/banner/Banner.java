// Stand-in for com.ms.banner's Banner: a ViewPager carousel of pages made by the holder, with optional auto play and an "n/N" page number (any style but 0).
package com.ms.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Banner extends FrameLayout {
    private static final int DELAY = 3000;
    private final ViewPager pager;
    private final TextView number;
    private final List<View> pages = new ArrayList<>();
    private List datas = new ArrayList();
    private BannerViewHolder holder;
    private boolean autoPlay;
    private int style, current;
    private OnBannerClickListener clickListener;
    private ViewPager.OnPageChangeListener pageListener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // From the last page, auto play jumps back to the first, whereas the library loops
            // endlessly by moving forward.
            if (pages.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            postDelayed(this, DELAY);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setBackgroundColor(0x66000000);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        number.setPadding(padding, 0, padding, 0);
        addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                current = position;
                showNumber();
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
        showNumber();
    }

    public Banner updateBannerStyle(int style) {
        this.style = style;
        showNumber();
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setPages(List<?> datas, BannerViewHolder holder) {
        this.datas = datas == null ? new ArrayList() : datas;
        this.holder = holder;
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public Banner setCurrentPage(int page) {
        current = page;
        if (page < pages.size()) pager.setCurrentItem(page, false);
        return this;
    }

    public Banner start() {
        build();
        return this;
    }

    public void update(List<?> datas) {
        this.datas = datas == null ? new ArrayList() : datas;
        build();
    }

    private void build() {
        removeCallbacks(next);
        pages.clear();
        for (int i = 0; holder != null && i < datas.size(); i++) {
            final int position = i;
            View page = holder.createView(getContext());
            holder.onBind(getContext(), i, datas.get(i));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onBannerClick(datas, position);
                }
            });
            pages.add(page);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        current = Math.max(0, Math.min(current, pages.size() - 1));
        pager.setCurrentItem(current, false);
        showNumber();
        if (autoPlay && isAttachedToWindow()) postDelayed(next, DELAY);
    }

    private void showNumber() {
        // Any style other than 0 shows the n/N counter, whereas the library draws dots for its
        // circle-indicator styles.
        number.setVisibility(style != 0 && !pages.isEmpty() ? VISIBLE : GONE);
        number.setText((current + 1) + "/" + pages.size());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (autoPlay) postDelayed(next, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
