/*
 * A SwitchButton whose constructors pass straight through to the parent. setCheckSilently changes
 * the checked state through setCheckedNoEvent, so the change listener is not called.
 */
package com.velrotor.ui.components.silentswitch;

import android.content.Context;
import android.util.AttributeSet;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * A switch whose state can also be set without telling its listener.
 */
public class SwitchSilentCheck extends SwitchButton {

    public SwitchSilentCheck(Context context) {
        super(context);
    }

    public SwitchSilentCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchSilentCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheckSilently(boolean checked) {
        // The regular setChecked would notify the listener, which is the difference this class
        // exists for.
        setCheckedNoEvent(checked);
    }
}
