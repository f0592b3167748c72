/*
 * One click listener whose behaviour is picked by kind, using four untyped slots whose meaning
 * depends on that kind. Kind 0 expands or collapses a section and rotates an arrow, kind 1 checks
 * a number typed into a dialog, and kind 11 runs an action only while a clock page is active.
 * Every other kind sends the typed reply through a notification action and then hides the
 * keyboard. Callers must pass objects of the types each kind casts to, or the click fails with a
 * ClassCastException.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevia.cook.R;

import java.util.Objects;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value other than 0, 1 and 11 takes the notification-reply
     * branch.
     */
    public final int kind;
    /**
     * What each slot holds depends on kind: for kind 0, primary is the content view, context the
     * RecyclerView, extra the arrow ImageView and holder the AnimatorAttachListener.
     */
    public final Object primary;
    public final Object context;
    public final Object extra;
    public final Object holder;

    public ClickDispatcher(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        primary = first;
        context = second;
        extra = third;
        holder = fourth;
    }

    /**
     * Kind 11: a click on a clock page view runs action, but only while the page is still active.
     */
    public ClickDispatcher(ClockPageController page, int kind, Runnable action) {
        // Stores page as primary and action as extra, the two slots kind 11 reads.
        this(page, null, action, null, kind);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AnimatorAttachListener animatorAttachListener = (AnimatorAttachListener) holder;
                animatorAttachListener.cancelAnimations();
                View content = (View) primary;
                // Any visibility other than VISIBLE counts as collapsed, so the click expands the
                // content.
                boolean expanding = content.getVisibility() != View.VISIBLE;
                // The arrow is set to its start angle before animating, so it turns from 0 to 180
                // degrees when expanding and from 180 back to 0 when collapsing, over 300 ms.
                float fromRotation = expanding ? 0.0f : 180.0f;
                float toRotation = expanding ? 180.0f : 0.0f;
                ImageView imageView = (ImageView) extra;
                imageView.animate().cancel();
                imageView.setRotation(fromRotation);
                imageView.animate().rotation(toRotation).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                RecyclerView recyclerView = (RecyclerView) context;
                if (expanding) {
                    BluetoothUtils.expandView(content, recyclerView, animatorAttachListener);
                    return;
                } else {
                    if (content.getVisibility() == View.VISIBLE) {
                        content.clearAnimation();
                        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                        // The current height and top margin are captured as the starting size for
                        // the update and end listeners, while the animated fraction falls from 1
                        // to 0 over 350 ms.
                        int height = content.getHeight();
                        int topMargin = layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).topMargin : 0;
                        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                        animator.setDuration(350L);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.addUpdateListener(new AnimatedHeightUpdater(content, height, topMargin));
                        animator.addListener(new CollapseEndListener(content, topMargin, recyclerView));
                        // The animator starts through animatorAttachListener, the same object
                        // whose cancelAnimations runs at the top of this branch.
                        animatorAttachListener.startAnimation(animator);
                        return;
                    }
                    return;
                }
            case 1:
                EditText editText = (EditText) primary;
                // Empty or non-numeric text leaves value at 0 after the NumberFormatException is
                // caught.
                int value = 0;
                try {
                    value = Integer.parseInt(editText.getText().toString().trim());
                } catch (NumberFormatException e) {
                }
                // Accepted values are 0 or 1000 through 30000 inclusive: 2500 goes to the listener
                // and the dialog closes, while 500 or 30001 shows a toast with the range and the
                // dialog stays open.
                if (value == 0 || (1000 <= value && value < 30001)) {
                    ((ChargingSettingsListener) extra).accept(value);
                    ((Dialog) holder).dismiss();
                    return;
                } else {
                    Toast.makeText((Activity) context, "请填 1000–30000 之间的数", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 11:
                // Whether the page is active is checked at click time, not when the listener was
                // made, so a page that has become inactive ignores the click.
                if (((ClockPageController) primary).isActive()) {
                    ((Runnable) extra).run();
                }
                return;
            default:
                AccessibilityService accessibilityService = (AccessibilityService) context;
                SingleNotifPresenter singleNotifPresenter = (SingleNotifPresenter) primary;
                NotchPresenter2 notchPresenter2 = (NotchPresenter2) singleNotifPresenter.controller;
                notchPresenter2.getClass();
                EditText replyField = (EditText) singleNotifPresenter.findViewById(R.id.etSingleNotifReply);
                String reply = SingleNotifPresenter.trimText(String.valueOf(replyField == null ? null : replyField.getText()));
                View clearButton = singleNotifPresenter.findViewById(R.id.layoutClearSingleNotif);
                NotificationSession notificationSession = notchPresenter2.host;
                // A reply is sent only when the clear button exists and the trimmed text is not
                // empty.
                if (clearButton != null && !reply.isEmpty()) {
                    Notification.Action action = (Notification.Action) extra;
                    boolean replied;
                    try {
                        RemoteInput[] remoteInputs = action.getRemoteInputs();
                        // With remote inputs, every input's result key gets the same reply text,
                        // the results go into a fresh intent sent through the action's
                        // PendingIntent, and the click counts as replied.
                        if (remoteInputs != null && remoteInputs.length != 0) {
                            Bundle bundle = new Bundle();
                            for (RemoteInput remoteInput : remoteInputs) {
                                bundle.putCharSequence(remoteInput.getResultKey(), reply);
                            }
                            Intent replyIntent = new Intent().addFlags(268435456);
                            RemoteInput.addResultsToIntent(remoteInputs, replyIntent, bundle);
                            PendingIntent pendingIntent = action.actionIntent;
                            if (pendingIntent != null) {
                                pendingIntent.send(notificationSession.currentService(), 0, replyIntent);
                            }
                            replied = true;
                        } else {
                            // With no remote inputs, the action is fired without a fill-in intent
                            // and the notification is cleared at once, so replied stays false and
                            // the clear below does not run a second time.
                            PendingIntent pendingIntent = action.actionIntent;
                            if (pendingIntent != null) {
                                pendingIntent.send(notificationSession.currentService(), 0, null);
                            }
                            clearButton.performClick();
                            replied = false;
                        }
                    } catch (Exception e) {
                        // Any failure, such as a cancelled PendingIntent, counts as not replied
                        // and skips the clear below.
                        replied = false;
                    }
                    if (replied) {
                        NotificationItem notificationItem = (NotificationItem) holder;
                        // Matching pending dismissals are cancelled only when the item has a
                        // notification; the clear button is then clicked once.
                        if (notificationItem.notification != null) {
                            notificationSession.pendingDismissals.cancelMatching(notificationItem);
                        }
                        clearButton.performClick();
                    }
                }
                // The keyboard is hidden whenever the text is non-empty, even when no reply was
                // sent because the clear button was missing; errors here are swallowed.
                if (!reply.isEmpty()) {
                    try {
                        notificationSession.reapplyWindowFlags();
                        if (replyField != null) {
                            replyField.clearFocus();
                        }
                        Object systemService = accessibilityService.getSystemService("input_method");
                        Objects.requireNonNull(systemService, "actual InputMethodManager");
                        InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                        // The window token comes from the big layout only while the session is
                        // bound; otherwise null is passed.
                        View rootView = notificationSession.isBound() ? notificationSession.views.bigLayout : null;
                        inputMethodManager.hideSoftInputFromWindow(rootView != null ? rootView.getWindowToken() : null, 0);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
        }
    }
}
