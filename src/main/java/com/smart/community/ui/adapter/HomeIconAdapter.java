/*
 * Binds home entry tiles from Appconfig entries, where the row's layout position, not the data,
 * picks the fallback background image and the text colour. Images from item.pic are loaded
 * center-cropped with rounded corners, using the Context and radius stored by setContext and
 * setRoundPx, so both setters need to be called before rows are bound. roundPx stays 0 until it is
 * set.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Appconfig;

public class HomeIconAdapter extends BaseQuickAdapter<Appconfig, BaseViewHolder> {
    private int roundPx;
    private Context context;

    public HomeIconAdapter() {
        super(R.layout.home_icon_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Appconfig item) {
        // Layout positions 0 to 3 select both the fallback drawable and the text colour. Other
        // positions match no case and get neither.
        int layoutPosition = helper.getLayoutPosition();

        ImageView imageView = helper.getView(R.id.iv);
        if (!TextUtils.isEmpty(item.pic)) {
            // Uses the context field from setContext rather than the adapter's own mContext.
            ImagManager.loadCenterCropRoundCornersImg(context, item.pic, imageView, roundPx);
        } else {
            switch (layoutPosition) {
                case 0:
                    imageView.setImageResource(R.drawable.entrance_bg);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.shopping_bg);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.house_bg);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.neighbor_bg);
                    break;
            }
        }

        switch (layoutPosition) {
            case 0:
                try {
                    // Each case parses a fixed hex colour and applies it to both the title and the
                    // subtitle. The catch keeps a parse failure from breaking the bind.
                    int n = ColorUtils.string2Int("#B18744");
                    helper.setTextColor(R.id.title_tv, n);
                    helper.setTextColor(R.id.sub_title_tv,n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    int n = ColorUtils.string2Int("#4A86BC");
                    helper.setTextColor(R.id.title_tv, n);
                    helper.setTextColor(R.id.sub_title_tv,n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    int n = ColorUtils.string2Int("#C46276");
                    helper.setTextColor(R.id.title_tv, n);
                    helper.setTextColor(R.id.sub_title_tv,n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    int n = ColorUtils.string2Int("#54B0B0");
                    helper.setTextColor(R.id.title_tv, n);
                    helper.setTextColor(R.id.sub_title_tv,n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        helper.setText(R.id.title_tv, item.title);

        // A blank subtitle is written as an empty string, so a recycled row does not keep the
        // previous item's subtitle.
        if(!StringUtils.isTrimEmpty(item.subTitle)) {
            helper.setText(R.id.sub_title_tv, item.subTitle);
        } else {
            helper.setText(R.id.sub_title_tv, "");
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
    }
}
