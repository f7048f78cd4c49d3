/*
 * Adapts the banner library's image loader so each slide loads through Picasso; path must be a
 * String, or the cast throws ClassCastException.
 */
package com.xz.xsd.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoaderUtil extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        Picasso.get()
                .load((String) path)
                .into(imageView);

    }
}
