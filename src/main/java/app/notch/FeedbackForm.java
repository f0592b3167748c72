/*
 * Sets up a feedback form inside an existing layout. It retitles the sections, hides the rating
 * views, fills a text view with app and device details, and builds one tappable tag per module
 * name in a grid. selectedIndex starts at -1, meaning no module is chosen, and it drives both the
 * tag colours in updateModuleStyles and the submit button's opacity in refreshSubmitState. The
 * tags and the submit button get click dispatchers, and the steps field gets a text watcher. close
 * detaches the button listener and the watcher and drops every view reference, after which both
 * refresh methods return early.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FeedbackForm implements AutoCloseable{
    /**
     * Shared by all instances; with a single worker thread, jobs handed to it run one at a time in
     * submission order.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final String[] moduleNames;
    public GridLayout moduleGrid;
    public Activity activity;
    public EditText stepsInput;
    public EditText noteInput;
    public View submitButton;
    public int selectedIndex = -1;

    public static final AtomicBoolean initialized = new AtomicBoolean();
    public FeedbackForm(Activity activity, View root) {
        this.activity = activity;
        root.findViewById(R.id.tv_rate).setVisibility(View.GONE);
        root.findViewById(R.id.ll_rating).setVisibility(View.GONE);

        ViewGroup titleGroup = root.findViewById(R.id.tv_feed);
        View firstTitle = titleGroup.getChildAt(0);
        if (firstTitle instanceof TextView) {
            ((TextView) firstTitle).setText("提交问题反馈");
        }
        View secondTitle = titleGroup.getChildAt(1);
        if (secondTitle instanceof TextView) {
            ((TextView) secondTitle).setText("请选择出问题的模块，并写清复现步骤");
        }

        View contactInput = root.findViewById(R.id.cookFeedbackDeviceInfo);
        String appInfo = "未知";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // getLongVersionCode needs API 28 (P); older releases only have the int versionCode
            // field.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
            appInfo = pi.versionName + "（" + versionCode + "）";
        } catch (Exception ignored) {
        }
        String deviceInfo = "机型：" + Build.BRAND + " " + Build.MODEL + "\n"
                + "系统：Android " + Build.VERSION.RELEASE + " · " + Build.DISPLAY + "\n"
                + "超级岛Pro：" + appInfo;
        if (contactInput instanceof TextView) {
            ((TextView) contactInput).setText(deviceInfo);
        }

        moduleNames = activity.getResources().getStringArray(R.array.cook_feedback_modules);
        moduleGrid = root.findViewById(R.id.cookFeedbackModuleGrid);
        Context context = moduleGrid.getContext();
        // dp values are converted to pixels using the screen density; for example, at density 2.0
        // the 3 dp gap becomes 6 px.
        int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
        int verticalPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        int horizontalPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        for (int i = 0; i < moduleNames.length; i++) {
            TextView tag = new TextView(context);
            tag.setText(moduleNames[i]);
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tag.setMaxLines(2);
            tag.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // Each tag's listener is built with its own index i, the same index that
            // updateModuleStyles compares with selectedIndex.
            tag.setOnClickListener(new ClickDispatcher2(this, i, 5));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f)
            );
            // A width of 0 combined with column weight 1 makes the tags share the row width
            // equally instead of sizing to their text.
            params.width = 0;
            params.setMargins(gap, gap, gap, gap);
            moduleGrid.addView(tag, params);
        }
        // Paints the tags once now; with selectedIndex at -1, none is highlighted.
        updateModuleStyles();

        stepsInput = root.findViewById(R.id.cookFeedbackStepsInput);
        stepsInput.setMaxLines(10);
        // stepsWatcher is already set at this point, because field initializers run before the
        // constructor body even though the field is declared further down.
        stepsInput.addTextChangedListener(stepsWatcher);
        noteInput = root.findViewById(R.id.note_edt);
        noteInput.setMaxLines(12);
        submitButton = root.findViewById(R.id.submitFeedbackButton);
        submitButton.setOnClickListener(new ClickDispatcher5(this, 10));
        refreshSubmitState();
    }

    public final void updateModuleStyles(){
        if (activity == null || moduleGrid == null) {
            return;
        }
        boolean darkMode = ThemeManager.isDarkMode(activity);
        for (int i = 0; i < moduleGrid.getChildCount(); i++) {
            // The cast holds as long as the tags added in the constructor are the grid's only
            // children.
            TextView tag = (TextView) moduleGrid.getChildAt(i);
            boolean selected = i == selectedIndex;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, tag.getContext().getResources().getDisplayMetrics()));
            // A selected tag is solid blue with white text; the others get a faint white fill in
            // dark mode or a faint black fill in light mode.
            background.setColor(selected ? 0xFF3478F6 : (darkMode ? 0x14FFFFFF : 0x0D000000));
            tag.setBackground(background);
            tag.setTextColor(selected || darkMode ? 0xFFFFFFFF : 0xFF000000);
            tag.setSelected(selected);
        }
    }

    public final void refreshSubmitState() {
        if (submitButton == null) {
            return;
        }
        String note = stepsInput == null || stepsInput.getText() == null ? "" : stepsInput.getText().toString();
        // Example: with a module chosen, steps text of "  abc  " trims to 3 characters, so the
        // button stays at 0.4 alpha; at least 5 characters are needed. Only the opacity changes
        // here, not the click listener.
        boolean valid = selectedIndex >= 0 && note != null && note.trim().length() >= 5;
        submitButton.setAlpha(valid ? 1f : 0.4f);
    }

    public final TextWatcherAdapter stepsWatcher = new TextWatcherAdapter(this, 2);

    @Override
    public final void close() {
        if (submitButton != null) {
            submitButton.setOnClickListener(null);
        }
        if (stepsInput != null) {
            stepsInput.removeTextChangedListener(stepsWatcher);
        }
        // Clearing these references turns updateModuleStyles and refreshSubmitState into no-ops
        // from now on.
        activity = null;
        moduleGrid = null;
        stepsInput = null;
        noteInput = null;
        submitButton = null;
    }

}
