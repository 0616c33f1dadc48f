/*
 * Uses reflection to set the platform picker's private mSelectionDivider field to null, clearing
 * its selection divider drawable. It also recolours every EditText child added to it with
 * status_picker_text_color.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evroren.lib.utils.Log;
import com.velrotor.ui.R;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		Class<?> pickerClass = null;
		try {
			pickerClass = Class.forName("android.widget.NumberPicker");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (pickerClass != null) {
			Field selectionDivider;
			try {
				// If this platform lacks the field, the constructor returns early and the divider
				// is left as it is.
				selectionDivider = pickerClass.getDeclaredField("mSelectionDivider");
			} catch (NoSuchFieldException e) {
				return;
			}
			try {
				selectionDivider.setAccessible(true);
				// Errors while setting the field are logged, and construction carries on.
				selectionDivider.set(this, null);
			} catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                Log.e(e.getMessage());
			}
		}

	}

	/**
	 * Each addView overload passes the child to updateView, so the input field is recoloured
	 * whichever overload adds it.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}

	private void updateView(View view) {
		if (view instanceof EditText) {
			((EditText) view).setTextColor(getResources().getColor(R.color.status_picker_text_color));
		}
	}

}
