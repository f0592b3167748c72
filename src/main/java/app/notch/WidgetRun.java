/*
 * Base for one axis of a widget in a dependency-graph layout solver, with start, end and dimension
 * nodes that other runs point at. Static helpers map a constraint anchor to the matching node of
 * the widget it targets, and the add methods link nodes in both directions. Subclasses supply
 * target wiring, dimension updates, reset and chain checks. resolveAgainst settles the size by
 * match mode once both anchor nodes have values, then places start and end using margins and bias.
 */
package app.notch;

import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;

public abstract class WidgetRun implements StateListener2 {
   public int matchMode;
   public RunGroup runGroup;
   public DimensionBehaviour dimensionBehaviour;
   public final DimensionDependency dimension = new DimensionDependency(this);
   public int orientation = 0;
   public boolean resolved = false;
   public final DependencyNode start = new DependencyNode(this);
   public final DependencyNode end = new DependencyNode(this);
   public int runType = 1;
   public ConstraintWidget widget;

   public WidgetRun(ConstraintWidget widget) {
      this.widget = widget;
   }

   /**
    * Links both ways: target is added to node.targets and node to target.dependencies; margin
    * replaces any earlier value.
    */
   public static void addTarget(DependencyNode node, DependencyNode target, int margin) {
      node.targets.add(target);
      node.margin = margin;
      target.dependencies.add(node);
   }

   /**
    * By the ordinal from EnumUtils, 1 and 3 give the horizontal start and end, 2 and 4 the
    * vertical start and end, and 5 the vertical baseline; an unconnected anchor or another type
    * gives null.
    */
   public static DependencyNode getAnchorNode(ConstraintAnchor anchor) {
      ConstraintAnchor target = anchor.target;
      if (target != null) {
         int type = EnumUtils.ordinal(target.type);
         ConstraintWidget owner = target.owner;
         if (type == 1) {
            return owner.horizontalRun.start;
         }
         if (type == 2) {
            return owner.verticalRun.start;
         }
         if (type == 3) {
            return owner.horizontalRun.end;
         }
         if (type == 4) {
            return owner.verticalRun.end;
         }
         if (type == 5) {
            return owner.verticalRun.baseline;
         }
      }
      return null;
   }

   /**
    * Like getAnchorNode but the axis picks the run, so types 1 and 2 both map to start and 3 and 4
    * to end; other types give null.
    */
   public static DependencyNode getAxisAnchorNode(ConstraintAnchor anchor, int axis) {
      ConstraintAnchor target = anchor.target;
      if (target != null) {
         ConstraintWidget owner = target.owner;
         WidgetRun run;
         if (axis == 0) {
            run = owner.horizontalRun;
         } else {
            run = owner.verticalRun;
         }
         int type = EnumUtils.ordinal(target.type);
         if (type == 1 || type == 2) {
            return run.start;
         }
         if (type == 3 || type == 4) {
            return run.end;
         }
      }
      return null;
   }

   /**
    * The node waits on both the target and this run's dimension, with marginFactor scaling the
    * dependency's value; both target and dependency list the node as a dependent.
    */
   public final void addDependentTarget(DependencyNode node, DependencyNode target, int marginFactor, DimensionDependency dependency) {
      node.targets.add(target);
      node.targets.add(dimension);
      node.marginFactor = marginFactor;
      node.marginDependency = dependency;
      target.dependencies.add(node);
      dependency.dependencies.add(node);
   }

   public abstract void applyTargets();

   public abstract void updateDimension();

   public abstract void reset();

   /**
    * The minimum is applied first and a positive maximum last, so 0 means no upper bound; with min
    * 50 and max 200, a size of 300 gives 200 and 20 gives 50.
    */
   public final int clampDimension(int size, int axis) {
      if (axis == 0) {
         ConstraintWidget widget = this.widget;
         int maxWidth = widget.maxWidth;
         int clamped = Math.max(widget.minWidth, size);
         if (maxWidth > 0) {
            clamped = Math.min(maxWidth, clamped);
         }
         if (clamped != size) {
            return clamped;
         }
      } else {
         ConstraintWidget widget = this.widget;
         int maxHeight = widget.maxHeight;
         int clamped = Math.max(widget.minHeight, size);
         if (maxHeight > 0) {
            clamped = Math.min(maxHeight, clamped);
         }
         if (clamped != size) {
            return clamped;
         }
      }
      return size;
   }

   /**
    * Returns 0 until the dimension node has been resolved.
    */
   public long getResolvedDimension() {
      DependencyNode dimension = this.dimension;
      if (dimension.resolved) {
         return dimension.value;
      }
      return 0L;
   }

   public abstract boolean isChainable();

   /**
    * Both anchors need targets; getAnchorNode would return null and the resolved check would fail.
    */
   public final void resolveAgainst(ConstraintAnchor startAnchor, ConstraintAnchor endAnchor, int axis) {
      DependencyNode startNode = getAnchorNode(startAnchor);
      DependencyNode endNode = getAnchorNode(endAnchor);
      if (startNode.resolved && endNode.resolved) {
         int startValue = startNode.value;
         // Margins move start inward and end inward: start 0 with margin 10 and end 300 with
         // margin 20 give 10, 280 and distance 270.
         int startPos = startAnchor.getMargin() + startValue;
         int endPos = endNode.value - endAnchor.getMargin();
         int distance = endPos - startPos;
         DimensionDependency dimension = this.dimension;
         if (!dimension.resolved) {
            DimensionBehaviour behaviour = this.dimensionBehaviour;
            DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
            // Only MATCH_CONSTRAINT sizes are computed here; other sizes must already be resolved
            // for positioning to happen.
            if (behaviour == matchConstraint) {
               int matchMode = this.matchMode;
               if (matchMode != 0) {
                  if (matchMode != 1) {
                     if (matchMode != 2) {
                        if (matchMode == 3) {
                           ConstraintWidget widget = this.widget;
                           WidgetRun horizontal = widget.horizontalRun;
                           WidgetRun vertical;
                           // The ratio applies only if at least one axis is not ratio-matched;
                           // with both in mode 3 nothing resolves here.
                           if (horizontal.dimensionBehaviour != matchConstraint || horizontal.matchMode != 3 || (vertical = widget.verticalRun).dimensionBehaviour != matchConstraint || vertical.matchMode != 3) {
                              DependencyNode other = (axis == 0 ? widget.verticalRun : horizontal).dimension;
                              if (other.resolved) {
                                 float ratio = widget.dimensionRatio;
                                 // Height is the other size divided by the ratio, width the other
                                 // size times it, rounded: other 200 with ratio 2 gives 100 or
                                 // 400.
                                 dimension.resolve(axis == 1 ? (int) (other.value / ratio + 0.5F) : (int) (ratio * other.value + 0.5F));
                              }
                           }
                        }
                     } else {
                        ConstraintWidget widget = this.widget;
                        ConstraintWidget parent = widget.parent;
                        if (parent != null) {
                           DependencyNode parentDimension = (axis == 0 ? parent.horizontalRun : parent.verticalRun).dimension;
                           if (parentDimension.resolved) {
                              float percent = axis == 0 ? widget.percentWidth : widget.percentHeight;
                              // Percent of the parent's resolved size, rounded and clamped: 400 at
                              // 0.25 gives 100.
                              dimension.resolve(clampDimension((int) (parentDimension.value * percent + 0.5F), axis));
                           }
                        }
                     }
                  } else {
                     // The wrap size is clamped and then capped at the available distance.
                     dimension.resolve(Math.min(clampDimension(dimension.wrapValue, axis), distance));
                  }
               } else {
                  // Mode 0 fills the whole distance, clamped to the widget's limits.
                  dimension.resolve(clampDimension(distance, axis));
               }
            }
         }
         if (dimension.resolved) {
            int size = dimension.value;
            DependencyNode end = this.end;
            DependencyNode start = this.start;
            // An exact fit pins start and end to the anchor positions without using bias.
            if (size == distance) {
               start.resolve(startPos);
               end.resolve(endPos);
               return;
            }
            float bias = axis == 0 ? this.widget.horizontalBias : this.widget.verticalBias;
            // Both anchors on the same node center the widget on that point, ignoring margins.
            if (startNode == endNode) {
               startPos = startNode.value;
               endPos = endNode.value;
               bias = 0.5F;
            }
            // Bias splits the free space: startPos 10, endPos 280, size 100 and bias 0.3 give
            // start 61 and end 161.
            start.resolve((int) ((endPos - startPos - size) * bias + (startPos + 0.5F)));
            end.resolve(start.value + dimension.value);
         }
      }
   }
}
