/*
 * Blurs images inside Glide's pipeline: transform draws the source into a smaller pooled bitmap
 * and runs RenderScript's intrinsic blur over it. Equality, hash and the disk-cache key all depend
 * on radius and sampling, so each setting gets its own cache entries.
 */
package com.smart.community.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Gaussian blur for Glide: the bitmap is scaled down by sampling, then blurred with radius (1-25).
 */
public class GlideBlurTransformer extends BitmapTransformation {
    private static final String ID = "com.smart.community.ui.component.GlideBlurTransformer";
    private final Context context;
    private final int radius;
    private final int sampling;

    public GlideBlurTransformer(Context context, int radius, int sampling) {
        // The application context is kept so a transformation held by Glide does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division sizes the target: a 1000×600 source with sampling 4 gives a 250×150
        // bitmap, so the blur works on a sixteenth of the pixels.
        Bitmap bitmap = pool.get(toTransform.getWidth() / sampling, toTransform.getHeight() / sampling, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 matches the four bytes per pixel of ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        // The result overwrites the downscaled bitmap, which is returned; toTransform itself is
        // never written to.
        output.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformer && ((GlideBlurTransformer) o).radius == radius
                && ((GlideBlurTransformer) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return (ID + radius + sampling).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
