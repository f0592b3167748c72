/*
 * Immutable failure record holding a type, severity, NotificationType categories, message and
 * cause.
 */
package app.notch;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FailureReport {

    public final int type;
    public final int severity;
    public final Set categories;
    public final String message;
    public final Throwable cause;

    public FailureReport(int type, int severity, Set categories, String message, Throwable cause) {
        this.type = type;
        this.severity = severity;
        // An empty input uses EnumSet.noneOf because EnumSet.copyOf throws on an empty collection
        // that is not itself an EnumSet. The copy is wrapped read-only, so later changes to the
        // caller's set do not show here.
        Set copy = categories.isEmpty()
                 ? EnumSet.noneOf(NotificationType.class)
                 : EnumSet.copyOf(categories);
        this.categories = Collections.unmodifiableSet(copy);
        this.message = message;
        this.cause = cause;
    }
}
