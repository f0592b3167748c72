package app.notch;

import android.view.View;

/** A Siri shape preset (superellipse 0, middle 0.5, orb 1): a tap sets that glass roundness. */
public final class ShapeClickListener implements View.OnClickListener {
    public final SiriAiSettingsPanel panel;
    public final float roundness;

    public ShapeClickListener(SiriAiSettingsPanel panel, float roundness) {
        this.panel = panel;
        this.roundness = roundness;
    }

    @Override
    public void onClick(View view) {
        panel.setRoundness(roundness);
    }
}
