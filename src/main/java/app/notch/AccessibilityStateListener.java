/*
 * Keeps a dropdown field's icon in or out of the accessibility tree as touch exploration is
 * switched on or off. The listener wraps a MultiActionAdapter whose target is a TapDetector.
 * Equality and hash follow that adapter, so two listeners built on the same adapter compare equal.
 */
package app.notch;

import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import java.util.WeakHashMap;

public final class AccessibilityStateListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final MultiActionAdapter source;

    public AccessibilityStateListener(MultiActionAdapter source) {
        this.source = source;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessibilityStateListener)) {
            return false;
        }
        // Two listeners are equal exactly when their adapters are equal, which matches hashCode.
        return this.source.equals(((AccessibilityStateListener) obj).source);
    }

    @Override
    public final int hashCode() {
        return this.source.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        TapDetector detector = (TapDetector) this.source.target;
        AutoCompleteTextView autoCompleteTextView = detector.dropdownView;
        // Nothing changes when there is no dropdown, or when Preconditions.hasInputType reports
        // true for it.
        if (autoCompleteTextView != null && !Preconditions.hasInputType(autoCompleteTextView)) {
            // These are View's importance constants: 1 keeps the icon visible to accessibility,
            // and 2 hides it while touch exploration is enabled.
            int importance = 1;
            if (enabled) {
                importance = 2;
            }
            WeakHashMap weakHashMap = ViewTagCache.tags;
            detector.iconView.setImportantForAccessibility(importance);
        }
    }
}
