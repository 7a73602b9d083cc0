/*
 * Adapts Glide to the preview library's IZoomMediaLoader. Still and GIF images load through Glide
 * bound to the preview fragment, and one generic listener forwards the end of each load to the
 * preview's MySimpleTarget. onStop and clearMemory pass lifecycle and memory trimming on to Glide.
 */
package com.mibetia.qdt.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/**
 * Loads the image preview's pictures with Glide and reports the outcome to the preview page.
 */
public class ZoomImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget) {
        // Binding to the fragment ties the request to its lifecycle, so Glide pauses or clears it
        // with the fragment.
        Glide.with(context).load(path).listener(new TargetListener<Drawable>(simpleTarget)).into(imageView);
    }

    @Override
    public void displayGifImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget) {
        // asGif() makes Glide decode the path as an animated GIF, which is why this listener is
        // typed GifDrawable.
        Glide.with(context).asGif().load(path).listener(new TargetListener<GifDrawable>(simpleTarget)).into(imageView);
    }

    @Override
    public void onStop(Fragment context) {
        Glide.with(context).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        Glide.get(c).clearMemory();
    }

    /**
     * Tells the preview page when the load ends; Glide still sets the image itself.
     */
    private static class TargetListener<T> implements RequestListener<T> {
        private final MySimpleTarget simpleTarget;

        TargetListener(MySimpleTarget simpleTarget) {
            this.simpleTarget = simpleTarget;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            // Glide's exception is not passed on; the target always receives null.
            simpleTarget.onLoadFailed(null);
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            simpleTarget.onResourceReady();
            // Returning false in both callbacks leaves the result to Glide, so the ImageView is
            // still set or cleared as usual.
            return false;
        }
    }
}
