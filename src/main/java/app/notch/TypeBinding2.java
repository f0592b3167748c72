/*
 * Immutable record linking a view class and a model class to the ResourceLoader2 stored as binder,
 * all fixed at construction.
 */
package app.notch;

public final class TypeBinding2 {

    public final Class viewClass;
    public final Class modelClass;
    public final ResourceLoader2 binder;

    public TypeBinding2(Class view, Class model, ResourceLoader2 modelUpdater) {
        this.viewClass = view;
        this.modelClass = model;
        this.binder = modelUpdater;
    }
}
