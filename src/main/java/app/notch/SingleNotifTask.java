/*
 * Sets up the single-notification page of the big island in three steps chained through a
 * QuickPermissionGate. Step 0 inflates the page for the BIG container, resolves its views,
 * attaches, registers and binds it. Step 1 runs the second SingleNotifStep. Any later step wires
 * the touch and click handlers, sets the text line limit and binds the reply actions. Steps 0 and
 * 1 each pass a DispatchTask7, carrying a SingleNotifStep and the next SingleNotifTask, to
 * gate.runIfCurrent. The last step marks the page ready and calls finishWithError(null).
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.List;
import java.util.Objects;

public final class SingleNotifTask implements Runnable {
    public final int step;
    public final QuickPermissionGate gate;

    public SingleNotifTask(final QuickPermissionGate gate, final int step) {
        this.step = step;
        this.gate = gate;
    }
    
    @Override
    public final void run() {
        switch (this.step) {
            case 0: {
                final QuickPermissionGate gate = this.gate;
                // The gate's host and page are cast to NotificationController and
                // NotificationPanelView; the expanded container must already exist, or
                // requireNonNull throws.
                final NotificationController controller = (NotificationController) gate.host;
                final RelativeLayout container = controller.host.views.expandedContainer;
                Objects.requireNonNull(container, "actual BIG container");
                final NotificationPanelView page = (NotificationPanelView) gate.page;
                // A page already marked ready whose root still sits in this container as its
                // layoutSingleNotif view needs no work, so the gate finishes at once.
                if (page.ready) {
                    final View existing = page.rootLayout;
                    if (existing != null && existing.getParent() == container
                            && container.findViewById(R.id.layoutSingleNotif) == page.rootLayout) {
                        gate.finishWithError(null);
                        return;
                    }
                }
                // Reaching this check with a root or a layoutSingleNotif view present means the
                // page is not ready, or not in this container. It throws rather than inflate a
                // second copy.
                if (page.rootLayout != null || container.findViewById(R.id.layoutSingleNotif) != null) {
                    throw new IllegalStateException("Single notification page belongs to another initialization");
                }
                final NotificationSession session = controller.host;
                // The accessibility service is wrapped in the app theme so the inflated views
                // resolve their themed attributes; a null service stops the step here.
                final AccessibilityService service = session.currentService();
                Objects.requireNonNull(service, "actual service context");
                final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(service, R.style.Theme_ZenteNix));
                // Inflated with attachToRoot false, so the container only supplies layout params.
                // The page is added to the container by session.actionHandler.attachPage below.
                page.rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_notch_big_single_notification, container, false);
                // inflated is set before the view lookups and the attach, so it stays true even if
                // one of them throws.
                gate.inflated = true;
                // resolve every view of the page once so later lookups hit the cache
                final int[] viewIds = NotificationPanelView.VIEW_IDS;
                // A view of VIEW_IDS missing from the layout throws here.
                for (int i = 0; i < viewIds.length; i++) {
                    page.findView(viewIds[i], View.class);
                }
                final RelativeLayout root = page.rootLayout;
                final NotificationSession.Geometry decorator = session.geometry;
                // The page manager puts the page at its place among the big pages, so the
                // geometry's attach finds it attached.
                session.actionHandler.attachPage(root);
                decorator.attach(root);
                // Registered, so the appearance step (SingleNotifStep 0) takes it as the actual page.
                session.actionHandler.registerAppearance(root, null);
                session.visibilityState.bindExpandedView(LayoutType.SINGLE_NOTIFICATION, root);
                // The attach must place the root in this BIG container. Any other parent fails
                // here, before attached is set.
                if (page.rootLayout.getParent() != container) {
                    throw new IllegalStateException("Native single notification page was not attached to BIG");
                }
                // attached becomes true only after the parent check passes. A failed attach
                // therefore leaves inflated true and attached false.
                page.attached = true;
                // The geometry update runs on the attached root. Then SingleNotifStep 0 and step 1
                // of this task are queued together through the gate.
                decorator.update(page.rootLayout, null);
                final SingleNotifStep action = new SingleNotifStep(gate, 0);
                final SingleNotifTask next = new SingleNotifTask(gate, 1);
                gate.runIfCurrent(new DispatchTask7(gate, action, next, 23));
                return;
            }
            // Step 1 only queues SingleNotifStep 1 followed by step 2 of this task.
            case 1: {
                final QuickPermissionGate gate = this.gate;
                final SingleNotifStep action = new SingleNotifStep(gate, 1);
                final SingleNotifTask next = new SingleNotifTask(gate, 2);
                gate.runIfCurrent(new DispatchTask7(gate, action, next, 23));
                return;
            }
            default: {
                final QuickPermissionGate gate = this.gate;
                // Every step other than 0 and 1 lands here. The size card gets the session's touch
                // handler, which must already be set.
                final View sizeLayout = (CustomRadiusCardView) ((NotificationPanelView) gate.page)
                        .findView(R.id.notifSingleSizeLayout, CustomRadiusCardView.class);
                final NotchTouchHandler touchHandler = ((NotificationController) gate.host).host.touchHandler;
                Objects.requireNonNull(touchHandler, "ki.p6");
                sizeLayout.setOnTouchListener(touchHandler);
                final List notifications = ((NotificationController) gate.host).host.host.notificationWindows;
                NotificationItem latest;
                if (notifications != null && !notifications.isEmpty()) {
                    // The newest notification is the last list element. A null or empty list
                    // leaves latest null, which selects 6 lines, as does an unset (null) expanded.
                    latest = (NotificationItem) notifications.get(notifications.size() - 1);
                } else {
                    latest = null;
                }
                final NotificationPanelView page = (NotificationPanelView) gate.page;
                (page.rootLayout == null ? null : (TextView) page.findView(R.id.txtSingleNotifText, TextView.class))
                        .setMaxLines(latest != null && Boolean.TRUE.equals(latest.expanded) ? 12 : 6);
                final NotificationController controller = (NotificationController) gate.host;
                final NotificationPanelView textPage = (NotificationPanelView) gate.page;
                // The limit is read back from the TextView, not reused from the choice above, and
                // copied into notifState.maxLines.
                final int maxLines = (textPage.rootLayout == null ? null
                        : (TextView) textPage.findView(R.id.txtSingleNotifText, TextView.class)).getMaxLines();
                controller.host.notifState.maxLines = maxLines;
                final View clicker = ((NotificationPanelView) gate.page).findView(R.id.linSingleNotifClicker, View.class);
                final SingleNotifController clickerActions = ((NotificationController) gate.host).host.pageLayer;
                // checkMainThread runs before each read of the pageLayer root, and that root must
                // be set or requireNonNull throws.
                SingleNotifController.checkMainThread();
                final View clickerRoot = clickerActions.viewHost.rootLayout;
                Objects.requireNonNull(clickerRoot, "na.vd not initialized");
                final Context clickerContext = clickerRoot.getContext();
                // The clicker and the arrow get variant 0 of ActionClickListener4 and of
                // NotifClickHandler, both built with the pageLayer root's context.
                clicker.setOnClickListener(new ActionClickListener4(clickerActions, clickerContext, 0));
                final View arrow = ((NotificationPanelView) gate.page).findView(R.id.layoutSingleNotifArrow, View.class);
                final SingleNotifController arrowActions = ((NotificationController) gate.host).host.pageLayer;
                SingleNotifController.checkMainThread();
                final View arrowRoot = arrowActions.viewHost.rootLayout;
                Objects.requireNonNull(arrowRoot, "na.vd not initialized");
                final Context arrowContext = arrowRoot.getContext();
                arrow.setOnClickListener(new NotifClickHandler(arrowActions, arrowContext, 0));
                final View extra = ((NotificationPanelView) gate.page).findView(R.id.viewSingleNotifExtra, View.class);
                final SingleNotifController extraActions = ((NotificationController) gate.host).host.pageLayer;
                SingleNotifController.checkMainThread();
                // The extra view gets TouchHandler variant 7 bound to the same pageLayer.
                extra.setOnTouchListener(new TouchHandler(extraActions, 7));
                final NotificationSession session = ((NotificationController) gate.host).host;
                // replyBound is cleared on this session before the check below, which reads the
                // flag through actions.controller.host.
                session.panelState.replyBound = false;
                ((NotificationPanelView) gate.page).wired = true;
                final SingleNotifController actions = session.pageLayer;
                SingleNotifController.checkMainThread();
                // A released pageLayer stops setup here, after the page has been marked wired.
                if (!actions.isActive()) {
                    throw new IllegalStateException("Notification actions released");
                }
                final NotificationController binding = actions.controller;
                // Inside this block, replyBound and actions.bound are set before any listener is
                // added, so a pass that finds replyBound already true skips the whole block.
                if (!binding.host.panelState.replyBound) {
                    final View actionsRoot = actions.viewHost.rootLayout;
                    Objects.requireNonNull(actionsRoot, "na.vd not initialized");
                    final Context context = actionsRoot.getContext();
                    SingleNotifController.checkMainThread();
                    final NotchTouchHandler handler = binding.host.touchHandler;
                    Objects.requireNonNull(handler, "Real ki$r0 has not been restored");
                    binding.host.panelState.replyBound = true;
                    actions.bound = true;
                    // Clear-all and clear use variant 1 of their listener classes, while the reply
                    // close and block buttons use NotifClickHandler variants 2 and 3.
                    actions.setClickListener(R.id.layoutSingleNotifClearAll, new ActionClickListener4(actions, context, 1));
                    actions.setClickListener(R.id.layoutClearSingleNotif, new NotifClickHandler(actions, context, 1));
                    final TextView replyField = (EditText) actions.findView(R.id.etSingleNotifReply, EditText.class);
                    // The watcher is kept on actions even when the reply field is missing; it is
                    // attached only when findView returns a field.
                    final SearchTextWatcher watcher = actions.replyWatcher = new SearchTextWatcher(actions, context);
                    if (replyField != null) {
                        replyField.addTextChangedListener(watcher);
                    }
                    actions.setClickListener(R.id.colseSingleReplylayout, new NotifClickHandler(actions, context, 2));
                    actions.setClickListener(R.id.layoutSingleNotifBlock, new NotifClickHandler(actions, context, 3));
                    final View touchClicker = actions.findView(R.id.linSingleNotifClicker, View.class);
                    // A missing clicker view is skipped rather than failing, unlike the lookups
                    // earlier in this step.
                    if (touchClicker != null) {
                        touchClicker.setOnTouchListener(handler);
                    }
                }
                ((NotificationPanelView) gate.page).ready = true;
                gate.finishWithError(null);
                return;
            }
        }
    }
}
