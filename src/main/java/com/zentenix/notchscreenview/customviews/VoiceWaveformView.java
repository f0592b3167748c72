/*
 * Draws a scrolling strip of rounded red bars from amplitude samples. addAmplitude scales each raw
 * sample down to a small fraction and appends it, and onDraw lays the newest samples out
 * right-aligned, dropping the oldest ones that no longer fit unless the view is paused. Samples
 * below threshold draw as a flat 2 px line instead of a bar.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

// Audio Waveform View
public final class VoiceWaveformView extends View {
    public boolean paused;
    public float barSpacing;
    public final float threshold;

    public final ArrayList<Float> amplitudes = new ArrayList<Float>();
    public final Paint paint = new Paint();

    public VoiceWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.paint.setColor(Color.parseColor("#FF3B30"));
        this.paint.setStrokeWidth(0f);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.barSpacing = 5f;
        this.threshold = 0.01f;
    }

    public final void addAmplitude(float amplitude) {
        float normalized;
        // Each band divides by a larger number, so loud input grows less: 1200 gives 0.12 and 4500
        // gives 0.1, while anything below 1 ends in the final branch as 0.
        if (!(1f > amplitude) && !(amplitude > 1500f)) {
            normalized = amplitude / 10000f;
        } else if (!(1500f > amplitude) && !(amplitude > 2999f)) {
            normalized = amplitude / 20000f;
        } else if (!(3000f > amplitude) && !(amplitude > 5999f)) {
            normalized = amplitude / 45000f;
        } else if (!(6000f > amplitude) && !(amplitude > 7999f)) {
            normalized = amplitude / 70000f;
        } else if (amplitude >= 8000f) {
            normalized = amplitude / 100000f;
        } else {
            normalized = 0f;
        }

        // The list only ever grows here. onDraw trims it back to the bars that fit.
        amplitudes.add(normalized);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centerY = height / 2f;
        if (!amplitudes.isEmpty()) {
            // Each bar takes 8 px plus barSpacing, so a 260 px wide view with spacing 5 fits 20
            // bars; visible is taken before trimming and never exceeds that count.
            int total = (int) (width / (barSpacing + 8f));
            int visible = Math.min(amplitudes.size(), total);
            // While paused the list is left untrimmed, so the loop below draws its first entries
            // rather than the newest.
            while (!paused && !amplitudes.isEmpty() && amplitudes.size() > total) {
                amplitudes.remove(0);
            }

            for (int i = 0; i < visible; i++) {
                // Bars are right-aligned, and the last drawn sample ends barSpacing px short of
                // the right edge.
                float barLeft = width - (barSpacing + 8f) * (visible - i);
                float barRight = barLeft + 8f;
                if (barRight < 0) continue;
                float ampVal = amplitudes.get(i);
                // Height scales by four times the view height, so 0.12 in a 50 px view gives a 24
                // px bar centred on centerY.
                float barH = ampVal > 0f ? (ampVal * height * 4f) : 1f;
                if (ampVal >= this.threshold) {
                    // draw voice bar
                    canvas.drawRoundRect(barLeft, centerY - barH / 2f, barRight, centerY + barH / 2f, 8f, 8f, this.paint);
                } else {
                    // draw silence line
                    canvas.drawRoundRect(barLeft, centerY - 1f, barRight, centerY + 1f, 8f, 8f, this.paint);
                }
            }
        }
    }

    public final void setBarSpacing(float spacing) {
        this.barSpacing = spacing;
        invalidate();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }
}
