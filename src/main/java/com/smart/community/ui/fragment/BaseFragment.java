/*
 * A support-library fragment base that gives subclasses a no-op updateUI hook to override. It also
 * provides two helpers for a shared header layout: one writes the title text, and the other shows
 * the add button and attaches a click listener.
 */
package com.smart.community.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.community.R;

public abstract class BaseFragment extends Fragment {
    public void updateUI() {

    }

    /**
     * 设置页面Title
     * @param rootView
     * @param title
     */
    protected void setTitle(View rootView, String title) {
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title_tv);//标题
        // Layouts without the header title view are skipped without error.
        if (null != headerTitle) {
            headerTitle.setText(title);
        }
    }

    /**
     * 设置标题的加号选项
     *
     * @param rootView
     * @param onClickListener
     */
    protected void setAddListener(View rootView, View.OnClickListener onClickListener) {
        if (rootView == null) return;
        RelativeLayout add = (RelativeLayout) rootView.findViewById(R.id.add);
        // The add button starts out in whatever visibility the layout gives it and is made visible
        // only when a listener is attached here.
        if (null != add) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(onClickListener);
        }
    }
}
