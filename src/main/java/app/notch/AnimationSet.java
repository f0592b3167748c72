package app.notch;

import android.view.View;
import android.view.animation.BaseInterpolator;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups view animators so they can be configured, started and cancelled together.
 * The second constructor instead uses the same fields to hold update details.
 */
public final class AnimationSet {

	public long startDelay = -1;

	public final Object updateListener;

	public final Serializable items;

	public Object interpolator;

	public Object gate;

	public boolean running;

	/**
	 * Creates an empty animator group.
	 */
	public AnimationSet() {
		updateListener = new AnimationHolder(this);
		items = new ArrayList<>();
	}

	/**
	 * Creates an instance holding update details. With {@code kind} 1 the version must be
	 * non-negative and {@code items} must not be blank, and missing strings become empty.
	 */
	public AnimationSet(long startDelay, String items, String interpolator, String gate, String updateListener, boolean running, int kind) {
		if (kind == 1) {
			// With kind 1, a whitespace-only items string is rejected, as is a negative version.
			// Other kinds store every value as given, nulls included.
			if (startDelay < 0 || items == null || items.trim().isEmpty()) {
				throw new IllegalArgumentException("A real update version is required");
			}
			this.startDelay = startDelay;
			this.items = items;
			this.interpolator = interpolator != null ? interpolator : "";
			this.gate = gate != null ? gate : "";
			this.updateListener = updateListener != null ? updateListener : "";
			this.running = running;
		} else {
			this.startDelay = startDelay;
			this.items = items;
			this.interpolator = interpolator;
			this.gate = gate;
			this.updateListener = updateListener;
			this.running = running;
		}
	}

	/**
	 * cancel and start read items as a list of ViewAnimatorHelper, which only the no-argument
	 * constructor sets up. Both methods do nothing if the group is already in the requested state.
	 */
	public void cancel() {
		if (!this.running) {
			return;
		}
		for (ViewAnimatorHelper animationSet : (ArrayList<ViewAnimatorHelper>) this.items) {
			animationSet.cancelAnimation();
		}
		this.running = false;
	}

	public void start() {
		if (this.running) {
			return;
		}
		for (ViewAnimatorHelper animationSet : (ArrayList<ViewAnimatorHelper>) this.items) {
			// The default of -1 leaves each helper's own duration unchanged.
			if (this.startDelay >= 0) {
				animationSet.setDuration2(this.startDelay);
			}
			if (this.interpolator != null) {
				// The view is held by reference and may already be gone. Such helpers are skipped.
				View view = (View) animationSet.viewRef.get();
				if (view != null) {
					view.animate().setInterpolator((BaseInterpolator) this.interpolator);
				}
			}
			// The shared AnimationHolder is attached only when gate is set.
			if (this.gate != null) {
				animationSet.setListener2((AnimationHolder) this.updateListener);
			}
			View view = (View) animationSet.viewRef.get();
			if (view != null) {
				view.animate().start();
			}
		}
		this.running = true;
	}
}
