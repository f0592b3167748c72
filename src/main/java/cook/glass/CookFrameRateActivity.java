/*
 * Screen for choosing a frame-rate setting, where each row is found by its view tag and matched by
 * index to a value in VALUES, with 0 on the auto row. Taps go through
 * CookFrameRatePolicy.setSelected. updateUi redraws from inspect and getSelected, disabling and
 * dimming rows the policy won't allow and ticking the selected one.
 */
package cook.glass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public final class CookFrameRateActivity extends Activity {
    /**
     * VALUES and ROW_TAGS are parallel: index i of one must match index i of the other, and each
     * loop indexes one array by the other's length.
     */
    private static final int[] VALUES = {0, 60, 90, 120, 144, 165, 185};
    private static final String[] ROW_TAGS = {
            "cook_fps_auto", "cook_fps_60", "cook_fps_90", "cook_fps_120",
            "cook_fps_144", "cook_fps_165", "cook_fps_185"
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name; if the package has none, the activity closes at once.
        int layout = getResources().getIdentifier("activity_cook_frame_rate_settings", "layout", getPackageName());
        if (layout == 0) {
            finish();
            return;
        }
        setContentView(layout);
        View back = getWindow().getDecorView().findViewWithTag("cook_fps_back");
        if (back != null) back.setOnClickListener(v -> finish());
        for (int i = 0; i < ROW_TAGS.length; i++) {
            // Copied into a local so each lambda captures its own value; the loop index isn't
            // effectively final and can't be captured.
            int value = VALUES[i];
            View row = getWindow().getDecorView().findViewWithTag(ROW_TAGS[i]);
            if (row != null) row.setOnClickListener(v -> select(value));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the rows are redrawn after the policy is
        // invalidated.
        CookFrameRatePolicy.invalidate();
        updateUi();
    }

    private void select(int value) {
        // On false, only a toast is shown and the UI isn't redrawn.
        if (!CookFrameRatePolicy.setSelected(this, value)) {
            Toast.makeText(this, "该帧率超出当前设备的安全上限", Toast.LENGTH_SHORT).show();
            return;
        }
        updateUi();
    }

    private void updateUi() {
        CookFrameRatePolicy.Info info = CookFrameRatePolicy.inspect(this);
        TextView summary = textByTag("cook_fps_summary");
        if (summary != null) summary.setText(info.summary());
        TextView runtime = textByTag("cook_fps_runtime_hint");
        if (runtime != null) {
            // The first hint is chosen when power saving is on or the thermal status is 2 or
            // higher; otherwise the second one is shown.
            runtime.setText(info.powerSave || info.thermalStatus >= 2
                    ? "省电或温控生效时会临时降档，恢复后自动回到已选档位。"
                    : "高配设备可主动降低帧率省电；超出设备安全上限的档位已锁定。");
        }
        int selected = CookFrameRatePolicy.getSelected(this);
        int tickId = getResources().getIdentifier("tick_blue", "drawable", getPackageName());
        int circleId = getResources().getIdentifier("untick_blue", "drawable", getPackageName());
        for (int i = 0; i < VALUES.length; i++) {
            View row = getWindow().getDecorView().findViewWithTag(ROW_TAGS[i]);
            if (row == null) continue;
            boolean allowed = info.canSelect(VALUES[i]);
            row.setEnabled(allowed);
            // Disallowed rows stay in place but are drawn at 36% opacity and can't be tapped.
            row.setAlpha(allowed ? 1f : .36f);
            View image = getWindow().getDecorView().findViewWithTag(ROW_TAGS[i] + "_mark");
            if (image instanceof ImageView) {
                ((ImageView) image).setImageResource(VALUES[i] == selected ? tickId : circleId);
            }
        }
        TextView auto = textByTag("cook_fps_auto_detail");
        if (auto != null) auto.setText("自动模式当前将使用 " + info.effectiveFps + " 帧");
    }

    private TextView textByTag(String tag) {
        View view = getWindow().getDecorView().findViewWithTag(tag);
        return view instanceof TextView ? (TextView) view : null;
    }
}
