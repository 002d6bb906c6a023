/*
 * A category tab made from the tab_cate_item layout, with a title, an underline and a "new" dot.
 * It reads its title and its normal and selected colours from the TabItem styleable. setSelected
 * switches the colour and the underline, setNew toggles the dot, and isShowNewDot reports whether
 * the dot is currently shown.
 */
package com.smart.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.community.R;

public class TabCateItem extends RelativeLayout {

    private TextView tabTitle;
    private ImageView tabNew;
    private View tabLine;

    private int titleColor;
    private int titleColorSlected;

    private String title;

    public TabCateItem(Context context) {
        // This constructor chains to the three-argument one with a defStyleAttr of 0.
        this(context, null);
    }

    public TabCateItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabCateItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run first, because initAttrs writes into the views it finds.
        initView(context);
        initAttrs(context, attrs);
    }

    public TabCateItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        // With null attrs this constructor skips initAttrs, leaving the title null, both colours
        // 0, and the dot and line as the layout inflates them.
        if (attrs != null) {
            initAttrs(context, attrs);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_cate_item, this, true);
        tabLine = findViewById(R.id.tab_line);
        tabTitle = (TextView) findViewById(R.id.cate);
        tabNew = (ImageView) findViewById(R.id.new_dot);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        // The indexes are positional entries in R.styleable.TabItem, shared with TabItem, so they
        // shift if that styleable's attribute order changes. The selected colour defaults to
        // colorPrimary.
        title = t.getString(6);
        titleColor = t.getColor(7, Color.BLACK);
        titleColorSlected = t.getColor(8, getResources().getColor(R.color.colorPrimary));
        // The TypedArray is recycled only after every value is read, since reading after recycle
        // is not allowed.
        t.recycle();
        tabTitle.setText(title);
        tabTitle.setTextColor(titleColor);
        // INVISIBLE rather than GONE keeps the space of the dot and line reserved, so toggling
        // them does not move the title.
        tabNew.setVisibility(View.INVISIBLE);
        tabLine.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the title colour and the underline change here, because super.setSelected is not
        // called.
        if (selected) {
            tabTitle.setTextColor(titleColorSlected);
            tabLine.setVisibility(View.VISIBLE);
        } else {
            tabTitle.setTextColor(titleColor);
            tabLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setNew(boolean isNew) {
        if(isNew){
            tabNew.setVisibility(View.VISIBLE);
        }else{
            tabNew.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowNewDot(){
        // This returns true only for VISIBLE, so an INVISIBLE or GONE dot counts as not shown.
        return tabNew.getVisibility() == View.VISIBLE;
    }
}
