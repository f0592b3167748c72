package app.notch;

/** Returns its input unchanged. */
public final class IdentityTransformer implements Transformer {
  /**
   * Returns the same instance, so the caller sees any later changes made to it.
   */
  @Override
  public final ContentPayload2 transform(ContentPayload2 root) {
    return root;
  }
}
