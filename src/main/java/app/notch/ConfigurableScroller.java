/*
 * Interface combining StateProvider2 and MutableProvider without adding members.
 */
package app.notch;

public interface ConfigurableScroller extends StateProvider2, MutableProvider {

}
