/*
 * A text view that replaces its typeface with a font loaded through TypefaceCache from the app
 * assets. A bold style gets the semibold font and an italic style gets "OpenSans-BI.ttf". An
 * unstyled view gets Museo or OpenSans regular, depending on the first JTextView styleable
 * attribute.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evroren.lib.font.TypefaceCache;
import com.velrotor.ui.R;

public class JTextView extends AppCompatTextView {

	public JTextView(Context context) {
		super(context);

		init(context, null);
	}

	public JTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	public JTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	/** init Typeface */
	private void init(Context context, AttributeSet attrs) {

		// read the Museo font flag attribute

		TypedArray jTextViewAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JTextView, 0, 0);
		boolean isMuseoFont = false;
		try {
			// Index 0 is the first attribute of R.styleable.JTextView. Recycling in finally
			// releases the array even if reading fails.
			isMuseoFont = jTextViewAttrs.getBoolean(0, false);
		} finally {
			jTextViewAttrs.recycle();
		}

		// The font swap is skipped in the layout editor preview.
		if (!isInEditMode()) {

			// A BOLD_ITALIC style matches neither branch and keeps the parent's typeface.
			if (getTypeface() != null && getTypeface().getStyle() > 0) {
				// get parent typeface style (bold, italic)
				if(getTypeface().getStyle() == Typeface.BOLD){
					setTypeface(TypefaceCache.get(context.getAssets(), "OpenSans-Semibold.ttf"));
				}
				else if(getTypeface().getStyle() == Typeface.ITALIC){
					setTypeface(TypefaceCache.get(context.getAssets(), "OpenSans-BI.ttf"));
				}

			}else{
				setTypeface(TypefaceCache.get(context.getAssets(), isMuseoFont ? "Museo700-Regular.ttf" : "OpenSans-Regular.ttf"));
			}
		}
	}
}
