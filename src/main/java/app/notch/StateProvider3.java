/*
 * A contract for reporting activity, a raw item list and a session.
 */
package app.notch;

import java.util.List;

public interface StateProvider3 {
    boolean isActive();

    List getItems();

    BaseAnimation getSession();
}
