package siripanel;

import android.view.View;

import app.notch.ActivityActionRunnable;

import cook.siri.CookSiriAiActivity;

/** Clicks of the Siri AI screen: 0 back, 1 the feature switch, 2 the summon-sound switch. */
public final class SiriAiClickListener implements View.OnClickListener {
    public final CookSiriAiActivity activity;
    public final int code;

    public SiriAiClickListener(CookSiriAiActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.toggleFeature();
                break;
            default:
                // Action 10 flips the stored summon-sound flag and sets up or releases the sound.
                new ActivityActionRunnable(activity, 10).run();
                activity.updateSummonSoundSwitch();
                break;
        }
    }
}
