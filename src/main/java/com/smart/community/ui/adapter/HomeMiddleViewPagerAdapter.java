/*
 * Pages a ViewPager through a list of views built by the caller. Each page object is the View
 * itself: it is added to the container when instantiated and removed when destroyed, so
 * isViewFromObject can compare by identity. The list reference is kept as given, and a null list
 * yields zero pages.
 */
package com.smart.community.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeMiddleViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;
    public HomeMiddleViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList != null ? viewList.size() : 0;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        //这个方法用来设置数据的更新，notifyDataSetChanged 默认返回的是：POSITION_UNCHANGED（不更新），我们设置为更新所有数据
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the very view it added.
        return view == object;
    }
}
