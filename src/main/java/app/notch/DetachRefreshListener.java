/*
 * Calls dismiss(false) on the NotchPresenter when the watched view detaches from its window, but
 * only if the session token captured at construction still matches the presenter's. A listener
 * left over from an earlier session therefore leaves a newer session alone.
 */
package app.notch;

import android.view.View;

public final class DetachRefreshListener implements android.view.View.OnAttachStateChangeListener {
   public final NotchPresenter presenter;
   public final int sessionToken;

   public DetachRefreshListener(NotchPresenter presenter, int sessionToken) {
      this.presenter = presenter;
      this.sessionToken = sessionToken;
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
      NotchPresenter presenter = this.presenter;
      if (this.sessionToken == presenter.sessionToken) {
         presenter.dismiss(false);
      }
   }
}
