package com.evroren.lib.ui.views.seekbar;

import android.content.Context;

/**
 * A two-thumb seek bar over [absoluteMinValue, absoluteMaxValue], made in code. The drawing and
 * touch handling are the served rangeseekbar library's; this adds the constructor and listener
 * type the screens use.
 */
public class RangeSeekBar<T extends Number> extends com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar<T> {

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        setRangeValues(absoluteMinValue, absoluteMaxValue);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        setOnRangeSeekBarChangeListener(listener == null ? null
                : new com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener<T>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar<?> bar, T minValue, T maxValue) {
                        listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, minValue, maxValue);
                    }
                });
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
