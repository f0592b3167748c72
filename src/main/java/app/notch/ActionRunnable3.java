/*
 * Runs one of nine quick-panel actions on a QuickContentController, chosen by kind: kinds 0 to 8
 * each have a branch and any other value takes the default branch. Branches 0, 1 and 5 act only
 * while the controller is attached and no session is active; the others always run. In branches 0,
 * 3, 4 and 5, failures are caught and passed to the controller's reportError instead of escaping
 * run().
 */
package app.notch;

import android.content.Context;

import java.util.Objects;

public final class ActionRunnable3 implements Runnable {
	public final int kind;
	public final QuickContentController owner;

	public ActionRunnable3(QuickContentController owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				QuickContentController controller = owner;
				// When the controller is detached or a session is active, nothing happens and the
				// request is not kept for later.
				if (controller.isAttached() && !controller.sessionActive) {
					int index = controller.dataSource.getAiAppIndex();
					Context context = controller.appContext;
					try {
						ActionTask2 callback = new ActionTask2(context, index);
						controller.runIfSessionActive(callback);
					}
					catch (Exception caught) {
						Exception error = caught;
						controller.reportError(error);
					}
				}
				break;
			}
			case 1: {
				QuickContentController controller = owner;
				if (controller.isAttached() && !controller.sessionActive) {
					// If a load is already pending, only quickReady is set, so a second load is
					// never started; otherwise loadContent starts one with an ErrorDispatcher of
					// kind 16.
					if (controller.pendingLoad != null) {
						controller.quickReady = true;
					}
					else {
						controller.loadContent(new ErrorDispatcher(controller, 16));
					}
				}
				break;
			}
			case 2: {
				owner.requestRefresh();
				break;
			}
			case 3: {
				QuickContentController controller = owner;
				try {
					DeviceControls deviceControls = controller.deviceControls;
					// checkUsable runs before the volume change, so an unusable DeviceControls
					// throws into the catch with the volume untouched; syncSliders then brings the
					// sliders in line with the change.
					deviceControls.checkUsable();
					deviceControls.getAudioManager().adjustStreamVolume(3, -1, 0);
					controller.syncSliders();
				}
				catch (Exception caught) {
					Exception error = caught;
					controller.reportError(error);
				}
				break;
			}
			case 4: {
				QuickContentController controller = owner;
				try {
					DeviceControls deviceControls = controller.deviceControls;
					deviceControls.checkUsable();
					// Same steps as kind 3, with direction +1 instead of -1, so the volume goes
					// one step up.
					deviceControls.getAudioManager().adjustStreamVolume(3, 1, 0);
					controller.syncSliders();
				}
				catch (Exception caught) {
					Exception error = caught;
					controller.reportError(error);
				}
				break;
			}
			case 5: {
				QuickContentController controller = owner;
				if (controller.isAttached() && !controller.sessionActive) {
					try {
						controller.ensureConnected(1);
						android.accessibilityservice.AccessibilityService service = controller.service;
						boolean performed = service.performGlobalAction(8);
						// A false result is turned into an exception so it reaches reportError
						// through the same catch as a thrown one; only success dispatches
						// sendAction(1, ...) with SessionOptions(4).
						if (performed) {
							SessionOptions options = new SessionOptions(4);
							controller.sendAction(1, new ActionDispatcher(controller, 13, options));
						}
						else {
							throw new IllegalStateException("Lock action8 returned false");
						}
					}
					catch (Exception caught) {
						Exception error = caught;
						controller.reportError(error);
					}
				}
				break;
			}
			case 6: {
				QuickContentController controller = owner;
				QuickJobGuard guard = controller.owner;
				// A null guard fails here with an uncaught NullPointerException, before anything
				// is sent; kinds 6 and 7 differ only in the sendAction code (2 or 4) and the
				// ActionHandler kind (2 or 1).
				Objects.requireNonNull(guard);
				controller.sendAction(2, new ActionHandler(guard, 2));
				break;
			}
			case 7: {
				QuickContentController controller = owner;
				QuickJobGuard guard = controller.owner;
				Objects.requireNonNull(guard);
				controller.sendAction(4, new ActionHandler(guard, 1));
				break;
			}
			case 8: {
				QuickContentController controller = owner;
				Context context = controller.appContext;
				RebindTask callback = new RebindTask(context, 2);
				controller.sendAction(1, new ActionDispatcher(controller, 13, callback));
				break;
			}
			default: {
				QuickContentController controller = owner;
				// getClass() throws NullPointerException on a null controller before dispatch; the
				// ActionDispatcher here gets kind 12 and no argument.
				controller.getClass();
				controller.sendAction(3, new ActionDispatcher(controller, 12, null));
				break;
			}
		}
	}
}
