/*
 * Declares one callback, notifyChanged, taking nothing and returning nothing.
 */
package app.notch;

public interface Notifier {

  void notifyChanged();

}
