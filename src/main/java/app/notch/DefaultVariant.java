package app.notch;

/** The variant of every kind but 1. */
public final class DefaultVariant extends VariantBase {
}
