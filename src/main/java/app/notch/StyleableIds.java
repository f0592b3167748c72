/*
 * Static int arrays of resource attribute ids grouped by use. attrsPanel and attrsPanelAlt hold
 * identical values, as do attrsShape and attrsShapeAlt. attrsShape also begins with the first
 * three values of attrsPrimary.
 */
package app.notch;

public abstract class StyleableIds {
   public static final int[] attrsPrimary = new int[]{16843247, 16843248, 16843249, 2130969154, 2130970271, 2130970272};
   public static final int[] attrsSecondary = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130969146, 2130969147, 2130969148, 2130969152, 2130969850, 2130969917};
   public static final int[] attrsPanel = new int[]{16842930, 16843256, 2130969241, 2130969242};
   public static final int[] attrsPanelAlt = new int[]{16842930, 16843256, 2130969241, 2130969242};
   public static final int[] attrsView = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968629, 2130968631, 2130969139, 2130969143, 2130969228, 2130969365, 2130969427, 2130969433, 2130969476, 2130969513, 2130969527, 2130969868, 2130969901, 2130970065, 2130970130, 2130970167, 2130970270, 2130970467, 2130970587};
   public static final int[] attrsSmall = new int[]{16843239, 2130969467, 2130969869};
   public static final int[] attrsGroup = new int[]{16843039, 16843040, 2130969764, 2130969770};
   public static final int[] attrsItem = new int[]{16842994, 16843062, 2130968622, 2130969777, 2130970062, 2130970142};
   public static final int[] attrsShape = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130969154, 2130970271, 2130970272, 2130970306, 2130970307};
   public static final int[] attrsShapeAlt = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130969154, 2130970271, 2130970272, 2130970306, 2130970307};
}
