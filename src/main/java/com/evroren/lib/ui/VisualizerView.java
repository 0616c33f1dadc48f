/*
 * Draws a scrolling bar graph of the amplitudes pushed in through addAmplitude. Each call appends
 * the raw sample, trims the oldest samples once the bars fill the width, and recomputes data by
 * averaging blocks of DIVISION samples. onDraw then paints each average as a vertically centered
 * line, starting at the right edge and moving left. onSizeChanged clears all samples and derives
 * line width, scale and block size from the new dimensions.
 */
package com.evroren.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

	private Paint linePaint;

	private ArrayList<Integer> amplitudes = new ArrayList<Integer>();

	/**
	 * These are static and rewritten by onSizeChanged, so every instance shares the values from
	 * the most recent resize.
	 */
	private static int DIVISION = 10;
	private static float LINE_WIDTH = 1;
	private static float LINE_SCALE = 30;
	private static final int LINE_SPACE_RATIO = 1;
	private static float NO_LINES = 20;

	private static final int MAX_AMPLITUDE = 2184;

	private List<Integer> data = new ArrayList<Integer>();

	private int visualizerColor;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.VisualizerView, 0, 0);
		try {
			// Reads attribute index 0 of the styleable as the line color, with white as the
			// default.
			visualizerColor = a.getInteger(0, Color.WHITE);
		} finally {
			a.recycle();
		}

		linePaint = new Paint();
		linePaint.setColor(visualizerColor);
		linePaint.setStrokeWidth(LINE_WIDTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Resizing discards the collected samples and the bars averaged from them.
		amplitudes = new ArrayList<Integer>();
		data.clear();

		// This is integer division. For example, h = 200 gives a scale of 10, so a peak of 2184
		// draws a bar about 218 pixels tall.
		LINE_SCALE = MAX_AMPLITUDE / h;
		Log.d("VisualizerView", "width = " + w);
		// For example, w = 400 gives 20-pixel lines for 20 bars.
		LINE_WIDTH = w / (NO_LINES * 1.0f);
		linePaint.setStrokeWidth(LINE_WIDTH);
		// With 20 lines, each bar averages 1800 / 20 = 90 samples.
		DIVISION = (int) (1800.0f / NO_LINES);
	}

	public void clear() {
		amplitudes.clear();
		data.clear();
		invalidate();
	}

	public void addAmplitude(int amplitude) {

		amplitudes.add(amplitude);

		if (getWidth() > 0) {
			// Once the bar count times the line width reaches the view width, one bar's worth of
			// the oldest samples is dropped. With 20-pixel lines in a 400-pixel view, this happens
			// at 20 bars.
			if (data.size() * (LINE_WIDTH * 1.0f) >= getWidth()) {
				amplitudes.subList(0, DIVISION).clear();
			}
		}

		calculateData();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		float baseX = getWidth();

		for (int i = 0; i < data.size(); i++) {

			float lineHeight = data.get(i) / LINE_SCALE;
			// Each bar steps left by its own width plus a gap of a third of that width.
			float x0 = baseX - LINE_WIDTH;
			canvas.drawLine(x0, getHeight() / 2 - lineHeight / 2, x0,
					getHeight() / 2 + lineHeight / 2, linePaint);
			baseX = x0 - LINE_WIDTH / 3;
		}
	}

	private List<Integer> calculateData() {

		data.clear();

		// average each block of DIVISION amplitudes into one line
		for (int i = 0; i < amplitudes.size() - DIVISION; i += DIVISION) {
			int total = 0;
			for (int j = i; j < (DIVISION + i); j++) {
				total += amplitudes.get(j);
			}

			data.add(total / DIVISION);
		}
		return data;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller affect what is drawn.
	 */
	public List<Integer> getAmplitudes() {
		return amplitudes;
	}
}
