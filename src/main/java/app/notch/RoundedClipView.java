package app.notch;

/** Marks a view that clips its children to a rounded path, so hit tests honour the clip. */
public interface RoundedClipView {
}
