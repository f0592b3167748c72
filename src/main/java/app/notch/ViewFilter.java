/*
 * Predicate that says whether a given View matches a caller's criterion.
 */
package app.notch;

import android.view.View;

public interface ViewFilter {
	boolean matches(View view);
}
