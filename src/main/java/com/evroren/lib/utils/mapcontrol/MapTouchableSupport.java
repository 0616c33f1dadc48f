package com.evroren.lib.utils.mapcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map in a layout and records the user's touches on it: whether the map has been touched,
 * and whether a finger is on it now. Camera changes made by a drag can so be told apart from the
 * app's own camera moves.
 */
public class MapTouchableSupport extends FrameLayout {

    private static boolean mapWasTouched = false;
    private static boolean mapIsTouched = false;

    public MapTouchableSupport(Context context) {
        super(context);
    }

    public MapTouchableSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapWasTouched = true;
                mapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mapIsTouched = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public static boolean mapWasTouched() {
        return mapWasTouched;
    }

    public static boolean mapIsTouched() {
        return mapIsTouched;
    }
}
