/*
 * A tab built from the tab_item layout, with an icon and a title. The constructors read a title,
 * normal and selected colours, normal and selected drawables, and two sizes from the TabItem
 * styleable. setSelected swaps the title colour and the icon background between the normal and
 * selected pair.
 */
package com.smart.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.community.R;

public class TabItem extends LinearLayout {

    private ImageView tabIcon;
    private TextView tabTitle;

    private int titleColor;
    private int titleColorSlected;

    private Drawable icon;
    private Drawable iconSelected;

    private String title;
    private int titleSize;
    private int iconSize;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views must be inflated before initAttrs, which sets their text, colour and
        // background.
        initView(context);
        initAttrs(context, attrs);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        // With null attrs this constructor leaves the title, colours and icons unset, so
        // setSelected applies 0 colours and null backgrounds.
        if (attrs != null) {
            initAttrs(context, attrs);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_item, this, true);
        tabIcon = (ImageView) findViewById(R.id.tab_icon);
        tabTitle = (TextView) findViewById(R.id.tab_title);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        // The indexes are positions in R.styleable.TabItem, which TabCateItem shares, so
        // reordering that styleable's attributes changes what is read here.
        title = t.getString(6);
        titleColor = t.getColor(7, Color.BLACK);
        // Both colours default to black, so without attributes selecting the tab changes only the
        // icon.
        titleColorSlected = t.getColor(8, Color.BLACK);
        icon = t.getDrawable(3);
        iconSelected = t.getDrawable(4);
        // The defaults of 36 and 44 are raw pixels and are not scaled by density.
        titleSize = t.getDimensionPixelSize(9, 36);
        iconSize = t.getDimensionPixelSize(5, 44);
        t.recycle();
        tabTitle.setText(title);
        tabTitle.setTextColor(titleColor);
        // The icon is set as the background, so it is stretched to the view's bounds, and a null
        // drawable clears it.
        tabIcon.setBackgroundDrawable(icon);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so the view's selected state is left unchanged and only
        // the colour and icon swap.
        if (selected) {
            tabTitle.setTextColor(titleColorSlected);
            tabIcon.setBackgroundDrawable(iconSelected);
        } else {
            tabTitle.setTextColor(titleColor);
            tabIcon.setBackgroundDrawable(icon);
        }
    }
}
