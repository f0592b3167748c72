package app.notch;

/** Base of the two variants CookLauncherUtils.createVariant picks between (kind 1 or any other). */
public abstract class VariantBase {
}
