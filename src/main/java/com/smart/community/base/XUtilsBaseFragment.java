/*
 * Abstract fragment base that injects its view with xUtils, creates a progress dialog and turns
 * visibility hints into onFragmentVisibleChange calls. A visible hint that arrives before
 * onCreateView is kept in isFragmentVisible and replayed once the view is injected, unless isFirst
 * is set. After injection a visible hint reports true while isFirst is false, and a later hint
 * reports false once and clears the flag. Header helpers override BaseFragment's versions and look
 * views up under the given root.
 */
package com.smart.community.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.ui.fragment.BaseFragment;
import com.smart.community.widget.MyProgressDialog;

import org.xutils.x;

public abstract class XUtilsBaseFragment extends BaseFragment {
    /**
     * Set in onCreateView; if it is still false in onViewCreated, injection happens there.
     */
    private boolean injected = false;

    public boolean isFirst;

    /**
     * Set by any visible hint, even one before the view exists, and cleared after the false
     * callback.
     */
    private boolean isFragmentVisible;

    protected MyProgressDialog commonProgressDialog = null;

    public void setFragmentData(int type, Object... objs) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        View view = x.view().inject(this, inflater, container);
        // Replays a visible hint that arrived before the view existed.
        if (isFragmentVisible && !isFirst){
            onFragmentVisibleChange(true);
        }
        commonProgressDialog = new MyProgressDialog(getContext(), R.style.CustomDialog, "加载中...");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 如果返回的 view 为空, 在这里注入
        if (!injected) {
            // injected is false here only when a subclass's onCreateView did not call this one, so
            // injection falls back to the view that override returned.
            x.view().inject(this, getView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isFragmentVisible = true;
        }
        // Before onCreateView a hint only sets the flag; the callback waits for injection.
        if (!injected) {
            return;
        }
        if (!isFirst && isFragmentVisible && isVisibleToUser){
            onFragmentVisibleChange(true);
        }else if (isFragmentVisible){
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    protected void onFragmentVisibleChange(boolean isVisible){

    }

    /**
     * 设置标题
     */
    @Override
    protected void setTitle(View root,String title){
        TextView tv = (TextView)root.findViewById(R.id.header_title_tv);
        if(tv!=null){
            tv.setText(title);
        }
    }

    @Override
    protected void setAddListener(View root, View.OnClickListener listener){
        // A null root returns with no effect.
        if(root==null){
            return;
        }
        RelativeLayout addRl = (RelativeLayout)root.findViewById(R.id.add);
        if(addRl!=null){
            addRl.setVisibility(View.VISIBLE);
            addRl.setOnClickListener(listener);
        }
    }

}
