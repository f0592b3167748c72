/*
 * Passes its provider to ProviderBoundBase and shares one static UrlTextUtils built from 19.
 */
package app.notch;

public final class TypedViewHolder extends ProviderBoundBase {
  public static final UrlTextUtils DEFAULT_SPACING = new UrlTextUtils(19);
  public TypedViewHolder(InitializerProvider provider) {
    super(provider);
  }
}
