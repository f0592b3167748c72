/*
 * Restyles an AppCompat alert dialog on top of the parent fragment's styling, and saves a per-app
 * custom colour. applyStyle gives the window a rounded, side-inset background and recolours the
 * buttons and title. saveCustomColor writes to preferences only after checking that the app colour
 * panel registered for the current activity is still the one this dialog was opened for. onAttach
 * sets activeInstance to this fragment and clearActive resets it to null.
 */
package app.notch;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import androidx.appcompat.app.AlertDialog;

public final class AlertDialogStyler extends ColorPaletteFragment implements DialogLifecycle {
    @Override
    public final void applyStyle() {
        super.applyStyle();
        AlertDialog dialog = (AlertDialog) requireDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            // Sizes scale with screen density: at density 2.0 the radius is 56 px and the side
            // inset below is 32 px.
            gradientDrawable.setCornerRadius(28.0f * density);
            gradientDrawable.setColor(-1);
            int inset = (int) (16.0f * density);
            window.setBackgroundDrawable(new InsetDrawable(gradientDrawable, inset, 0, inset, 0));
        }
        // A dialog may lack any of its buttons (for example, no neutral button was set), so each
        // one is null-checked.
        TextView positiveButton = dialog.getButton(-1);
        if (positiveButton != null) {
            positiveButton.setTextColor(-11975098);
        }
        TextView neutralButton = dialog.getButton(-3);
        if (neutralButton != null) {
            neutralButton.setTextColor(-11975098);
        }
        TextView negativeButton = dialog.getButton(-2);
        if (negativeButton != null) {
            negativeButton.setTextColor(-10354450);
        }
        View titleView = dialog.findViewById(com.telrevia.cook.R.id.alertTitle);
        // Under the app's id the title may be missing or not a TextView; the lookup by name
        // returns 0 when the platform has no such id.
        if (!(titleView instanceof TextView)) {
            // Fall back to the framework's own title view
            int identifier = getResources().getIdentifier("alertTitle", "id", "android");
            titleView = identifier == 0 ? null : dialog.findViewById(identifier);
        }
        if (titleView instanceof TextView) {
            ((TextView) titleView).setTextColor(-13421773);
        }
    }

    @Override
    public final void saveCustomColor(int color) {
        // Without a package name in the arguments there is nothing to save, so the method returns
        // at once.
        String packageName = getArguments() == null ? null : getArguments().getString("cook_app_color_package");
        AppColorPanel appColorPanel = null;
        if (packageName == null) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        long ownerId = getArguments().getLong("cook_app_color_owner", -1L);
        // Panels are held weakly per activity, so the panel may already be gone; nothing is then
        // saved.
        WeakReference weakReference = (WeakReference) ActivityColorRegistry.panels.get(activity);
        if (weakReference != null) {
            appColorPanel = (AppColorPanel) weakReference.get();
        }
        // The owner id from the arguments must equal the panel's instanceId, which rejects a panel
        // created after this dialog opened.
        if (appColorPanel != null && ownerId == appColorPanel.instanceId && appColorPanel.isUsable()) {
            Iterator it = appColorPanel.appList.iterator();
            // The colour is stored only if some listed app's label equals the package name;
            // otherwise the loop ends and nothing is written.
            while (it.hasNext()) {
                if (packageName.equals(((AppIconInfo) it.next()).label)) {
                    // The key ends in the package name, and the value is eight hex digits
                    // including alpha, so 0xFF336699 becomes "#FF336699". Locale.ROOT keeps the
                    // digits ASCII.
                    CookLauncherUtils.getTimePreferences(activity).edit().putString("notch_custom_app_color_" + packageName, String.format(Locale.ROOT, "#%08X", Integer.valueOf(color))).apply();
                    appColorPanel.reload();
                    return;
                }
            }
        }
    }

    @Override
    public final void clearActive() {
        activeInstance = null;
    }

    @Override
    public final void onAttach(BaseActivity baseActivity) {
        super.onAttach(baseActivity);
        activeInstance = this;
    }
}
