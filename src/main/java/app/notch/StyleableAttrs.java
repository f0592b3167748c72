/*
 * Holds four fixed arrays of attribute ids. A styled-attribute lookup returns values in the order
 * of the array passed, so index i of the result refers to the id at position i here. Reordering an
 * array shifts every index.
 */
package app.notch;

/** Attribute id arrays used when reading styled attributes. */
public abstract class StyleableAttrs {
  public static final int[] smallAttrs = {
    2130969984, 2130969985
  };

  public static final int[] largeAttrs = {
    2130969986, 2130969987, 2130969998, 2130969999, 2130970000, 2130970001, 2130970002,
    2130970003, 2130970004, 2130970005, 2130970006
  };

  public static final int[] mediumAttrs = {
    2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994,
    2130969995, 2130969996, 2130969997
  };

  public static final int[] extraAttrs = {
    2130970007, 2130970008, 2130970009, 2130970010, 2130970011, 2130970012, 2130970013
  };
}
