/*
 * Loads images into ImageViews through Glide, each static method building its own RequestOptions
 * and handing it to Glide.with(context).load(...).into(view), so every load runs asynchronously
 * and fills the view later. Most methods turn on automatic disk caching and keep the memory cache.
 * Several read the view's measured width and height as the target size. Variants add a circle
 * crop, rounded corners, center crop plus rounded corners, or center crop plus blur. Two methods
 * take a Bitmap into a custom target and resize the view to the screen width with the image's
 * aspect ratio. No state is shared between calls.
 */
package com.smart.community.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.smart.community.ui.component.GlideBlurTransformer;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Glide 加载图片
 */
public class ImagManager {

    //直接加载图片
    public static void loadImg(Context context, int resourceId, ImageView imageView){
        // No RequestOptions are applied here, so there is no placeholder, transformation, override
        // size or explicit cache setting.
        Glide.with(context).load(resourceId).into(imageView);
    }

    //圆形图片
    public static void loadCircleImg(Context context, String imgUrl, ImageView imageView, int defaultIcon){
        // getMeasuredWidth and getMeasuredHeight are read once, at call time, so they reflect the
        // view's last measure pass and are 0 if the view has not been measured yet.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(defaultIcon)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        // defaultIcon shows while the request runs, and the circle crop applies to the loaded
        // image only.
        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    //圆角图片
    public static void loadRoundImg(Context context, int resourceId, ImageView imageView, int radius){
        //设置圆角半径
        RoundedCorners roundedCorners = new RoundedCorners(radius);

        // The RoundedCorners radius is in pixels, so callers that work in dp must convert before
        // calling.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);
        // The caching settings from the line above take effect because they were set on this same
        // options object before the request starts.
        Glide.with(context).load(resourceId).apply(options).into(imageView);
    }

    //圆角图片
    public static void loadRoundImg(Context context, String imgUrl, ImageView imageView, int radius){
        //设置圆角半径
        RoundedCorners roundedCorners = new RoundedCorners(radius);

        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);
        // Only this overload wraps the load in try/catch, so an exception thrown while starting
        // the request is printed and the view is left as it was. Errors during the asynchronous
        // load are not thrown here.
        try{
            Glide.with(context).load(imgUrl).apply(options).into(imageView);
        } catch (Exception e){e.printStackTrace();}
    }

    //圆角图片 本地占位图
    public static void loadRoundImgPlaceholder(Context context, String imgUrl, ImageView imageView, int defaultIcon, int radius){
        //设置圆角半径
        RoundedCorners roundedCorners = new RoundedCorners(radius);

        // Unlike loadRoundImg, this variant also sets a local placeholder that shows until the
        // rounded image is ready.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        //配置本地占位图
        options.placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);

        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    //圆角图片 中间剪裁
    public static void loadCenterCropRoundCornersImg(Context context, String imgUrl, ImageView imageView, int radius){
        // MultiTransformation runs its steps in order: CenterCrop first fills the target size,
        // then the corners of the cropped bitmap are rounded, so the rounding lands on the visible
        // edges. The margin is 0 and all four corners are rounded.
        RequestOptions options =  RequestOptions.bitmapTransform(new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(radius, 0,
                        RoundedCornersTransformation.CornerType.ALL)));

        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);

        // No override size is set, so the target size comes from the view.
        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    //圆角图片 中间剪裁 高斯模糊
    public static void loadCenterCropBlurImg(Context context, String imgUrl, ImageView imageView, int radius){

        // No corner rounding is applied here: radius goes only to GlideBlurTransformer, after
        // CenterCrop has cut the image to the target size.
        MultiTransformation transformation = new MultiTransformation<Bitmap>(new CenterCrop(),
                new GlideBlurTransformer(context, radius, 1));

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false)
                .transform(transformation);

        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    // 加载图片
    public static void loadImg(Context context, String imgUrl, ImageView imageView) {
        // Same as the resource overload but for a URL, with caching and the measured view size as
        // the target.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    // 加载网络图片 + 宽度全屏 + 高度自适应
    public static void loadImgWithFullWidthAutoHeight(Context context, String imgUrl, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false);

        // asBitmap makes the callback receive a Bitmap, whose pixel size is needed to compute the
        // view height.
        Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    // Runs when the bitmap is ready. The view's layout params are rewritten, so
                    // the view ends up exactly screen-wide whatever it declared in its layout.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // 设置图片 + 计算视图大小
                        imageView.setImageBitmap(resource);

                        // 计算图片的缩放比例
                        float scale = ((float) ScreenUtils.getScreenWidth()) / resource.getWidth();

                        // 计算图片在缩放后的宽度和高度
                        int displayedImageWidth = (int) (resource.getWidth() * scale);
                        // Example: screen width 1080 and a 540x300 bitmap give scale 2.0, so the
                        // view becomes 1080x600. The int casts truncate, so a fractional height
                        // drops its remainder.
                        int displayedImageHeight = (int) (resource.getHeight() * scale);

                        // 设置视图的布局参数
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = displayedImageWidth;
                        layoutParams.height = displayedImageHeight;
                        // Setting the params again asks the parent for a new layout pass with the
                        // computed size.
                        imageView.setLayoutParams(layoutParams);
                    }
                });
    }

    // 获取drawable资源图片 + 宽度全屏 + 高度自适应
    public static void loadImgWithFullWidthAutoHeightFromRes(Context context, int resId, ImageView imageView) {
        // Same flow as the URL version, fed from a drawable resource id.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false);

        Glide.with(context)
                .asBitmap()
                .load(resId)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // 设置图片 + 计算视图大小
                        imageView.setImageBitmap(resource);

                        // 计算图片的缩放比例
                        float scale = ((float) ScreenUtils.getScreenWidth()) / resource.getWidth();

                        // 计算图片在缩放后的宽度和高度
                        int displayedImageWidth = (int) (resource.getWidth() * scale);
                        // Same computation as the URL version: a 720x360 resource on a 1080 px
                        // wide screen gives scale 1.5 and a 1080x540 view.
                        int displayedImageHeight = (int) (resource.getHeight() * scale);

                        // 设置视图的布局参数
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = displayedImageWidth;
                        layoutParams.height = displayedImageHeight;
                        imageView.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Combines a placeholder with the measured view size; the placeholder shows until the URL
     * loads.
     */
    public static void loadImg(Context context, String imgUrl, ImageView imageView, int defaultIcon){
        RequestOptions options = new RequestOptions().placeholder(defaultIcon)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        Glide.with(context).load(imgUrl).apply(options).into(imageView);
    }

    /**
     * 原始尺寸加载图片
     */
    public static void loadImgOrigin(Context context, String imgUrl, ImageView imageView){
        // Applies no options at all, the same as the resource overload at the top of the class.
        Glide.with(context)
                .load(imgUrl)
                .into(imageView);
    }
}
