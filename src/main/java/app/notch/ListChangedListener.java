package app.notch;

/** A listener registered on a ListUpdateDiffer; target is the object told about list changes. */
public final class ListChangedListener {
    public final Object target;

    public ListChangedListener(Object target) {
        this.target = target;
    }
}
