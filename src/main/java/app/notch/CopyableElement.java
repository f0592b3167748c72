package app.notch;

/** A ThreadElement that a child coroutine gets its own copy of, instead of sharing the parent's. */
public interface CopyableElement extends ThreadElement {
    KeyHolder copyForChild();
}
