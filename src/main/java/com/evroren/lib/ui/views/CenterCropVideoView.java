package com.evroren.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Can be used anywhere as regular VideoView to arrange video and center
 * crop it depending on parental layout params and aspect ratio of video
 */

public class CenterCropVideoView extends VideoView {

    /**
     * Offsets that center the oversized view; layout shifts the view by them. Both are reset to 0
     * on every measure pass.
     */
    private int leftAdjustment;
    private int topAdjustment;

    public CenterCropVideoView(Context context) {

        super(context);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //get view and video width and height measures
        int vWidth = getMeasuredWidth();
        int vHeight = getMeasuredHeight();

        // getDefaultSize(0, spec) is the size the parent offers, or 0 when the spec is
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        leftAdjustment = 0;
        topAdjustment = 0;

        // The video filled the width, so it is letterboxed; widen it until it fills the height.
        // Example: 1080x1920 offered, 16:9 video measured 1080x607. newWidth is about 3416 and
        // leftAdjustment is -(3416 - 1080) / 2 = -1168.
        if((vWidth) == width) {
            /* Scale the view width to the video's aspect ratio so that it
             * fills the available height.
             */
            int newWidth = (int) (((float) vWidth / (float) vHeight) * height);

            setMeasuredDimension(newWidth, height);

            //for centering center-cropped video
            leftAdjustment = -(newWidth - width) / 2;

        } else {
            // The video filled the height (pillarboxed), so stretch the height to fill the offered
            // width instead.
            int newHeight = (int) (((float) vHeight / (float) vWidth) * width);

            setMeasuredDimension(width, newHeight);

            //for centering center-cropped video
            topAdjustment  = -(newHeight - height) / 2;
        }

    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l + leftAdjustment, t + topAdjustment, r + leftAdjustment, b + topAdjustment);
    }

}
