/*
 * Empty implementation of MarkerInterface5 that adds no members.
 */
package app.notch;

public final class MarkerImpl implements MarkerInterface5 {}
