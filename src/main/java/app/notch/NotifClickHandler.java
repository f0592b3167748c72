/*
 * One click listener shared by several controls of the single-notification card, with action
 * choosing the behaviour. Action 0 toggles the card between its two text and picture layouts and
 * resizes the root layout. Action 1 cancels the popup timeout and starts a task group. Action 2
 * closes the reply field and restores the action buttons. Any other value handles a dismiss click
 * with a 600 ms debounce. Every branch does nothing unless owner.isActive() is true, and all state
 * it changes lives in the SingleNotifController and its NotificationController host.
 */
package app.notch;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class NotifClickHandler implements View.OnClickListener {
    /**
     * 0, 1 and 2 select their own branches in onClick, and every other value takes the default
     * branch.
     */
    public final int action;
    public final SingleNotifController owner;
    public final Context context;

    public NotifClickHandler(SingleNotifController owner, Context context, int action) {
        this.action = action;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                SingleNotifController controller0 = this.owner;
                if (controller0.isActive()) {
                    NotificationController notifController0 = controller0.controller;
                    NotificationItem item = notifController0.host.notifState.currentItem;
                    // Without a current item the click has no effect at all, not even a vibration.
                    if (item != null) {
                        DataSourceHolder cache = controller0.notifCache;
                        cache.toggledByUser = true;
                        NotchPresenter2 presenter = controller0.presenter;
                        presenter.host.timeFormatter.vibrateTouch(this.context);
                        // isEnabled is read both before and after measureText. The branch below is
                        // chosen by the value read after it.
                        boolean collapsedMode = !presenter.isEnabled();
                        TextView textView = (TextView) controller0.findView(R.id.txtSingleNotifText, TextView.class);
                        TextView titleView = (TextView) controller0.findView(R.id.txtSingleNotifTitle, TextView.class);
                        Bitmap bitmap2 = item.largeIcon;
                        TextMeasure spec = controller0.binder.measureText(this.context, collapsedMode, textView, titleView, bitmap2 != null);
                        boolean newExpandState = presenter.isEnabled();
                        // collapsed is stored as the inverse of the value read after measurement.
                        notifController0.host.notifState.collapsed = !newExpandState;
                        // When enabled, the text is capped at 6 lines, the big picture layout is
                        // set to 8 (View.GONE), and the arrow shows the up icon. The card is bound
                        // with 8 or 0 for the large icon depending on whether it exists.
                        if (newExpandState) {
                            controller0.checkPresenter();
                            TextView textView0 = (TextView) controller0.findView(R.id.txtSingleNotifText, TextView.class);
                            if (textView0 != null) {
                                textView0.setMaxLines(6);
                            }
                            cache.maxLines = 6;
                            controller0.bindNotifCard(item, bitmap2 == null ? 8 : 0);
                            controller0.setViewVisibility(R.id.layoutSingleNotifBigPicture, 8);
                            cache.bigPictureVisibility = 8;
                            ImageView arrow1 = (ImageView) controller0.findView(R.id.imgSingleNotifArrow, ImageView.class);
                            if (arrow1 != null) {
                                arrow1.setImageResource(R.drawable.ic_uparrow);
                            }
                            controller0.scheduleExpandedPopupDismiss(true);
                        } else {
                            // When not enabled, the text cap depends on the large icon. Example:
                            // with no bitmap, maxLines is 12 and the big picture stays 8 (GONE).
                            // With a bitmap, maxLines is 6, the picture is 0 (VISIBLE), and it is
                            // filled with that bitmap.
                            controller0.dismissal.singleExpanded = true;
                            controller0.checkPresenter();
                            int smallMaxLines = bitmap2 == null ? 12 : 6;
                            TextView textView0 = (TextView) controller0.findView(R.id.txtSingleNotifText, TextView.class);
                            if (textView0 != null) {
                                textView0.setMaxLines(smallMaxLines);
                            }
                            cache.maxLines = smallMaxLines;
                            int bigVis = bitmap2 == null ? 8 : 0;
                            controller0.bindNotifCard(item, bigVis);
                            controller0.setViewVisibility(R.id.layoutSingleNotifBigPicture, bigVis);
                            cache.bigPictureVisibility = bigVis;
                            if (bitmap2 != null) {
                                ImageView bigImg = (ImageView) controller0.findView(R.id.imgSingleNotifBigPicture, ImageView.class);
                                if (bigImg != null) {
                                    bigImg.setImageBitmap(bitmap2);
                                }
                            }
                            ImageView arrow2 = (ImageView) controller0.findView(R.id.imgSingleNotifArrow, ImageView.class);
                            if (arrow2 != null) {
                                arrow2.setImageResource(R.drawable.ic_downarrow);
                            }
                            controller0.scheduleExpandedPopupDismiss(false);
                        }
                        ImageView arrowAnim = (ImageView) controller0.findView(R.id.imgSingleNotifArrow, ImageView.class);
                        if (arrowAnim != null) {
                            // Rotates the arrow 180 degrees about its own centre over 300 ms.
                            // fillAfter keeps it rotated once the animation ends. This runs after
                            // either branch has set the arrow image.
                            Animation anim = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
                            anim.setDuration(300L);
                            anim.setFillAfter(true);
                            arrowAnim.startAnimation(anim);
                        }
                        RelativeLayout outer3 = controller0.viewHost.rootLayout;
                        // heightOrDefault gets the pixel size of spec.dimenRes as its fallback.
                        // When the root has no layout params, only requestLayout runs.
                        int targetHeight = ViewUtils.heightOrDefault(outer3, this.context.getResources().getDimensionPixelSize(spec.dimenRes));
                        if (outer3 != null) {
                            ViewGroup.LayoutParams lp = outer3.getLayoutParams();
                            if (lp != null) {
                                lp.height = targetHeight;
                            }
                            outer3.requestLayout();
                        }
                    }
                }
                return;
            }

            case 1: {
                SingleNotifController controller1 = this.owner;
                if (controller1.isActive()) {
                    NotificationController notifController1 = controller1.controller;
                    long now = System.currentTimeMillis();
                    // Wall-clock time of this interaction, stored on the shared notification
                    // state.
                    notifController1.host.notifState.lastInteractionTime = now;
                    NotificationSession session = notifController1.host;
                    NotificationPresenter notifCoordinator = session.notifCoordinator;
                    // The coordinator's timeout is read on the main thread, checked by
                    // checkMainThread, so that it can be compared just below.
                    ShowSuccessTask existingTimeout;
                    if (notifCoordinator == null) {
                        existingTimeout = null;
                    } else {
                        NotificationPresenter.checkMainThread();
                        existingTimeout = notifCoordinator.popupTimeout;
                    }
                    NotificationPresenter notifCoordinator2 = session.notifCoordinator;
                    if (notifCoordinator2 != null) {
                        NotificationPresenter.checkMainThread();

                        // The callback is removed and the field cleared only if the coordinator
                        // still holds the same timeout instance that was read above.
                        if (existingTimeout != null && notifCoordinator2.popupTimeout == existingTimeout) {
                            Handler handler = notifCoordinator2.popupHandler;
                            if (handler != null) {
                                handler.removeCallbacks(notifCoordinator2.popupTimeout);
                            }
                            notifCoordinator2.popupTimeout = null;
                        }
                    }
                    controller1.checkPresenter();
                    NotificationPlatform platform = controller1.presenter.host.timeFormatter;
                    Context context = this.context;
                    platform.vibrateTouch(context);
                    NotificationDismissController.collapseSingleNotif(controller1.settings, false);

                    // The group is added to pendingTasks before anything is scheduled. Code 25
                    // with step 1 runs on completion, and the returned Cancelable is attached only
                    // while the group is still active.
                    TaskGroup taskGroup = new TaskGroup(controller1);
                    controller1.pendingTasks.add(taskGroup);
                    StepRunnable onComplete =
                            new StepRunnable(controller1, taskGroup, 1);

                    try {
                        TaskCompletionCallback callback =
                                new TaskCompletionCallback(taskGroup, 25, onComplete);
                        Cancelable loader =
                                controller1.presenter.host.schedule(callback);
                        if (taskGroup.isActive()) {
                            taskGroup.children.add(loader);
                        }
                    } catch (Exception exception) {
                        // A failure while creating or scheduling the callback fails the group
                        // instead of escaping the click handler.
                        taskGroup.fail(exception);
                    }
                }
                return;
            }

            case 2: {
                Context context = this.context;
                SingleNotifController controller2 = this.owner;
                if (controller2.isActive()) {
                    try {
                        NotificationDismissController.collapseSingleNotif(controller2.settings, false);
                        // The reply row is set to 8 (GONE) and the action buttons to 0 (VISIBLE).
                        // The reply text is emptied and the send icon is tinted with text_lite.
                        controller2.setViewVisibility(R.id.relSingleNotifReplyLayout, 8);
                        controller2.setViewVisibility(R.id.linSingleNotifActionButtons, 0);
                        EditText replyText = (EditText) controller2.findView(R.id.etSingleNotifReply, EditText.class);
                        if (replyText != null) {
                            replyText.setText("");
                        }
                        ImageView sendButton = (ImageView) controller2.findView(R.id.imgSingleNotifButtonSendReply, ImageView.class);
                        if (sendButton != null) {
                            sendButton.setColorFilter(ContextCompat.getColor(context, R.color.text_lite));
                        }
                        {
                            boolean enabled = controller2.presenter.isEnabled();
                            if (!enabled) {
                                // The popup dismiss is scheduled only when the presenter is not
                                // enabled.
                                controller2.scheduleExpandedPopupDismiss(true);
                            }
                            // The wrapped runnable is recorded in callbacks and then posted with
                            // zero delay instead of being run inline.
                            DelayedRunnable onTimeout =
                                    new DelayedRunnable(controller2, 27);
                            DispatchRunnable3
                                    action = new DispatchRunnable3(controller2, 0, onTimeout);
                            controller2.callbacks.add(action);
                            controller2.mainHandler.postDelayed(action, 0L);
                        }
                    } catch (Exception exception) {
                        // Any exception in this branch is handed to logFailure rather than thrown.
                        NotificationController controller3 = controller2.controller;
                        controller3.logFailure(exception);
                    }
                }
                return;
            }

            default: {
                SingleNotifController controller3 = this.owner;
                if (controller3.isActive()) {
                    long elapsed = SystemClock.elapsedRealtime();
                    NotificationController controller4 = controller3.controller;
                    // Uses elapsedRealtime, which wall-clock changes do not affect. Example: if
                    // the last accepted click was at 10000 ms, a click at 10400 is ignored and one
                    // at 10600 is accepted and becomes the new mark.
                    if (elapsed - controller4.host.notifState.lastDismissClick >= 600L) {
                        long current = SystemClock.elapsedRealtime();
                        controller4.host.notifState.lastDismissClick = current;
                        // The cached entry is cleared before cleanup is submitted.
                        controller3.notifCache.cached = null;
                        NotificationPlatform platform0 = controller3.presenter.host.timeFormatter;
                        Context context4 = this.context;
                        platform0.vibrateTouch(context4);
                        // The group is registered in pendingTasks, then runs NotificationCleanup
                        // with a code-17 DispatchConsumer as its follow-up.
                        TaskGroup taskGroup = new TaskGroup(controller3);
                        controller3.pendingTasks.add(taskGroup);
                        NotificationCleanup cleanup = new NotificationCleanup(controller3, context4);
                        DispatchConsumer onMainThread =
                                new DispatchConsumer(controller3, context4, taskGroup, 17);
                        taskGroup.submit(cleanup, onMainThread);
                    }
                }
                return;
            }
        }
    }
}
