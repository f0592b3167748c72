package app.notch;

/** The variant of kind 1. */
public final class AlternateVariant extends VariantBase {
}
