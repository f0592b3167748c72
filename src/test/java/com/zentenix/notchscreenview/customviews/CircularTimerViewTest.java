package com.zentenix.notchscreenview.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularTimerViewTest {

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void startDrawsTheRunningTimerAndStopReturnsToIdle() {
        CircularTimerView timer = new CircularTimerView(RuntimeEnvironment.getApplication());
        timer.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        timer.layout(0, 0, 120, 120);
        Bitmap idle = draw(timer);

        timer.setDuration(2);
        timer.startTimer();
        Bitmap running = draw(timer);
        assertFalse("a running timer is drawn differently", running.sameAs(idle));
        assertEquals("the centre dot is red", Color.RED, running.getPixel(60, 60));

        timer.stop();
        assertTrue("a stopped timer is idle again", draw(timer).sameAs(idle));
    }
}
