/*
 * Contract for dispatching changes between two lists and for naming the transition.
 */
package app.notch;

import java.util.List;

public interface TransitionCallback {
    public void dispatchChanges(List first, List second);

    public String getTransitionName();
}
