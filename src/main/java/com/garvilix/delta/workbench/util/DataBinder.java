/*
 * Data-binding adapters that let layout XML load a remote image into an ImageView with Glide by
 * setting imageUrl, optionally with an error attribute given as a drawable resource id or as a
 * Drawable. The binding compiler picks the overload whose error parameter matches the type of the
 * bound expression.
 */
package com.garvilix.delta.workbench.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

public final class DataBinder {
    private DataBinder() {}

    @BindingAdapter({"imageUrl", "error"})
    public static void loadImage(ImageView imageView, String url, @DrawableRes int errorDrawableRes) {
        // The error value is used as the placeholder, so it shows while loading; dontAnimate
        // follows crossFade, so the later call governs the animation.
        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .placeholder(errorDrawableRes)
                .dontAnimate()
                .into(imageView);
    }

    @BindingAdapter({"imageUrl", "error"})
    public static void loadImage(ImageView imageView, String url, Drawable drawable) {

        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .placeholder(drawable)
                .dontAnimate()
                .into(imageView);
    }

    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .dontAnimate()
                .into(imageView);
    }
}
