package app.notch;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrevia.cook.R;

/**
 * The charging page's animation length section: how long the charging animation stays (level 1
 * to 10 seconds, stored by BillingPrefs) and whether it plays continuously, in which case the
 * length controls are dimmed. Its views are found by tag under the page root; without them the
 * section is not available and ignores every action.
 */
public final class ProgressController implements AutoCloseable {
    public Activity activity;
    public BillingPrefs billingPrefs;
    public SeekBar durationBar;
    public TextView durationText;
    public ImageView continuousSwitch;
    public View minusButton;
    public View plusButton;
    public final boolean available;
    public boolean continuous;
    public boolean disabled;

    public ProgressController(Activity activity, View root) {
        if (activity == null || root == null) {
            throw new IllegalArgumentException("Charging Activity and page root are required");
        }
        this.activity = activity;
        this.billingPrefs = new BillingPrefs(activity, 2);
        View bar = root.findViewWithTag("cook_charging_duration_seek");
        View text = root.findViewWithTag("cook_charging_duration_value");
        View toggle = root.findViewWithTag("cook_charging_continuous_switch");
        this.available = bar instanceof SeekBar && text instanceof TextView && toggle instanceof ImageView;
        if (!available) {
            return;
        }
        durationBar = (SeekBar) bar;
        durationText = (TextView) text;
        continuousSwitch = (ImageView) toggle;
        minusButton = root.findViewWithTag("cook_charging_duration_minus");
        plusButton = root.findViewWithTag("cook_charging_duration_plus");
        continuous = billingPrefs.isAnimationContinuous();
        // Progress 0..9 stands for 1..10 seconds.
        durationBar.setMax(9);
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !disabled && !continuous) {
                    billingPrefs.setAnimationDuration(progress + 1);
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        continuousSwitch.setOnClickListener(new ClickAction3(this, 2));
        if (minusButton != null) {
            minusButton.setOnClickListener(new ClickAction3(this, 0));
        }
        if (plusButton != null) {
            plusButton.setOnClickListener(new ClickAction3(this, 1));
        }
        refresh();
    }

    /** Steps the length by delta seconds, held within 1 to 10. */
    public final void adjust(int delta) {
        if (disabled || !available || continuous || billingPrefs == null) {
            return;
        }
        int level = Math.max(1, Math.min(10, billingPrefs.getAnimationDuration() + delta));
        billingPrefs.setAnimationDuration(level);
        refresh();
    }

    public final void refresh() {
        if (disabled || !available || billingPrefs == null) {
            return;
        }
        int level = billingPrefs.getAnimationDuration();
        durationBar.setProgress(level - 1);
        durationText.setText(level + " \u79d2");
        continuousSwitch.setImageResource(continuous ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        boolean enabled = !continuous;
        float alpha = enabled ? 1.0f : 0.45f;
        durationBar.setEnabled(enabled);
        durationBar.setAlpha(alpha);
        if (minusButton != null) {
            minusButton.setEnabled(enabled);
            minusButton.setAlpha(alpha);
        }
        if (plusButton != null) {
            plusButton.setEnabled(enabled);
            plusButton.setAlpha(alpha);
        }
    }

    @Override
    public final void close() {
        if (disabled) {
            return;
        }
        disabled = true;
        if (available) {
            durationBar.setOnSeekBarChangeListener(null);
            continuousSwitch.setOnClickListener(null);
            if (minusButton != null) {
                minusButton.setOnClickListener(null);
            }
            if (plusButton != null) {
                plusButton.setOnClickListener(null);
            }
        }
        billingPrefs = null;
        activity = null;
    }
}
