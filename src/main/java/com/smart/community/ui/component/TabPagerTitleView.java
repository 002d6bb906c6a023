/*
 * A tab title for a pager indicator that keeps its parent's color transition and also switches the
 * font to bold when selected and back to normal when deselected.
 */
package com.smart.community.ui.component;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Tab标题组件
 */
public class TabPagerTitleView extends ColorTransitionPagerTitleView {
    protected Typeface mSelectedTextStyle = Typeface.defaultFromStyle(Typeface.BOLD);
    protected Typeface mNormalTextStyle = Typeface.defaultFromStyle(Typeface.NORMAL);

    public TabPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // A null style set through the setters skips the switch and leaves the current typeface in
        // place.
        if (mSelectedTextStyle != null) {
            setTypeface(mSelectedTextStyle);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (mNormalTextStyle != null) {
            setTypeface(mNormalTextStyle);
        }
    }

    /**
     * The setters only store the style; it takes effect on the next selection change.
     */
    public void setmSelectedTextStyle(Typeface mSelectedTextStyle) {
        this.mSelectedTextStyle = mSelectedTextStyle;
    }

    public void setmNormalTextStyle(Typeface mNormalTextStyle) {
        this.mNormalTextStyle = mNormalTextStyle;
    }
}
