// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a plain FrameLayout that takes the activity's
// window content and holds a left and a right menu view over it; it shows one menu or the content on request (no
// drag gestures, no animation) and calls its open and closed listeners.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int LEFT_RIGHT = 2;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View content;
    private View menu;
    private View secondaryMenu;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int touchModeAbove;
    private int touchModeBehind;
    private int touchmodeMarginThreshold;
    private boolean slidingEnabled;
    private float behindScrollScale;
    private float fadeDegree;
    private int mode;
    private OnClosedListener onClosedListener;
    private OnOpenListener secondaryOnOpenListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Moves the window's content into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content = decorChild;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setSecondaryMenu(int layoutId) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        secondaryMenu.setVisibility(GONE);
        addView(secondaryMenu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public View getContent() {
        return content;
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        for (View view : new View[]{menu, secondaryMenu}) {
            if (view != null) {
                view.getLayoutParams().width = width;
                view.requestLayout();
            }
        }
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setTouchModeBehind(int touchModeBehind) {
        this.touchModeBehind = touchModeBehind;
    }

    public void setTouchmodeMarginThreshold(int touchmodeMarginThreshold) {
        this.touchmodeMarginThreshold = touchmodeMarginThreshold;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.onClosedListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        this.secondaryOnOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (menu != null && !isMenuShowing()) {
            if (secondaryMenu != null) {
                secondaryMenu.setVisibility(GONE);
            }
            menu.setVisibility(VISIBLE);
        }
    }

    public void showSecondaryMenu(boolean animate) {
        if (secondaryMenu != null && !isSecondaryMenuShowing()) {
            if (menu != null) {
                menu.setVisibility(GONE);
            }
            secondaryMenu.setVisibility(VISIBLE);
            if (secondaryOnOpenListener != null) {
                secondaryOnOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (isMenuShowing() || isSecondaryMenuShowing()) {
            if (menu != null) {
                menu.setVisibility(GONE);
            }
            if (secondaryMenu != null) {
                secondaryMenu.setVisibility(GONE);
            }
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }
}
