/*
 * Reuses all of MyPublishNeighboarFragment's behaviour, changing only the value its getBoardSign
 * hook returns, which is 2.
 */
package com.smart.community.ui.fragment;

import com.smart.community.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_general_data)
public class MyPublishActivityDinnerFragment extends MyPublishNeighboarFragment {

    @Override
    protected int getBoardSign() {
        return 2;
    }

}
