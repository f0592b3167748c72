/*
 * Marker type that adds no members to ItemDecorator.
 */
package app.notch;

public interface ObservableSource extends ItemDecorator {}
