// Stand-in for com.github.piasy.biv.view.BigImageView: an ImageView whose showImage loads the
// image at the URI through Glide into itself. Being an ImageView, it also serves the screens that
// look up the same dialog id (image_preview1 in layout_image_preview) as a plain ImageView.
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class BigImageView extends AppCompatImageView {

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void showImage(Uri uri) {
        Glide.with(getContext()).load(uri).into(this);
    }
}
