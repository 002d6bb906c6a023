/*
 * Shows a list of image URLs as a full-screen swipeable pager inside a dialog, opening at a chosen
 * page. The dialog is built once and reused. Each show() copies the list and installs a new
 * adapter whose pages are zoomable image views loaded through ImagManager.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: ImagesDialogHelper
 */
public class ImagesDialogHelper {

    private Context context;
    private Dialog dialog;
    /**
     * Backing list read by the adapter; show() refills it in place.
     */
    private List<String> imageUrlList = new ArrayList<>();

    @ViewInject(R.id.vp)
    private ViewPager vp;

    public ImagesDialogHelper(Context context) {
        this.context = context;
    }

    public void show(List<String> list, int currPosition) {
        // The dialog and the injected pager are created on the first call only, with the window
        // sized to fill the screen.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_images, null);
            x.view().inject(this, view);
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int width = context.getResources().getDisplayMetrics().widthPixels;

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.setContentView(view);
        }

        // The incoming list is copied rather than kept, and null counts as empty, so later changes
        // to the caller's list do not affect the pager.
        imageUrlList.clear();
        if (list != null) {
            this.imageUrlList.addAll(list);
        }
        // A new adapter on each call makes the pager rebuild its pages for the new contents.
        MyAdapter myAdapter = new MyAdapter();
        vp.setAdapter(myAdapter);
        // Set after the adapter so that the position refers to the new list.
        vp.setCurrentItem(currPosition);
        dialog.show();
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrlList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page is a new ZoomImageView that is added to the container and returned as the page
         * key. isViewFromObject matches that key by identity, and destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView img = new ZoomImageView(context);
            ImagManager.loadImg(context, imageUrlList.get(position), img);
            container.addView(img, 0);
            return img;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
