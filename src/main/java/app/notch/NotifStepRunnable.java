/*
 * Runs one step of closing a shown notification against a NotificationDismissal, which carries the
 * layouts, callbacks and cancellables from step to step. Steps 0 and 1 check that the single or
 * multi notification page is still expanded, reset it, hide its expanded slot, record the cutoff
 * time and queue step 4 for when the dismissal is active. Step 4 resolves the target and motion
 * layouts and pins the motion layout at its end state. It then either sets the layout up at once
 * or runs a built animation whose completion runs step 5, which does that setup. Step 2 plays the
 * motion transition from bounds cached in SiriSettings, step 3 finishes, and any other step
 * reports a failed handoff unless the dismissal was revealed.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import androidx.constraintlayout.widget.ConstraintSet;

public final class NotifStepRunnable implements Runnable {
	public final int step;
	public final NotificationDismissal controller;

	public NotifStepRunnable(NotificationDismissal dependency, int step) {
		this.step = step;
		this.controller = dependency;
	}

	@Override
	public void run() {
		switch (step) {
			case 0: {
				NotificationDismissController coordinator = controller.host;
				// Without a root layout there is nothing to close, so the dismissal is reported
				// finished and ended with no error.
				controller.targetLayout = ((NotificationPanelView) coordinator.host).rootLayout;
				if (controller.targetLayout == null) {
					controller.notifyFinished();
					controller.finish(null);
					return;
				} else {
					DataSourceHolder state = (DataSourceHolder) coordinator.dismissState;
					// A single page no longer showing is not reset: the queue goes on and its
					// expanded state collapses. (The owner-map count read here before counted the
					// popup's own expander, which holds the page's MotionLayout while it shows.)
					if (state.visibilityOwner.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility != 0) {
						controller.notifyFinished();
						controller.scheduleSceneUpdate();
					} else {
						Runnable endAction = controller.endAction;
						((IslandAnimationController) coordinator.ownerSession).resetPage(controller.hookCallback, endAction);
						state.visibilityOwner.setExpandedVisibility(LayoutType.SINGLE_NOTIFICATION, 8);
						// One clock reading is stored as both the state's shown time and the
						// dismissal's cutoff, so the two match.
						state.shownAt = controller.cutoffTime
							= SystemClock.elapsedRealtime();
						controller.runWhenActive(new NotifStepRunnable(controller, 4));
					}
				}
				return;
			}
			case 1: {
				NotificationDismissController coordinator = controller.host;
				ViewVisibilityOwner owner = ((IslandAnimationController) coordinator.ownerSession).pageStates;
				// A nonzero visibility means the multi-notification page is not expanded, so the
				// dismissal ends without a reset.
				if (owner.expandedSlot(LayoutType.NOTIFICATION).visibility != 0) {
					controller.finish(null);
					return;
				} else {
					VersionedRef callback = controller.hookCallback;
					Runnable endAction = controller.endAction;
					((IslandAnimationController) coordinator.ownerSession).resetPage(callback, endAction);
					((DataSourceHolder) coordinator.dismissState).visibilityOwner.setExpandedVisibility(LayoutType.NOTIFICATION, 8);
					controller.cutoffTime = SystemClock.elapsedRealtime();
					controller.runWhenActive(new NotifStepRunnable(controller, 4));
					return;
				}
			}
			case 2: {
				// Nothing is done while the layout is detached, so neither the transition nor the
				// island hide happens.
				if (!controller.isLayoutAttached()) return;
				if (controller.motionLayout != null) {
					float[] cachedBounds = SiriSettings.cachedVertices;
					float[] iconPosition = null;
					float[] startBounds;
					// Cached vertices are used only when a consumed rect exists and the cached
					// source is the notification; clone() copies the shared static array, so edits
					// here cannot change it.
					if (cachedBounds != null && SiriSettings.consumedRect != null
						&& "Notification".equals(SiriSettings.consumedSource)) {
						startBounds = SiriSettings.cachedVertices.clone();
					} else {
						startBounds = null;
					}

					ConstraintSet startSet = controller.motionLayout.getConstraintSet(R.id.start);
					if (startBounds != null && startSet != null) {
						int sizeLayoutId;
						// A null source selects the single-notification ids; otherwise the
						// multi-notification page's ids are used, here and in step 4.
						if (controller.source == null) sizeLayoutId = R.id.notifSingleSizeLayout;
						else sizeLayoutId = R.id.notifSizeLayout;

						int iconParentId;
						if (controller.source == null) iconParentId = R.id.cardLeftBigIconParentSingleNotif;
						else iconParentId = R.id.cardLeftBigIconParentMultiNotif;

						// startBounds holds translation X, translation Y, width and height in that
						// order, and width and height are rounded to whole values for the
						// constraint.
						startSet.setTranslationX(sizeLayoutId, startBounds[0]);
						startSet.setTranslationY(sizeLayoutId, startBounds[1]);
						startSet.getConstraint(sizeLayoutId).layout.mWidth = Math.round(startBounds[2]);
						startSet.getConstraint(sizeLayoutId).layout.mHeight = Math.round(startBounds[3]);
						if (SiriSettings.cachedColors != null && SiriSettings.consumedRect != null
							&& "Notification".equals(SiriSettings.consumedSource)) {
							iconPosition = SiriSettings.cachedColors.clone();
						}

						// The icon moves only when cached colours pass the same source check;
						// their indexes 0 and 1 serve as its X and Y translation.
						if (iconPosition != null) {
							startSet.setTranslationX(iconParentId, iconPosition[0]);
							startSet.setTranslationY(iconParentId, iconPosition[1]);
						}

						controller.motionLayout.updateState(R.id.start, startSet);
					}
				}

				controller.motionLayout.transitionToEnd();
				NotificationDismissController coordinator = controller.host;
				coordinator.dismissState.getClass();
				coordinator.dismissState.getClass();
				IslandAnimationController owner = (IslandAnimationController) coordinator.ownerSession;
				if (owner.pageStates.getMusicReturnVisibility() == 0
					|| owner.pageStates.getNotificationReturnVisibility() == 0) {
					owner.hideIsland();
				}
				return;
			}
			case 3: {
				controller.finish(null);
				return;
			}
			case 4: {
				NotificationDismissController coordinator = controller.host;
				MultiNotifPage source = controller.source;
				if (source != null) {
					controller.targetLayout = source.rootLayout;
				}

				MotionLayout motionLayout;
				if (source == null) {
					NotificationPanelView ui = (NotificationPanelView) coordinator.host;
					motionLayout = (MotionLayout) ui.findView(
						R.id.singleNotifMotionLayout, MotionLayout.class);
				} else {
					motionLayout = source.motionLayout;
				}

				controller.motionLayout = motionLayout;
				// Jumping to the end state leaves the motion layout there for the later steps,
				// whatever state it was in before.
				if (controller.motionLayout != null
					&& controller.motionLayout.getCurrentState() != R.id.end) {
					controller.motionLayout.jumpToState(R.id.end);
				}

				if (source == null) {
					DataSourceHolder state = (DataSourceHolder) coordinator.dismissState;
					state.singleNotif = true;
					state.pendingDismiss = false;
				}

				// With the flag on, setup runs at once; otherwise it waits for the built
				// animation, whose completion callback runs step 5.
				if (((IslandAnimationController) coordinator.ownerSession).isFlagEnabled()) {
					controller.setupLayout();
				} else {
					boolean flexibleNotch = ((IslandAnimationController) coordinator.ownerSession).isFlexibleNotch();
					ResultPair pair = new ResultPair(controller, flexibleNotch);
					NotifStepRunnable onShown = new NotifStepRunnable(controller, 5);
					TaskCompletionCallback completion = new TaskCompletionCallback(controller, 15, onShown);
					NotificationDismissal dismissal = pair.result;
					AnimationBuilder builder = (AnimationBuilder) dismissal.host.owner;
					IslandAnimationController session = (IslandAnimationController) dismissal.host.ownerSession;
					AccessibilityService service = session.getAccessibilityService();
					RelativeLayout targetLayout = dismissal.targetLayout;
					NotchViews layouts = session.layouts;
					CardView smallIconCard = (CardView) IslandAnimationController.findViewOfType(
						layouts.realSmallLayout, R.id.cardLeftSmallIconParentNotif, CardView.class);
					MotionLayout dismissMotion = dismissal.motionLayout;
					RelativeLayout emptySmallLayout = session.getEmptySmallLayout();
					MultiNotifPage page = dismissal.source;

					// The three layout ids again depend on whether a source page exists.
					NotificationLoad load = builder.build(service, targetLayout, smallIconCard, dismissMotion, emptySmallLayout,
						page == null ? R.id.layoutSingleNotif : R.id.layoutNotif,
						page == null ? R.id.notifSingleSizeLayout : R.id.notifSizeLayout,
						page == null ? R.id.cardLeftBigIconParentSingleNotif : R.id.cardLeftBigIconParentMultiNotif,
						R.id.backParentEmptySmall, R.dimen._3sdp,
						0, 0, 0, R.dimen._35sdp, R.dimen._35sdp, R.dimen._17sdp, R.dimen._32sdp, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, false, 0, 2,
						null, pair.cancelled, completion);
					// While the dismissal can still run, the load is kept in its cancellables so
					// it can be cancelled with the rest; otherwise it is cancelled straight away.
					if (controller.canRun()) {
						controller.cancellables.add(load);
					} else {
						load.cancel();
					}
				}
				return;
			}
			case 5: {
				controller.setupLayout();
				return;
			}
			default: {
				// Any unlisted step fails the handoff with an IllegalStateException unless the
				// dismissal has been revealed by then.
				if (!controller.revealed) {
					controller.onHandoffFailed(
						new IllegalStateException("Notification close did not retire"));
				}
			}
		}
	}
}
