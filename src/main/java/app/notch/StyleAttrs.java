/*
 * Groups attribute resource id arrays into static constants for cards, progress indicators,
 * sliders, toggles and buttons.
 */
package app.notch;

public abstract class StyleAttrs {

    /**
     * Each array lists its ids in ascending order, the order Android requires for styleable
     * attribute arrays.
     */
    public static final int[] cardAttrs = new int[]{
            2130968665, 2130969117, 2130969118,
            2130969639, 2130969640, 2130970559, 2130970589};

    public static final int[] progressAttrs = {2130969053, 2130969060};

    public static final int[] sliderAttrs = new int[]{2130969209, 2130970176,
            2130970177, 2130970427};

    public static final int[] toggleAttrs = new int[]{2130970169, 2130970175};

    public static final int[] buttonAttrs = new int[]{2130968730, 2130968733,
            2130968737, 2130968739, 2130969021, 2130970493,
            2130970494};
}
