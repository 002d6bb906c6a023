/*
 * Binds H5Item rows that show a title and an optional picture loaded from the item's URL.
 */
package com.smart.community.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.H5Item;
import com.smart.community.tools.ParamsTool;

public class H5Adapter extends BaseQuickAdapter<H5Item,BaseViewHolder> {
    public H5Adapter() {
        // No initial data is given; BaseQuickAdapter starts from an empty list when passed null.
        super(R.layout.h5_item,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, H5Item item) {
        ImageView iv = helper.getView(R.id.iv);
        // A blank or whitespace URL hides the picture, and setVisible keeps its space. Otherwise
        // the URL passes through ParamsTool.addSuffixCommonHouseItem before loading.
        if(!StringUtils.isTrimEmpty(item.getPicUrl())){
            ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(item.getPicUrl()),iv);
            helper.setVisible(R.id.iv,true);
        }else {
            helper.setVisible(R.id.iv,false);
        }
        helper.setText(R.id.title_tv,item.getName());
    }
}
