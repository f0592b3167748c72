/*
 * A LifecycleHolder that also supplies a CompoundButtonHelper through getSpec.
 */
package app.notch;

public interface SpecProvider extends LifecycleHolder {
    CompoundButtonHelper getSpec();
}
