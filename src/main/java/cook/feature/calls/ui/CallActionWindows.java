/*
 * Manages three short-lived windows for call actions on one Activity page: an options popup, a
 * WhatsApp choice bottom sheet, and a SIM selection dialog. The constructor checks its arguments,
 * then ties the instance to the Activity lifecycle and to the page root's attach state, and close
 * undoes both. Every show method first calls dismissAll, so opening one window closes whichever
 * was showing. Layouts, ids, colours and styles are looked up by resource name, and a missing one
 * throws IllegalStateException. Work must run on the main thread.
 */
package cook.feature.calls.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.notch.ActionRef;
import app.notch.ClickDispatcher3;
import app.notch.DialogDismissListener2;
import app.notch.DismissListener2;
import app.notch.IndexListener;
import app.notch.NoOpClickListener;
import app.notch.PlatformAdapter;
import app.notch.PopupDismissListener;
import app.notch.QuickContactRunnable;
import app.notch.SimAdapter;
import app.notch.ViewAttachListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Implements AutoCloseable so that callers and the lifecycle observer share one idempotent
 * teardown through the closed flag.
 */
public final class CallActionWindows implements AutoCloseable {
    public static final PlatformAdapter cache = new PlatformAdapter(20);

    /**
     * The constructor registers this same instance on the page root and close removes it; removal
     * only matches that exact object.
     */
    public final ViewAttachListener attachListener =
            new ViewAttachListener(this, 4);
    /**
     * Added in the constructor and removed in close, and close also returns early once closed, so
     * a repeated destroy callback does nothing.
     */
    public final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(LifecycleOwner source) {
            // The windows never outlive their Activity.
            close();
        }
    };
    public Activity activity;
    public IndexListener callback;
    public LifecycleOwner owner;
    public View pageRoot;
    /**
     * Set only by close and never reset; after that isActive is false and requireActive throws.
     */
    public boolean closed;
    /**
     * Window fields are filled only once a window is built, and dismissAll nulls each one before
     * dismissing it.
     */
    public PopupWindow optionsPopup;
    public BottomSheetDialog whatsAppSheet;
    public View whatsAppView;
    public Dialog simDialog;
    public RecyclerView simList;
    public SimAdapter simAdapter;
    public QuickContactRunnable simListener;
    /**
     * Cleared by dismissAll and whenever a SIM dialog opens; nothing in this class sets it to
     * true.
     */
    public boolean selectionPending;

    /**
     * Every check runs before any registration, so a rejected construction leaves no observer or
     * listener behind; callback may be null, but isActive then returns false.
     */
    public CallActionWindows(Activity activity, View pageRoot, IndexListener callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity owner is required");
        }
        if (pageRoot == null) {
            throw new IllegalArgumentException("Page root is required");
        }
        if (!(activity instanceof LifecycleOwner)) {
            throw new IllegalArgumentException(
                    "Activity owner must expose an AndroidX lifecycle");
        }
        this.activity = activity;
        this.pageRoot = pageRoot;
        this.callback = callback;
        // The cast cannot fail because the instanceof check above already passed.
        owner = (LifecycleOwner) activity;
        owner.getLifecycle().addObserver(lifecycleObserver);
        this.pageRoot.addOnAttachStateChangeListener(attachListener);
    }

    /**
     * Non-throwing test that, unlike requireActive, also needs a non-null callback but checks
     * neither the thread nor the lifecycle state; after close it is false because closed is true
     * and callback is null.
     */
    public final boolean isActive() {
        return !closed && callback != null && activity != null
                && pageRoot != null && pageRoot.isAttachedToWindow()
                && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void requireActive() {
        // The thread check comes first, so a call from a background thread fails with the thread
        // message even when the instance is also closed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Call windows must be used on the main thread");
        }
        if (closed || activity == null || pageRoot == null) {
            throw new IllegalStateException("Call window owner is closed");
        }
        if (!pageRoot.isAttachedToWindow() || activity.isFinishing()
                || activity.isDestroyed()) {
            throw new IllegalStateException("Call window page is no longer active");
        }
        // Adds the lifecycle owner's own state on top of Activity.isDestroyed.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalStateException("Call window Activity is destroyed");
        }
    }

    /**
     * Each window is moved to a local and its field nulled before any teardown, and its dismiss
     * listener is removed before dismiss, so the listener a show method installed does not run for
     * this teardown. Safe to call when nothing is open.
     */
    public final void dismissAll() {
        PopupWindow popup = optionsPopup;
        optionsPopup = null;
        if (popup != null) {
            popup.setOnDismissListener(null);
            View content = popup.getContentView();
            if (content != null) clearClickListeners(content);
            popup.dismiss();
        }

        BottomSheetDialog whatsApp = whatsAppSheet;
        whatsAppSheet = null;
        View whatsAppContent = whatsAppView;
        whatsAppView = null;
        if (whatsApp != null) {
            whatsApp.setOnDismissListener(null);
            if (whatsAppContent != null) {
                // These ids match the buttons wired in showWhatsAppChoice; any id missing from the
                // resources is skipped.
                String[] ids = {
                        "btnWhatsApp",
                        "btnWhatsAppBusiness",
                        "btnClose"
                };
                for (String id : ids) {
                    View view = findViewByName(whatsAppContent, id);
                    if (view != null) view.setOnClickListener(null);
                }
            }
            whatsApp.dismiss();
        }

        Dialog sim = simDialog;
        RecyclerView list = simList;
        SimAdapter adapter = simAdapter;
        simDialog = null;
        simList = null;
        simAdapter = null;
        // simListener is cleared here, which is why showSimDialog stores its listener only after
        // calling dismissAll.
        simListener = null;
        selectionPending = false;
        if (sim != null) {
            sim.setOnDismissListener(null);
            sim.dismiss();
        }
        // Runs even when no dialog was open; releaseSimList accepts null list and adapter.
        releaseSimList(list, adapter);
    }

    @Override
    public final void close() {
        // The early return comes before the thread check, so a repeat close from any thread is a
        // no-op.
        if (closed) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Call windows must be used on the main thread");
        }
        // Set before listeners are removed and windows dismissed, so isActive already reports
        // false during the teardown.
        closed = true;
        if (pageRoot != null) pageRoot.removeOnAttachStateChangeListener(attachListener);
        if (owner != null) owner.getLifecycle().removeObserver(lifecycleObserver);
        dismissAll();
        // The Activity, owner and views are dropped only after dismissAll, which no longer needs
        // them.
        callback = null;
        owner = null;
        pageRoot = null;
        activity = null;
    }

    // Detaches the adapter from the list and drops its rows and references.
    public final void releaseSimList(RecyclerView list, SimAdapter adapter) {
        // The list is detached only if it still holds this adapter, so a newer adapter on the same
        // list is left alone.
        if (list != null && list.getAdapter() == adapter) list.setAdapter(null);
        if (adapter != null) {
            adapter.listener = null;
            adapter.subscriptions.clear();
            adapter.activity = null;
            // Notifying after the clear leaves any list still bound to this adapter with zero
            // rows.
            adapter.notifyDataSetChanged();
        }
        // Fields are cleared only when they still point at these objects, so releasing an older
        // list and adapter keeps a newer dialog's references.
        if (simList == list) simList = null;
        if (simAdapter == adapter) simAdapter = null;
    }

    public final void showOptionsPopup(View anchor) {
        requireActive();
        // The host is captured after requireActive has confirmed activity is non-null.
        Activity host = activity;
        dismissAll();
        LayoutInflater inflater = LayoutInflater.from(host);
        View popupView = inflater.inflate(
                getRequiredResourceId(host, "layout", "dialog_contact_options"), null);

        TextView dialogTitle = (TextView) requireView(popupView, "tvDialogTitle", TextView.class);
        dialogTitle.setText("");

        boolean isNight = isNightMode(host);
        View container = requireView(popupView, "linHistoryDeleteDialog", View.class);
        int bgColor = getColor2(host, isNight ? "card_bg_dark3" : "light_box");
        // A tint only applies to an existing background drawable, so a layout without one fails
        // here instead of showing untinted.
        if (container.getBackground() == null) {
            throw new IllegalStateException(
                    "Call-window rounded background is missing");
        }
        container.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(bgColor));

        ((TextView) requireView(popupView, "tvDialogTitle", TextView.class))
                .setTextColor(getColor2(host, isNight ? "white" : "black"));
        ((TextView) requireView(
                popupView, "txtCopyNumberDialog", TextView.class))
                .setTextColor(getColor2(host, isNight ? "white_75" : "black_75"));
        ((TextView) requireView(
                popupView, "txtDeleteText", TextView.class))
                .setTextColor(getColor2(host, isNight ? "white_75" : "black_75"));

        int iconColor = getColor2(host, isNight ? "white" : "black");
        ((ImageView) requireView(popupView, "ivCopyNumber", ImageView.class))
                .setColorFilter(iconColor);
        ((ImageView) requireView(
                popupView, "imgDeleteDialogHist", ImageView.class))
                .setColorFilter(iconColor);

        // The fourth argument makes the popup focusable; with a transparent background and
        // setOutsideTouchable, a tap outside closes it.
        PopupWindow popup = new PopupWindow(popupView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setElevation(16f);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        // Stored before show so a later dismissAll or close can find and tear it down.
        optionsPopup = popup;

        // Both option rows must exist in the layout.
        requireView(popupView, "llCopyNumber", LinearLayout.class);
        requireView(popupView, "llDeleteContact", LinearLayout.class);

        // The listener receives both the popup and its view so it can refer to the exact window it
        // was attached to.
        popup.setOnDismissListener(new PopupDismissListener(this, popup, popupView));

        // UNSPECIFIED specs give the content's natural size before it is shown, because the x
        // offset needs its width.
        popupView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Right-aligns the popup with the anchor, inset by the dimension. For example, an anchor
        // 300 px wide, a popup 200 px wide and a 40 px dimension give 300 - 200 - 40 = 60.
        int xOffset = anchor.getWidth() - popupView.getMeasuredWidth()
                - host.getResources().getDimensionPixelSize(
                        getRequiredResourceId(host, "dimen", "_30sdp"));
        // showAsDropDown places the popup below the anchor by default, so subtracting the anchor's
        // height moves its top up to the anchor's top.
        int yOffset = -anchor.getHeight();

        popup.showAsDropDown(anchor, xOffset, yOffset, Gravity.START);
    }

    /**
     * Validates the call before any window changes: a blank or whitespace-only number or an empty
     * list throws IllegalArgumentException, and a null list throws NullPointerException at
     * isEmpty.
     */
    public final void selectSim(List<SubscriptionInfo> simList, String preselectedNumber,
            QuickContactRunnable listener) {
        requireActive();
        if (preselectedNumber == null || preselectedNumber.trim().isEmpty()) {
            throw new IllegalArgumentException(
                    "A real call number is required for SIM selection");
        }
        if (simList.isEmpty()) {
            throw new IllegalArgumentException(
                    "At least one real SubscriptionInfo is required");
        }
        // The copy lets a null row be rejected before anything is dismissed, and the dialog gets
        // its own ArrayList.
        ArrayList<SubscriptionInfo> subscriptions =
                new ArrayList<>(simList.size());
        for (SubscriptionInfo subscription : simList) {
            if (subscription == null) {
                throw new IllegalArgumentException(
                        "Subscription rows cannot contain null");
            }
            subscriptions.add(subscription);
        }
        // SIM selection from here always uses the non-voice mode.
        showSimDialog(subscriptions, false, listener);
    }

    /**
     * When forVoice is false the adapter receives an ActionRef bound to this instance; when true
     * it receives null, and the dialog is also marked cancelable by back press and outside touch.
     */
    public final void showSimDialog(ArrayList<SubscriptionInfo> simList, boolean forVoice,
                               QuickContactRunnable listener) {
        Activity context = activity;
        dismissAll();
        // The listener is stored only after dismissAll, which would otherwise clear it.
        simListener = listener;
        selectionPending = false;

        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                getRequiredResourceId(context, "layout", "dialog_sim_selection"), null);

        dialog.setContentView(view);

        boolean isNight = isNightMode(context);

        View bgView = requireView(view, "lSimDialogBg", View.class);
        int bgColor = getColor2(context, isNight ? "card_bg_dark" : "light_box");
        if (bgView.getBackground() == null) {
            throw new IllegalStateException(
                    "Call-window rounded background is missing");
        }
        bgView.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(bgColor));

        ((TextView) requireView(
                view, "dialog_title", TextView.class))
                .setTextColor(getColor2(context, isNight ? "white" : "black"));

        RecyclerView rv = (RecyclerView) requireView(view, "sim_list", RecyclerView.class);
        rv.setLayoutManager(new LinearLayoutManager(context));

        boolean isDarkMode = isNightMode(context);
        SimAdapter adapter = new SimAdapter(context, simList, isDarkMode,
                forVoice ? null : new ActionRef(this, 4));
        rv.setAdapter(adapter);
        // The dialog, list and adapter are stored together so dismissAll can release all three.
        simDialog = dialog;
        this.simList = rv;
        simAdapter = adapter;

        // The listener captures this dialog's own list and adapter, matching the conditional
        // clearing in releaseSimList.
        dialog.setOnDismissListener(new DialogDismissListener2(this, dialog, rv, adapter));

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the tinted rounded layout show, and the width
            // is stretched to the screen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (forVoice) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.show();
    }

    public final void showWhatsAppChoice() {
        // requireActive runs before dismissAll, so a call on an inactive instance leaves any open
        // window untouched.
        requireActive();
        Activity host = activity;
        dismissAll();
        BottomSheetDialog dialog = new BottomSheetDialog(host,
                getRequiredResourceId(host, "style", "TransparentBottomSheetDialog"));
        LayoutInflater inflater = LayoutInflater.from(host);

        View view = inflater.inflate(
                getRequiredResourceId(host, "layout", "dialog_whatsapp_choice"), null);
        dialog.setContentView(view);

        boolean isNight = isNightMode(host);

        CardView cardBack = (CardView) requireView(
                view, "cardBackDialog", CardView.class);
        int cardBg = getColor2(host, isNight ? "card_bg_dark" : "card_bg_light");
        cardBack.setCardBackgroundColor(cardBg);

        int textPrimary = getColor2(host, isNight ? "white" : "black");
        int textSecondary = getColor2(host, isNight ? "white_50" : "black_50");

        ((TextView) requireView(
                view, "dialogTitleText", TextView.class))
                .setTextColor(textPrimary);
        ((TextView) requireView(
                view, "txt4Wa", TextView.class))
                .setTextColor(textPrimary);
        ((TextView) requireView(
                view, "txt4WaBus", TextView.class))
                .setTextColor(textPrimary);
        ((TextView) requireView(
                view, "dialogSubText", TextView.class))
                .setTextColor(textSecondary);
        ((TextView) requireView(
                view, "txtCancelDialog", TextView.class))
                .setTextColor(textSecondary);

        View separator = requireView(
                view, "viewSeparatorDialog", View.class);
        int sepColor = getColor2(host, isNight ? "white_10" : "black_10");
        separator.setBackgroundColor(sepColor);

        // The view is stored with the sheet so dismissAll can clear the button listeners by the
        // same ids.
        whatsAppSheet = dialog;
        whatsAppView = view;

        View btnWhatsApp = requireView(view, "btnWhatsApp", View.class);
        View btnWhatsAppBusiness = requireView(view, "btnWhatsAppBusiness", View.class);
        // btnClose must be a RelativeLayout; any other view type fails in requireView.
        View btnClose = requireView(view, "btnClose", RelativeLayout.class);

        btnWhatsApp.setOnClickListener(new NoOpClickListener());
        btnWhatsAppBusiness.setOnClickListener(new NoOpClickListener());
        btnClose.setOnClickListener(new ClickDispatcher3(this, 6, dialog));

        dialog.setOnDismissListener(new DismissListener2(this, dialog, view, 0));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Clears the two option rows of the options popup; any id missing from the resources or the
     * view is skipped.
     */
    public static void clearClickListeners(View view) {
        View callBackButton = findViewByName(view, "llCopyNumber");
        View deleteButton = findViewByName(view, "llDeleteContact");
        if (callBackButton != null) callBackButton.setOnClickListener(null);
        if (deleteButton != null) deleteButton.setOnClickListener(null);
    }

    // Looks up a view by its resource entry name; null when the id does not exist.
    public static View findViewByName(View root, String name) {
        int id = root.getResources().getIdentifier(
                name, "id", root.getContext().getPackageName());
        if (id == 0) return null;
        return root.findViewById(id);
    }

    /**
     * A zero id from getIdentifier means the name does not exist, reported with its type and name,
     * for example "Missing required call-window layout: dialog_sim_selection".
     */
    public static int getRequiredResourceId(Context context,
            String type, String name) {
        int id = context.getResources().getIdentifier(
                name, type, context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("Missing required call-window "
                    + type + ": " + name);
        }
        return id;
    }

    /**
     * isInstance is false for null, so a view absent from the tree and a view of the wrong class
     * both produce the same exception.
     */
    public static View requireView(View root, String name, Class<? extends View> type) {
        int id = getRequiredResourceId(root.getContext(), "id", name);
        View view = root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(
                    "Missing required call-window view: " + name);
        }
        return type.cast(view);
    }

    public static int getColor2(Context ctx, String name) {
        // The single-argument getColor resolves the colour without applying any theme.
        return ctx.getResources().getColor(getRequiredResourceId(ctx, "color", name));
    }

    /**
     * Only UI_MODE_NIGHT_YES counts as night; an undefined night mode is treated as day.
     */
    public static boolean isNightMode(Activity host) {
        return (host.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
