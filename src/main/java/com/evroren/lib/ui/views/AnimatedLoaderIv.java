/*
 * An image view that, when inflated from XML, asks Ion to load the bundled loader.gif asset into
 * itself.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class AnimatedLoaderIv extends ImageView {

    public AnimatedLoaderIv(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ion.with(this)
                .load("file:///android_asset/loader.gif");
    }


}
