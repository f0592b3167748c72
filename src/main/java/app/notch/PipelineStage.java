/*
 * Implements ViewAnimatorFactory with nine final references supplied at construction, all null
 * through the no-argument constructor, plus an initialized flag that starts false. create ignores
 * its arguments and the stored references and returns null on every call, so callers get no
 * transition callback from it.
 */
package app.notch;

public final class PipelineStage implements ViewAnimatorFactory {
  public final TypeRegistry first;
  public final StateProvider3 second;
  public final ColorAnimSpec third;
  public final ListItemStore fourth;
  public final ColorAnimSpec fifth;
  public final ListItemStore sixth;
  public final ListItemStore seventh;
  public final ListItemStore eighth;
  public final ListItemStore ninth;
  /**
   * Unlike the references it is not final, and nothing in this class changes it.
   */
  public boolean initialized = false;

  public PipelineStage() {
    this(null, null, null, null, null, null, null, null, null);
  }

  public PipelineStage(
      TypeRegistry first,
      StateProvider3 second,
      ColorAnimSpec third,
      ListItemStore fourth,
      ColorAnimSpec fifth,
      ListItemStore sixth,
      ListItemStore seventh,
      ListItemStore eighth,
      ListItemStore ninth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.sixth = sixth;
    this.seventh = seventh;
    this.eighth = eighth;
    this.ninth = ninth;
  }

  @Override
  public TransitionCallback create(AnimatedDrawable drawable, AnimationParams config, AnimatedLayer layer) {
    return null;
  }
}
