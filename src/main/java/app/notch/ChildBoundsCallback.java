package app.notch;

import android.view.View;

/** The parent's and children's extents along one axis, for checking which children are in bounds. */
public interface ChildBoundsCallback {
    View getChildAt(int index);

    int getParentStart();

    int getParentEnd();

    int getChildStart(View view);

    int getChildEnd(View view);
}
