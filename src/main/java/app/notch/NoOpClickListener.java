/*
 * Click listener that ignores every click; a view with this listener set stays clickable but has
 * no click action.
 */
package app.notch;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
