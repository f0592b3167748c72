/*
 * Contract for building a Holder from a model object and reporting a model Class.
 */
package app.notch;

public interface ModelFactory {

    Holder createModel(Object obj);

    Class getModelClass();
}
