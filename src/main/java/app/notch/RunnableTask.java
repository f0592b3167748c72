/*
 * Runs one deferred action chosen by kind on an untyped target with an untyped argument; kinds 0
 * to 28 each have a branch and any other value updates the notch position. Each branch casts
 * target and argument to the types it expects, so pairing a kind with the wrong objects fails with
 * ClassCastException when run. Branches cover music and notification task completion,
 * preference-change refreshes, run-once guards, view scrolling, activity launches with settings
 * fallbacks, recording task wiring and scene refreshes for a preference key.
 */
package app.notch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public final class RunnableTask implements Runnable {
	public final int kind;

	public final Object target;

	public final Object argument;

	public RunnableTask(Object target, int kind, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				QueuedCancellable cancellable = (QueuedCancellable) target;
				// Completes a QueuedCancellable once: marking it cancelled, removing it from the
				// controller's list and dropping its delegate make a repeat run do nothing. A
				// non-null argument is the failure and is reported; null means success and clears
				// the notification state's updating flag.
				if (!cancellable.cancelled) {
					NotchMusicController controller = cancellable.queue;
					if (controller.isActive()) {
						cancellable.cancelled = true;
						((ArrayList) controller.startsOrOnIconOrLaunches).remove(cancellable);
						cancellable.delegate = null;
						Exception asyncValue = (Exception) argument;
						if (asyncValue != null) {
							NotchMusicController.reportError(controller, asyncValue);
						}
						else {
							((NotchFeatureHelper) controller.helperOrPrefsOrScroller).controller.notifState.updating = false;
						}
					}
				}
				break;
			}
			case 1: {
				CancelableTask futureTask = (CancelableTask) target;
				// finished is set first. On failure the task is cancelled, and a RuntimeException
				// from cancel is attached as suppressed so the reported exception carries both; on
				// success the task leaves the owner's list only if it had started.
				if (!futureTask.cancelled) {
					futureTask.finished = true;
					NotchMusicController owner = futureTask.owner;
					Exception asyncValue2 = (Exception) argument;
					if (asyncValue2 != null) {
						try {
							futureTask.cancel();
						}
						catch (RuntimeException cancelError) {
							if (asyncValue2 != cancelError) {
								asyncValue2.addSuppressed(cancelError);
							}
						}
						NotchMusicController.reportError(owner, asyncValue2);
					}
					else {
						if (futureTask.started) {
							((ArrayList) owner.interactionsOrRotationOffOrNotification).remove(futureTask);
							futureTask.pendingFuture = null;
						}
					}
				}
				break;
			}
			case 2: {
				NotificationSession session = (NotificationSession) target;
				String pref = (String) argument;
				// Needs attached windows and a bound session. A null key means every preference
				// changed: the right-icon check is false for null, so all three checks in the else
				// branch run.
				if (session.host.areWindowsAttached() && session.isBound()) {
					// The right-icon key reloads icons only when notification windows exist,
					// cancelling the earlier load so pendingTask holds only the newest request.
					if ("key_small_notch_right_icon".equals(pref)) {
						List entries = session.host.notificationWindows;
						if (entries != null && !entries.isEmpty()) {
							IconLoadRequest task = session.pendingTask;
							if (task != null) {
								task.cancel();
							}
							session.pendingTask = session.load(new CompletionHandler(session, 3));
						}
					}
					else {
						if (pref == null || "key_expanded_popup_duration".equals(pref)) {
							session.refreshState();
						}
						if (pref == null || "key_flashy_border_enabled".equals(pref)) {
							NotchBorderController border = session.scene.transitions;
							border.getClass();
							NotchBorderController.ensureMainThread();
							if (border.isBorderAllowed()) {
								if (border.visibilityChecker.isFlashyBorderEnabled()) {
									border.signalBorder();
								}
								else {
									// With the flashy border turned off, generation is advanced,
									// the pending retry and the hide runnable are removed from the
									// handler, and the borders are hidden at once.
									border.generation += 1L;
									BorderAuthorizationRetry pending = border.pendingRunnable;
									Handler handler = border.handler;
									if (pending != null) {
										handler.removeCallbacks(pending);
									}
									border.pendingRunnable = null;
									handler.removeCallbacks(border.hideRunnable);
									border.hideBorders();
								}
							}
						}
						// The null check comes first, so startsWith is never called on null; the
						// earlier appearance task is cancelled before a new one replaces it.
						if (pref == null || "key_auto_color_app_wise".equals(pref) || pref.startsWith("notch_custom_app_color_")) {
							session.notifState.getClass();
							NotificationAppearanceTask holder = session.musicSession;
							if (holder != null) {
								holder.cancel();
							}
							session.musicSession = session.windowHelper.startTaskFor(null, false, new CompletionHandler(session, 2));
						}
					}
				}
				break;
			}
			case 3: {
				boolean[] completedState = (boolean[]) target;
				// A one-element array serves as a shared once-flag: the first run sets it and runs
				// the argument, and later runs with the same array do nothing.
				if (!completedState[0]) {
					completedState[0] = true;
					((Runnable) argument).run();
				}
				break;
			}
			case 4: {
				NotificationPageManager pageManager = (NotificationPageManager) target;
				pageManager.session.host.notifState.updating = false;
				((StepRunnable5) argument).run();
				break;
			}
			case 5: {
				PresentationController presentation = (PresentationController) target;
				// timeoutTask is cleared before the argument runs through runIfCurrent, so the
				// controller no longer counts this timeout as pending.
				presentation.timeoutTask = null;
				presentation.runIfCurrent((Runnable) argument);
				break;
			}
			case 6: {
				NativeNotificationProducer producer = (NativeNotificationProducer) target;
				String pkg = ((NotificationItem) argument).packageName;
				NotificationSession session = (NotificationSession) producer.session;
				session.getClass();
				NotificationSession.requireMainThread();
				String key = pkg;
				CompletionHandler completion = new CompletionHandler(session, 6);
				session.transitionHolder.startMultiPicture(key, completion);
				break;
			}
			case 7: {
				((LinkedHashSet) ((SwipeDismissHandler) target).owner.animatingViews).remove((RelativeLayout) argument);
				break;
			}
			case 8: {
				((NotificationSettingsPanel) target).setNotifStyle((String) argument);
				break;
			}
			case 9: {
				CookSettingsController settings = (CookSettingsController) target;
				// Clears pending only if it is still the holder this task was made for, so a newer
				// holder set in the meantime is kept.
				if ((SwitchDialogHolder) settings.pending == (SwitchDialogHolder) argument) {
					settings.pending = null;
				}
				break;
			}
			case 10: {
				MainThreadTask futureTask2 = (MainThreadTask) target;
				Runnable action = (Runnable) argument;
				// Finished tasks are skipped; verifyServiceOwner runs before the action, and an
				// exception from either completes the task with that exception instead of
				// escaping.
				if (futureTask2.finished) {
					return;
				}
				try {
					futureTask2.owner.verifyServiceOwner();
					action.run();
				}
				catch (Exception caught) {
					Exception wrapped = caught;
					futureTask2.completeWith(wrapped);
				};
				break;
			}
			case 11: {
				// The argument view's top is read when the task runs, and the target scrolls so
				// that edge sits at its top.
				int top = ((View) argument).getTop();
				((View) target).scrollTo(0, top);
				break;
			}
			case 12: {
				((AuthorityNode) target).applyBrandIcons((String) argument);
				break;
			}
			case 13: {
				if (!((AppSelectionController) target).closed) {
					View view = (View) argument;
					int width = view.getWidth();
					int height = view.getHeight();
					// Asks the parents to bring the whole view, from (0,0) to its current width
					// and height, on screen; false permits an animated scroll.
					view.requestRectangleOnScreen(new Rect(0, 0, width, height), false);
				}
				break;
			}
			case 14: {
				QuickContactPicker picker = (QuickContactPicker) target;
				ArtworkRequest request = (ArtworkRequest) argument;
				// Both paths cancel the pick; the toast is shown only for a valid request with no
				// pick in progress and the quick panel visible.
				if (!request.isValid() || picker.pickInProgress || !picker.quickPanel.isViewVisible()) {
					picker.cancelPick(request);
				}
				else {
					picker.cancelPick(request);
					picker.showToast("\u65e0\u6cd5\u8bfb\u53d6\u9009\u4e2d\u7684\u8054\u7cfb\u4eba");
				}
				break;
			}
			case 15: {
				QuickContactPicker picker = (QuickContactPicker) target;
				if (!picker.closed) {
					((Runnable) argument).run();
				}
				break;
			}
			case 16: {
				Context context = (Context) target;
				Intent intent = (Intent) argument;
				try {
					context.startActivity(intent);
				}
				catch (RuntimeException caught) {
					RuntimeException exception = caught;
					// When the panel intent cannot start, the connectivity panel falls back to
					// wireless settings after any RuntimeException, and the Wi-Fi panel only after
					// ActivityNotFoundException; every other failure is rethrown. A failing
					// fallback launch is not caught.
					if (android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY.equals(intent.getAction())) {
						context.startActivity(DeviceControls.settingsIntent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
					else if (exception instanceof ActivityNotFoundException && android.provider.Settings.Panel.ACTION_WIFI.equals(intent.getAction())) {
						context.startActivity(DeviceControls.settingsIntent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					}
					else {
						throw exception;
					}
				};
				break;
			}
			case 17: {
				Context context2 = (Context) target;
				String packageName = (String) argument;
				try {
					// Launches the package's main activity when one exists; a missing launch
					// intent or any launch failure is silently dropped.
					Intent launch = context2.getPackageManager().getLaunchIntentForPackage(packageName);
					if (launch != null) {
						context2.startActivity(launch.addFlags(268435456));
					}
				}
				catch (Exception ignored) {
					// exception ignored
				};
				break;
			}
			case 18: {
				((PanelHolder) target).handleError((Throwable) argument);
				break;
			}
			case 19: {
				RecordingBindings bindings = (RecordingBindings) target;
				RecordingTask action2 = (RecordingTask) argument;
				ViewVisibilityOwner layoutHolder = bindings.host.state;
				NotchLayoutType layoutType = NotchLayoutType.VOICE_RECORDING;
				// The task is subscribed only while the small voice-recording slot is visible,
				// after the slot's pending work is cancelled; otherwise it fails with a null
				// exception.
				if (layoutHolder.smallSlot(layoutType).visibility == View.VISIBLE) {
					bindings.slotBindings.cancelPending();
					RecordingTask task = action2;
					ActionDispatcher completed = new ActionDispatcher(bindings, 15, task);
					ResultConsumer failed = new ResultConsumer(task, 1);
					task.subscribe(completed, failed);
				}
				else {
					action2.fail((Exception) null);
				};
				break;
			}
			case 20: {
				Cancelable task2 = (Cancelable) argument;
				RecordingTask task3 = (RecordingTask) target;
				try {
					// A RuntimeException from cancel goes to the task owner's reportError instead
					// of being thrown.
					task2.cancel();
				}
				catch (RuntimeException caught) {
					RuntimeException runtimeException = caught;
					task3.owner.reportError(runtimeException);
				};
				break;
			}
			case 21: {
				RecordingTask task4 = (RecordingTask) target;
				Throwable throwable = (Throwable) argument;
				Objects.requireNonNull(task4);
				// fail takes an Exception, so any other Throwable, such as an Error, is wrapped in
				// WrappedException first.
				Exception exception = throwable instanceof Exception ? (Exception) throwable : new WrappedException(throwable);
				task4.fail(exception);
				break;
			}
			case 22: {
				((RecordingTask) target).runSafely((Runnable) argument);
				break;
			}
			case 23: {
				NotchBinder binder = (NotchBinder) target;
				// The argument runs only while the host future is not done, so work arriving after
				// completion is dropped.
				if (!((CompletableFuture) binder.host).isDone()) {
					((Runnable) argument).run();
				}
				break;
			}
			case 24: {
				NativeScene scene = (NativeScene) target;
				Objects.requireNonNull(scene);
				MainThreadSubscriber task5 = (MainThreadSubscriber) argument;
				task5.subscribeActual(new ActionRunner3(scene, task5, 3), new ErrorCallback3(task5, 13));
				break;
			}
			case 25: {
				NativeScene scene2 = (NativeScene) target;
				String key = (String) argument;
				if (!scene2.closed) {
					// A null key passes every key check except the rotation one, which needs the
					// exact key; the charging and call overlay controllers and requestHideCheck
					// run on any key.
					if (scene2.volumeSession != null && (key == null || key.contains("landscape"))) {
						scene2.volumeSession.refresh();
					}
					if (scene2.sceneOwner != null && (key == null || key.contains("landscape"))) {
						scene2.sceneOwner.relayout();
					}
					if (scene2.iconOwner != null && (key == null || key.contains("landscape") || "isIslandEnabled".equals(key))) {
						DisplayController display = scene2.iconOwner;
						if (display.isActive()) {
							display.refresh();
						}
					}
					if (key == null || "key_auto_hide_at_unused".equals(key)) {
						scene2.config.autoHideUnused = scene2.getPrefBoolean("key_auto_hide_at_unused", false);
					}
					ChargingController lockTiming = scene2.chargingOwner;
					if (lockTiming != null) {
						lockTiming.refresh();
					}
					if (scene2.timerOwner != null && (key == null || "key_face_unlock_in_notch".equals(key))) {
						FaceUnlockController faceUnlock = scene2.timerOwner;
						if (faceUnlock.isActive() && !faceUnlock.host.getPrefBoolean("key_face_unlock_in_notch", true)) {
							faceUnlock.cancelCheck();
							faceUnlock.finish(true);
						}
					}
					CallOverlayController overlay = scene2.contentOwner;
					if (overlay != null) {
						overlay.refreshCurrent();
					}
					if (scene2.hotspotSource != null && (key == null || "key_show_hotspot".equals(key))) {
						scene2.hotspotSource.start();
					}
					if (scene2.clockOwner != null && (key == null || "key_mic_camera_indicator".equals(key) || "privacy_indicator_selected_mode".equals(key) || "key_dot_indicator_white_lockscreen".equals(key) || "key_dot_indicator_hide_assistant".equals(key))) {
						scene2.clockOwner.refreshIndicators();
					}
					// Runs only when all four owners exist: both rotations stop, then restart when
					// the preference is on (default true) and the media session is active, the
					// hotspot one only with the music slot visible and the resident one only with
					// no active shortcuts.
					if ("key_rotation_enable".equals(key) && scene2.mediaCtl != null && scene2.hotspotOwner != null && scene2.residentController != null && scene2.musicOwner != null) {
						scene2.hotspotOwner.stopRotation(true);
						scene2.residentController.stopRotation(true);
						if (scene2.getPrefBoolean("key_rotation_enable", true)) {
							MediaSessionTracker2 coordinator = scene2.mediaCtl;
							coordinator.checkOwnership();
							if (coordinator.active) {
								if (scene2.state.smallSlot(NotchLayoutType.MUSIC).visibility == View.VISIBLE) {
									scene2.hotspotOwner.startRotation(false, new SettingsCondition(scene2, 2));
								}
								if (scene2.shortcutOwner.activeCount() == 0) {
									scene2.residentController.startRotation(false, new SettingsCondition(scene2, 4));
								}
							}
						}
						MusicPresenter musicPresenter = scene2.musicOwner;
						musicPresenter.getClass();
						MusicPresenter.checkMainThread();
						if (musicPresenter.isActive()) {
							musicPresenter.applyCornerRadius();
							// The music presenter rotates only when rotation is enabled, its empty
							// collapsed layout is shown and the session is active; otherwise
							// rotation stops.
							if (musicPresenter.isRotationEnabled() && musicPresenter.viewTree.emptyCollapsedLayout.isShown()) {
								MediaSessionTracker2 coordinator = musicPresenter.session;
								coordinator.checkOwnership();
								if (coordinator.active) {
									musicPresenter.startRotation(false);
								}
								else {
									musicPresenter.stopRotation(true);
								}
							}
							else {
								musicPresenter.stopRotation(true);
							}
						}
					}
					scene2.idleTimer.requestHideCheck();
				}
				break;
			}
			case 26: {
				NativeScene scene3 = (NativeScene) target;
				ScreenLifecycle callback = (ScreenLifecycle) argument;
				// Closed scenes are skipped; a failed screen-state refresh is reported through the
				// callback's service.
				if (scene3.closed) {
					return;
				}
				try {
					scene3.refreshScreenState();
				}
				catch (Exception caught) {
					Exception error = caught;
					callback.getClass();
					error.getMessage();
					callback.service.reportError(error);
				};
				break;
			}
			case 27: {
				String screenAction = (String) argument;
				ScreenLifecycle policy = (ScreenLifecycle) target;
				// Kinds 27 and 28 act only while the policy is enabled; a failing screen event is
				// reported through its service.
				if (policy.isEnabled()) {
					try {
						policy.onScreenEvent(screenAction);
					}
					catch (Exception caught) {
						Exception error2 = caught;
						error2.getMessage();
						policy.service.reportError(error2);
					};
				}
				break;
			}
			case 28: {
				ScreenLifecycle policy2 = (ScreenLifecycle) target;
				if (policy2.isEnabled()) {
					((ResultDispatcher) argument).onResult(null, null);
				}
				break;
			}
			default: {
				// Any kind above 28 lands here and updates the notch position unless the resizer
				// is closed.
				NotchResizer resizer = (NotchResizer) target;
				if (!resizer.closed) {
					((NativeWindowOwner) argument).updateNotchPosition();
				}
				break;
			}
		}
	}
}
