/*
 * Closeable holder whose fields change meaning with mode. In mode 1 the activity constructor keeps
 * a list of NotchMarginSizer objects, the activity, its time preferences and NotchInfo for the
 * display, and close() closes and clears the sizers. Otherwise showUpdateDialog builds and shows
 * an update dialog from an AnimationSet, keeping the dialog, its two buttons and an
 * UpdateListener, which close() and dismissDialog later release.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;

/** Closeable helper whose role depends on {@link #mode}; mode 1 owns notch margin sizers, the others an update prompt dialog. */
public final class UpdatePromptDialog implements AutoCloseable {
    /**
     * Chooses the close() branch: 0, 1, or anything else.
     */
    public final int mode;
    /**
     * Reused per mode: in mode 1 activeDialog holds the time preferences, listener the activity,
     * laterButton the sizer list and downloadButton the NotchInfo; otherwise they hold the dialog,
     * the UpdateListener and the two button views.
     */
    public Object activeDialog;
    public Object listener;
    public Object laterButton;
    public Object downloadButton;

    public UpdatePromptDialog(int mode) {
        this.mode = mode;
    }

    /**
     * Always sets mode 1; the ConfigurationFoldable preference, default false, is passed to
     * NotchInfo.fromDisplay.
     */
    public UpdatePromptDialog(Activity activity, View containerView) {
        this.mode = 1;
        ArrayList<NotchMarginSizer> layoutSizers = new ArrayList<>();
        this.laterButton = layoutSizers;
        this.listener = activity;
        this.activeDialog = activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        SharedPreferences appPreferences = ((Activity) this.listener).getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE);
        Activity activityRef = (Activity) this.listener;
        this.downloadButton = NotchInfo.fromDisplay(activityRef, 
                (WindowManager) activityRef.getSystemService(Context.WINDOW_SERVICE), 
                appPreferences.getBoolean("ConfigurationFoldable", false));
        layoutSizers.add(new NotchMarginSizer(this, containerView));
    }

    /**
     * A missing view fails at once with IllegalStateException naming the id, instead of a null
     * surfacing later.
     */
    public static View findDialogView(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalStateException(StringFormatter.format(id, "Missing update dialog view: "));
        }
        return view;
    }

    /**
     * Non-text views fail with IllegalStateException rather than being skipped.
     */
    public static void setDialogText(Dialog dialog, int id, String text) {
        View view = findDialogView(dialog, id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else {
            throw new IllegalStateException(StringFormatter.format(id, "Update metadata view is not text: "));
        }
    }

    @Override
    public void close() {
        switch (this.mode) {
            // References and click listeners are cleared only while activeDialog is still that
            // dialog; listener is cleared in every case.
            case 0: {
                Dialog dialog = (Dialog) this.activeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    if (this.activeDialog == dialog) {
                        dialog.setOnDismissListener(null);
                        ((View) this.laterButton).setOnClickListener(null);
                        ((View) this.downloadButton).setOnClickListener(null);
                        this.laterButton = null;
                        this.downloadButton = null;
                        this.activeDialog = null;
                    }
                }
                this.listener = null;
                break;
            }
            case 1: {
                ArrayList<NotchMarginSizer> layoutSizers = (ArrayList<NotchMarginSizer>) this.laterButton;
                for (NotchMarginSizer sizer : layoutSizers) {
                    sizer.close();
                }
                layoutSizers.clear();
                this.downloadButton = null;
                this.listener = null;
                break;
            }
            default: {
                // The dismiss listener is removed before dismissing, so the dismiss handler is not
                // invoked, and state is then cleared through dismissDialog without notifying.
                Dialog dialog = (Dialog) this.activeDialog;
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    dismissDialog(dialog, false);
                }
                break;
            }
        }
    }

    public void dismissDialog(Dialog dialog, boolean notify) {
        // A dialog that is no longer active is ignored, so a stale dismissal cannot clear a newer
        // dialog's state.
        if (this.activeDialog != dialog) {
            return;
        }
        // The listener is captured before the fields are cleared so it can still be notified
        // afterwards.
        UpdateListener callback = (UpdateListener) this.listener;
        this.activeDialog = null;
        this.listener = null;
        if (this.laterButton != null) {
            ((View) this.laterButton).setOnClickListener(null);
        }
        if (this.downloadButton != null) {
            ((View) this.downloadButton).setOnClickListener(null);
        }
        dialog.setOnDismissListener(null);
        this.laterButton = null;
        this.downloadButton = null;
        if (notify && callback != null) {
            callback.onDismissed();
        }
    }

    public boolean showUpdateDialog(Activity activity, AnimationSet info, UpdateListener listener) {
        // Any previous dialog is closed first; a null, finishing or destroyed activity then
        // returns false with nothing shown.
        close();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cook_update);
        // A forced update (info.running true) makes the dialog non-cancelable and hides the later
        // button without a listener, leaving download as the only action.
        boolean forced = info.running;
        dialog.setCancelable(!forced);
        dialog.setCanceledOnTouchOutside(!forced);
        setDialogText(dialog, R.id.cookUpdateTitle, forced ? "需要更新" : "发现新版本");
        // The version shows "V" plus info.items; the next three fields fall back to fixed text
        // when their string is empty.
        setDialogText(dialog, R.id.cookUpdateVersion, "最新版本  V" + (String) info.items);
        setDialogText(dialog, R.id.cookUpdateDate,
                ((String) info.interpolator).isEmpty() ? "发布日期  以服务器发布为准" : "发布日期  " + (String) info.interpolator);
        setDialogText(dialog, R.id.cookUpdateSummary,
                ((String) info.gate).isEmpty() ? "本次版本更新" : (String) info.gate);
        setDialogText(dialog, R.id.cookUpdateNotes,
                ((String) info.updateListener).isEmpty() ? "更新内容以服务器发布为准" : (String) info.updateListener);
        laterButton = findDialogView(dialog, R.id.cookUpdateLater);
        ((View) laterButton).setVisibility(forced ? View.GONE : View.VISIBLE);
        if (!forced) {
            ((View) laterButton).setOnClickListener(
                    new DialogClickListener2(this, dialog, info, 0));
        }
        downloadButton = findDialogView(dialog, R.id.cookUpdateDownload);
        ((View) downloadButton).setOnClickListener(
                new DialogClickListener2(this, dialog, info, 1));
        // Dialog and listener are stored before show(), so a dismissal from then on finds them
        // set.
        activeDialog = dialog;
        this.listener = listener;
        dialog.setOnDismissListener(new DismissHandler(this, 6, dialog));
        dialog.show();
        // Styling is applied after show(), and a null window just skips it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.82F);
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return true;
    }
}
