package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The voice visualizer's bars: their width follows the view's, and a resize starts them afresh. */
@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {

    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 200);
    }

    @Test
    public void barsTakeTheWidthAndAResizeStartsThemAfresh() throws Exception {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        layout(view, 400);
        Field paint = VisualizerView.class.getDeclaredField("linePaint");
        paint.setAccessible(true);
        assertEquals(20f, ((Paint) paint.get(view)).getStrokeWidth(), 0f);

        // Samples until the bars fill the width (20 bars of 90), then a smaller view and one more sample.
        for (int i = 0; i < 1801; i++) {
            view.addAmplitude(1000);
        }
        layout(view, 200);
        view.addAmplitude(1000);
        assertEquals(1, view.getAmplitudes().size());
    }
}
