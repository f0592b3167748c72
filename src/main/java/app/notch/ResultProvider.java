/*
 * Single-method interface for anything that hands back a ResourceModel result.
 */
package app.notch;

public interface ResultProvider {
    ResourceModel getResult();
}
