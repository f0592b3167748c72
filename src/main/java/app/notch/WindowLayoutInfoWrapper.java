/*
 * Value holder for a list of display features that equals another only when both are exactly this
 * class and their lists are equal; hashCode comes from the same list, which keeps it consistent
 * with equals.
 */
package app.notch;

import java.util.Collection;
import java.util.List;

public final class WindowLayoutInfoWrapper {
    public final Object features;

    public WindowLayoutInfoWrapper(List list) {
        features = list;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && WindowLayoutInfoWrapper.class.equals(object.getClass())) {
            WindowLayoutInfoWrapper that = (WindowLayoutInfoWrapper) object;
            return this.features.equals(that.features);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return features.hashCode();
    }

    @Override
    public final String toString() {
        // Prints the features between fixed prefix and suffix text, so features must be a
        // Collection.
        return CollectionUtils.joinToString((Collection) features, "WindowLayoutInfo{ DisplayFeatures[", "] }");
    }
}
