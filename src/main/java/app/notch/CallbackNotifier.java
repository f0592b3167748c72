/*
 * Dependency node that resolves once to a value and then tells each of its listeners; its kind is
 * set from whether its run is horizontal.
 */
package app.notch;

import java.util.ArrayList;

public class CallbackNotifier extends DependencyNode {
    public int pendingCount;

    public CallbackNotifier(WidgetRun widgetRun) {
        super(widgetRun);
        if (widgetRun instanceof HorizontalRun) {
            this.e = 2;
        } else {
            this.e = 3;
        }
    }

    @Override
    public final void d(int i) {
        // Only the first call takes effect; later values are ignored because the resolved flag
        // stays set.
        if (!this.j) {
            this.j = true;
            this.g = i;
            ArrayList arrayList = this.k;
            int size = arrayList.size();
            for (int i2 = 0; i2 < size; i2++) {
                StateListener2 stateListener2 = (StateListener2) arrayList.get(i2);
                stateListener2.onStateChanged(stateListener2);
            }
        }
    }
}
