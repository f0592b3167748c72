/*
 * Measures the Android view behind each constraint-solver widget. It turns the widget's dimension
 * behaviours into MeasureSpecs, measures the view, clamps the result to min and max sizes, applies
 * the dimension ratio and writes everything into the ConstraintMeasure it was handed. The caller
 * must fill the int spec and padding fields before measureChild runs, because the wrap,
 * match-constraint and match-parent specs are all derived from them. canSkipMeasure lets a widget
 * keep its previous size when the new specs would not change it, and each real measure records the
 * specs it used on the widget for that test.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;

public final class ConstraintMeasurer {
   public final ConstraintLayout container;
   public final ConstraintLayout layoutRoot;
   /**
    * paddingHorizontal and paddingVertical are summed and used as the padding for child height
    * specs.
    */
   public int paddingHorizontal;
   public int paddingVertical;
   /**
    * widthSpec is the padding passed when building child width specs, and heightSpec is the parent
    * spec they are built from.
    */
   public int widthSpec;
   public int measuredWidth;
   public int heightSpec;
   /**
    * Serves as the parent spec when building child height specs.
    */
   public int measuredHeight;

   public ConstraintMeasurer(ConstraintLayout container, ConstraintLayout layoutRoot) {
       this.container = container;
      this.layoutRoot = layoutRoot;
   }

   /**
    * Returns true when the specs are identical, or when the new spec is EXACTLY at the size the
    * widget already has and the old one was AT_MOST or UNSPECIFIED; old AT_MOST 500, new EXACTLY
    * 320 and size 320 give true, while size 300 gives false.
    */
   public static boolean canSkipMeasure(int lastMeasureSpec, int measureSpec, int size) {
      boolean canSkip = true;
      if (lastMeasureSpec != measureSpec) {
         int lastMode = View.MeasureSpec.getMode(lastMeasureSpec);
         int mode = View.MeasureSpec.getMode(measureSpec);
         int specSize = View.MeasureSpec.getSize(measureSpec);
         // 1073741824 is MeasureSpec.EXACTLY, Integer.MIN_VALUE is AT_MOST and 0 is UNSPECIFIED.
         if (mode == 1073741824 && (lastMode == Integer.MIN_VALUE || lastMode == 0) && size == specSize) {
            return canSkip;
         }

         canSkip = false;
      }

      return canSkip;
   }

   public final void measureChild(ConstraintWidget widget, ConstraintMeasure measure) {
      if(widget == null) {
         return;
      }
      
      // Visibility 8 is View.GONE, so gone widgets measure as zero without the view being touched.
      if (widget.visibility == 8) {
         measure.measuredWidth = 0;
         measure.measuredHeight = 0;
         measure.measuredBaseline = 0;
         return;
      }
      
      // Without a companion widget the measure object is left as it came in.
      if (widget.companionWidget == null) {
         return;
      }
            
      Metrics metrics = ConstraintLayout.s;
         ConstraintLayout layout = this.container;
         DimensionBehaviour horizontalBehavior = measure.horizontalBehavior;
         DimensionBehaviour verticalBehavior = measure.verticalBehavior;
         int availableWidth = measure.availableWidth;
         int availableHeight = measure.availableHeight;
         int verticalPadding = this.paddingHorizontal + this.paddingVertical;
         int horizontalPadding = this.widthSpec;
         View view = widget.companionView;
         ConstraintAnchor rightAnchor = widget.rightAnchor;
         ConstraintAnchor leftAnchor = widget.leftAnchor;

      int widthMeasureSpec;
            // Ordinals follow DimensionBehaviour: 0 FIXED, 1 WRAP_CONTENT, 2 MATCH_CONSTRAINT, 3
            // MATCH_PARENT. Fixed takes the solver's availableWidth exactly, and wrap asks
            // getChildMeasureSpec for WRAP_CONTENT (-2).
            switch(horizontalBehavior.ordinal()) {
            case 0:
               widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, 1073741824);
               break;
            case 1:
               widthMeasureSpec = ViewGroup.getChildMeasureSpec(this.heightSpec, horizontalPadding, -2);
               break;
            // Match-constraint starts as a wrap spec; it stays one only under strategy 1 with
            // matchWidthDefault 1, a view height different from the widget height and no flexible
            // width, and otherwise under strategy 1 or 2 it becomes the widget's width, exactly.
            case 2:
               boolean wrapWidth = false;
               widthMeasureSpec = ViewGroup.getChildMeasureSpec(this.heightSpec, horizontalPadding, -2);
               if (widget.matchWidthDefault == 1) {
                  wrapWidth = true;
               }

               int widthStrategy = measure.measureStrategy;
               if (widthStrategy == 1 || widthStrategy == 2) {
                  boolean sameHeight = view.getMeasuredHeight() == widget.getHeight();
                  if (measure.measureStrategy == 2 || !wrapWidth || wrapWidth && sameHeight || widget.hasFlexibleWidth()) {
                     widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widget.getWidth(), 1073741824);
                  }
               }
               break;
            // Match-parent passes -1, with the padding grown by the left and right anchor margins;
            // padding 16 and margins 8 and 8 give 32.
            case 3:
               int horizontalMargin;
               if (leftAnchor != null) {
                  horizontalMargin = leftAnchor.margin;
               } else {
                  horizontalMargin = 0;
               }

               widthMeasureSpec = ViewGroup.getChildMeasureSpec(this.heightSpec,
                     horizontalPadding + (rightAnchor != null ? horizontalMargin + rightAnchor.margin : horizontalMargin), -1);
               break;
            default:
               // Any other ordinal leaves a zero spec, which is UNSPECIFIED with size 0.
               widthMeasureSpec = 0;
         }
       
      int heightMeasureSpec;
         // The height spec mirrors the width one, built from the measuredHeight field with the
         // summed padding.
         switch(verticalBehavior.ordinal()) {
         case 0:
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, 1073741824);
            break;
         case 1:
            heightMeasureSpec = ViewGroup.getChildMeasureSpec(this.measuredHeight, verticalPadding, -2);
            break;
         case 2:
            boolean wrapHeight = false;
            heightMeasureSpec = ViewGroup.getChildMeasureSpec(this.measuredHeight, verticalPadding, -2);
            if (widget.matchHeightDefault == 1) {
               wrapHeight = true;
            }

            int heightStrategy = measure.measureStrategy;
            if (heightStrategy == 1 || heightStrategy == 2) {
               boolean sameWidth = false;
               if (view.getMeasuredWidth() == widget.getWidth()) {
                  sameWidth = true;
               }

               heightStrategy = measure.measureStrategy;
               // As with width, the wrap spec survives only under strategy 1 with
               // matchHeightDefault 1, a view width different from the widget width and no
               // flexible height.
               if (heightStrategy == 2 || !wrapHeight || wrapHeight && sameWidth || widget.hasFlexibleHeight()) {
                  heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(widget.getHeight(), 1073741824);
               }
            }
            break;
         case 3:
            int verticalMargin;
            if (leftAnchor != null) {
               verticalMargin = widget.topAnchor.margin;
            } else {
               verticalMargin = 0;
            }

            heightMeasureSpec = ViewGroup.getChildMeasureSpec(this.measuredHeight,
                  verticalPadding + (rightAnchor != null ? verticalMargin + widget.bottomAnchor.margin : verticalMargin), -1);
            break;
         default:
            heightMeasureSpec = 0;
      }

         ConstraintWidget parent = (ConstraintWidgetNode)widget.companionWidget;
         // Reuse the previous measurement when the new specs still match it
         if (parent != null && AvatarCache.hasFlags(layout.l, 256) && view.getMeasuredWidth() == widget.getWidth() && view.getMeasuredWidth() < parent.getWidth() && view.getMeasuredHeight() == widget.getHeight() && view.getMeasuredHeight() < parent.getHeight() && view.getBaseline() == widget.baseline && !widget.hasStrictWidth() && canSkipMeasure(widget.lastWidthSpec, widthMeasureSpec, widget.getWidth()) && canSkipMeasure(widget.lastHeightSpec, heightMeasureSpec, widget.getHeight())) {
         // Reuse also requires hasFlags to pass for 256, the view's size and baseline to equal the
         // widget's, each side to be smaller than the parent's, and no strict width; the cached
         // size is then reported without calling measure.
         measure.measuredWidth = widget.getWidth();
         measure.measuredHeight = widget.getHeight();
         measure.measuredBaseline = widget.baseline;
      } else {
         // The flags below feed the ratio step: a side can follow the ratio only if it is
         // match-constraint with a positive ratio while the other side is match-parent or fixed.
         DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
         boolean horizontalMatchConstraint;
         if (horizontalBehavior == matchConstraint) {
            horizontalMatchConstraint = true;
         } else {
            horizontalMatchConstraint = false;
         }

         boolean verticalMatchConstraint;
         if (verticalBehavior == matchConstraint) {
            verticalMatchConstraint = true;
         } else {
            verticalMatchConstraint = false;
         }

         DimensionBehaviour matchParent = DimensionBehaviour.MATCH_PARENT;
         DimensionBehaviour fixed = DimensionBehaviour.FIXED;
         boolean verticalFixed;
         if (verticalBehavior != matchParent && verticalBehavior != fixed) {
            verticalFixed = false;
         } else {
            verticalFixed = true;
         }

         boolean horizontalFixed;
         if (horizontalBehavior == matchParent || horizontalBehavior == fixed) {
            horizontalFixed = true;
         } else {
            horizontalFixed = false;
         }

         boolean horizontalRatio;
         if (horizontalMatchConstraint && widget.dimensionRatio > 0.0F) {
            horizontalRatio = true;
         } else {
            horizontalRatio = false;
         }

         boolean verticalRatio;
         if (verticalMatchConstraint && widget.dimensionRatio > 0.0F) {
            verticalRatio = true;
         } else {
            verticalRatio = false;
         }

         if (view != null) {
               ConstraintLayoutParams params = (ConstraintLayoutParams)view.getLayoutParams();
            int strategy = measure.measureStrategy;
            int height;
            int baseline;
            int width;
            // When both sides are match-constraint at default 0 and the strategy is neither 1 nor
            // 2, zeros are reported and the view is not measured at all.
            if (strategy != 1 && strategy != 2 && horizontalMatchConstraint && widget.matchWidthDefault == 0 && verticalMatchConstraint && widget.matchHeightDefault == 0) {
               height = 0;
               baseline = 0;
               width = 0;
            } else {
               // Helper views lay out their referenced widgets through applyLayout instead of a
               // plain measure.
               if (view instanceof ReferencedViewHelper && widget instanceof ConstraintContainerBase) {
                  ((ReferencedViewHelper)view).applyLayout((ConstraintContainerBase)widget, widthMeasureSpec, heightMeasureSpec);
               } else {
                  view.measure(widthMeasureSpec, heightMeasureSpec);
               }

                // The specs used are saved on the widget so that canSkipMeasure can compare
                // against them on the next pass.
                widget.lastWidthSpec = widthMeasureSpec;
                  widget.lastHeightSpec = heightMeasureSpec;
                  widget.needsLayout = false;
               int viewWidth = view.getMeasuredWidth();
               int viewHeight = view.getMeasuredHeight();
               baseline = view.getBaseline();
               // Only positive limits apply, min first and then max, so max wins when they
               // conflict: minWidth 48, maxWidth 40 and a 30-pixel view give 40.
               int minWidth = widget.minWidth;
               if (minWidth > 0) {
                  width = Math.max(minWidth, viewWidth);
               } else {
                  width = viewWidth;
               }

               int maxWidth = widget.maxWidth;
               if (maxWidth > 0) {
                  width = Math.min(maxWidth, width);
               }

               int minHeight = widget.minHeight;
               if (minHeight > 0) {
                  height = Math.max(minHeight, viewHeight);
               } else {
                  height = viewHeight;
               }

               int maxHeight = widget.maxHeight;
               if (maxHeight > 0) {
                  height = Math.min(maxHeight, height);
               }

               // The ratio step is skipped when hasFlags passes for 1; otherwise a height of 101
               // with ratio 2.0 gives width (int)(202+0.5)=202, and a width of 101 gives height
               // (int)(50.5+0.5)=51.
               if (!AvatarCache.hasFlags(layout.l, 1)) {
                  if (horizontalRatio && verticalFixed) {
                     width = (int)(height * widget.dimensionRatio + 0.5F);
                  } else if (verticalRatio && horizontalFixed) {
                     height = (int)(width / widget.dimensionRatio + 0.5F);
                  }
               }

               // When clamping or the ratio changed a side, the view is measured again with that
               // side EXACTLY at the new size, and the view's own answer replaces the computed
               // one.
               if (viewWidth != width || viewHeight != height) {
                  if (viewWidth != width) {
                     widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
                  }

                  if (viewHeight != height) {
                     heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, 1073741824);
                  }

                  view.measure(widthMeasureSpec, heightMeasureSpec);
                  widget.lastWidthSpec = widthMeasureSpec;
                  widget.lastHeightSpec = heightMeasureSpec;
                  widget.needsLayout = false;
                  width = view.getMeasuredWidth();
                  height = view.getMeasuredHeight();
                  baseline = view.getBaseline();
               }
            }

               boolean hasBaseline;
               // A baseline of -1 means the view has none.
               if (baseline != -1) {
                  hasBaseline = true;
               } else {
                  hasBaseline = false;
               }

               boolean changed;
               // changed reports whether the final size differs from what the solver offered; a
               // baseline that moved away from the widget's also counts as a change.
               if (width == measure.availableWidth && height == measure.availableHeight) {
                  changed = false;
               } else {
                  changed = true;
               }

               measure.changed = changed;
               // needsRelayout on the layout params forces hasBaseline on.
               if (params.needsRelayout) {
                  hasBaseline = true;
               }

               if (hasBaseline && baseline != -1 && widget.baseline != baseline) {
                  measure.changed = true;
               }

               measure.measuredWidth = width;
               measure.measuredHeight = height;
               measure.hasBaseline = hasBaseline;
               measure.measuredBaseline = baseline;
         }
      }
   }
}
