/*
 * Binder that passes its view, callback number and binding unchanged to ClickableViewBinder.
 */
package app.notch;

import android.view.View;

public final class ViewAnimationCallbackImpl extends ClickableViewBinder {

	public ViewAnimationCallbackImpl(View view, int callback, final NotchBinding notch) {
		super(view, callback, notch);
	}

}
