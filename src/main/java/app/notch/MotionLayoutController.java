/*
 * Builds and measures two copies of the MotionLayout's constraint widget tree, one for each end of
 * a transition, and turns them into per-view motion state. setConstraintSets clones the layout's
 * root into startRoot and endRoot, applies each ConstraintSet and solves both trees.
 * applyConstraintSets reads the solved widgets to build a PathState per child in layout.D, filling
 * start and end keys and linking views that target other views. measure then sizes both roots,
 * blends the layout size between them and updates each PathState from layout.D, spreading stagger
 * offsets when the transition asks for them. The roots, the two sets and layout.D are the state
 * these calls share.
 */
package app.notch;

import androidx.constraintlayout.motion.widget.Debug;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;

public final class MotionLayoutController {

   /**
    * The owning MotionLayout; the methods read its measure specs, sizes, widget root and its
    * view-to-PathState map D.
    */
   public final MotionLayout layout;
   /**
    * Constraint set for the transition start; null until setConstraintSets, and while null the
    * start root is neither configured nor measured.
    */
   public ConstraintSet startSet;
   /**
    * Constraint set for the transition end; measureRoots treats null as no width/height swap, but
    * the end root is measured either way.
    */
   public ConstraintSet endSet;
   /**
    * Widget tree solved under startSet; replaced by a fresh clone on every setConstraintSets call.
    */
   public ConstraintWidgetNode startRoot;
   /**
    * Widget tree solved under endSet, built the same way as startRoot.
    */
   public ConstraintWidgetNode endRoot;
   public int width;
   public int height;

   /**
    * Starts with empty roots and no sets; setConstraintSets later replaces both roots.
    */
   public MotionLayoutController(MotionLayout layout) {
      this.layout = layout;
      this.startRoot = new ConstraintWidgetNode();
      this.endRoot = new ConstraintWidgetNode();
      this.startSet = null;
      this.endSet = null;
   }

   /**
    * Rebuilds dstGroup as a copy of srcGroup's direct children. The identity map pairs each source
    * widget with its copy, starting with the group itself, so connections can be rewired to point
    * at copies instead of originals.
    */
   public static void cloneWidgetTree(ConstraintWidgetNode srcGroup, ConstraintWidgetNode dstGroup) {
      ArrayList srcChildren = srcGroup.children;
      HashMap identity = new HashMap();
      identity.put(srcGroup, dstGroup);
      // Old children are dropped first so cloning into the same group twice does not pile up
      // widgets.
      dstGroup.children.clear();
      dstGroup.copyConnections(srcGroup, identity);
      int i0 = 0;

      for(int length = srcChildren.size(); i0 < length; ++i0) {
         ConstraintWidget widget = (ConstraintWidget)srcChildren.get(i0);
          ConstraintWidget fillParent;
         // The tests run in this order and the first match wins, so a type tested earlier takes
         // precedence; any other widget becomes a plain ConstraintWidget.
         if (widget instanceof BarrierWidget) {
            fillParent = new BarrierWidget();
         } else if (widget instanceof Guideline) {
            fillParent = new Guideline();
         } else if (widget instanceof FlowWidget) {
            fillParent = new FlowWidget();
         } else if (widget instanceof MeasuringLayout) {
            fillParent = new MeasuringLayout();
         } else if (widget instanceof ConstraintWidgetGroup) {
            fillParent = new ConstraintWidgetGroup();
         } else {
            fillParent = new ConstraintWidget();
         }

         dstGroup.children.add(fillParent);
         ConstraintWidget parent = fillParent.parent;
         if (parent != null) {
            ((ConstraintWidgetNode)parent).children.remove(fillParent);
            fillParent.reset();
         }

         // The copy's parent is set to the destination group, matching the list it was just added
         // to.
         fillParent.parent = dstGroup;
         identity.put(widget, fillParent);
      }

      int i1 = 0;

      // Connections are copied in a second pass so every source child already has its copy in the
      // identity map when any sibling's links are rewired.
      for(int length = srcChildren.size(); i1 < length; ++i1) {
         ConstraintWidget widget = (ConstraintWidget)srcChildren.get(i1);
         ((ConstraintWidget)identity.get(widget)).copyConnections(widget, identity);
      }

   }

   /**
    * Checks the root itself, then only the root's direct children in order, and returns the first
    * widget bound to the view or null; deeper descendants are not searched.
    */
   public static ConstraintWidget findWidget(ConstraintWidgetNode root, View view) {
      if (root.view == view) {
         return root;
      } else {
         ArrayList children = root.children;
         int n = children.size();

         for(int i = 0; i < n; ++i) {
            ConstraintWidget widget = (ConstraintWidget)children.get(i);
            if (widget.view == view) {
               return widget;
            }
         }

         return null;
      }
   }

   /**
    * Rebuilds layout.D with a fresh PathState per child and fills each one's start and end keys
    * from the widgets solved in startRoot and endRoot. It reads solved bounds, so it belongs after
    * setConstraintSets.
    */
   public final void applyConstraintSets() {
      MotionLayout layout = this.layout;
      int childCount = layout.getChildCount();
      // Clearing drops PathState objects left over from views that are no longer children.
      layout.D.clear();
      // Id-to-state lookup used for linking below; if two children share an id, the later one wins
      // here, though both stay in layout.D.
      SparseArray<PathState> array = new SparseArray<>();
      int[] ints = new int[childCount];

      int i;
      PathState frame;
      View view;
      for(i = 0; i < childCount; ++i) {
         view = layout.getChildAt(i);
         frame = new PathState(view);
         int id = view.getId();
         ints[i] = id;
         array.put(id, frame);
         layout.D.put(view, frame);
      }

      for(i = 0; i < childCount; ++i) {
         view = layout.getChildAt(i);
         frame = (PathState)layout.D.get(view);
         if (frame != null) {
            ConstraintWidget widget;
            Rect bounds;
            if (this.startSet != null) {
               widget = findWidget(this.startRoot, view);
               if (widget != null) {
                  // Bounds come from the widget's solved position in the start tree.
                  bounds = MotionLayout.o(layout, widget);
                  ConstraintSet set = this.startSet;
                  int width = layout.getWidth();
                  int height = layout.getHeight();
                  int transitionFlags = set.transitionFlags;
                  // A nonzero transitionFlags remaps the rectangle against the layout's current
                  // width and height into the frame's reusable scratchRect, which then stands in
                  // for the bounds.
                  if (transitionFlags != 0) {
                     PathState.applyTransform(bounds, frame.scratchRect, transitionFlags, width, height);
                     bounds = frame.scratchRect;
                  }

                  KeyPoint startKey = frame.startKey;
                  // The start key sits at progress 0 and weight 0; the end key below uses 1 and 1.
                  startKey.progress = 0.0F;
                  startKey.weight = 0.0F;
                  frame.applyKey(startKey);
                  startKey.applyBounds(bounds.left, bounds.top, bounds.width(), bounds.height());
                  ConstraintState constraint = set.getConstraint(frame.viewId);
                  startKey.applyState(constraint);
                  // This alpha feeds the stagger spread in measure, where NaN sends the view to
                  // the fallback based on its end key.
                  frame.alpha = constraint.attributes.alpha;
                  frame.startMotion.setRect(bounds, set, transitionFlags, frame.viewId);
                  frame.startFrame = constraint.frame.startFrame;
                  WidgetAttributes attributes = constraint.attributes;
                  frame.maxValue = attributes.maxValue;
                  frame.pivotValue = attributes.pivotValue;
                  Context context = frame.view.getContext();
                  int type = attributes.resourceKind;
                  String path = attributes.resourcePath;
                  int resId = attributes.resourceId;
                  Object obj;
                  // resourceKind picks the interpolator: -2 loads an animation resource by
                  // resourceId, -1 parses resourcePath as an easing curve, 0, 1, 2, 4 and 5 map to
                  // standard Android interpolators, and any other kind, 3 included, leaves none.
                  switch (type) {
                     case -2:
                        obj = AnimationUtils.loadInterpolator(context, resId);
                        break;
                     case -1:
                        EasingCurve spline = EasingCurve.parse(path);
                        obj = new CurveInterpolator2(spline, 0);
                        break;
                     case 0:
                        obj = new AccelerateDecelerateInterpolator();
                        break;
                     case 1:
                        obj = new AccelerateInterpolator();
                        break;
                     case 2:
                        obj = new DecelerateInterpolator();
                        break;
                     case 4:
                        obj = new BounceInterpolator();
                        break;
                     case 5:
                        obj = new OvershootInterpolator();
                        break;
                     default:
                        obj = null;
                        break;
                  }

                  frame.interpolator = (Interpolator)obj;
               } else if (layout.N != 0) {
                  StringBuilder sb = (new StringBuilder(Debug.getLoc())).append("no widget for  ");
                  sb.append(Debug.getName(view));
                  sb.append(" (");
                  sb.append(view.getClass().getName());
                  sb.append(")");
                  Log.e("MotionLayout", sb.toString());
               }
            }

            if (this.endSet != null) {
               widget = findWidget(this.endRoot, view);
               if (widget != null) {
                  bounds = MotionLayout.o(layout, widget);
                  ConstraintSet set = this.endSet;
                  int width = layout.getWidth();
                  int height = layout.getHeight();
                  int transitionFlags = set.transitionFlags;
                  if (transitionFlags != 0) {
                     PathState.applyTransform(bounds, frame.scratchRect, transitionFlags, width, height);
                     bounds = frame.scratchRect;
                  }

                  // Unlike the start side, the end side takes only bounds and constraint state;
                  // alpha, interpolator and the other attribute values come from the start set
                  // alone.
                  KeyPoint endKey = frame.endKey;
                  endKey.progress = 1.0F;
                  endKey.weight = 1.0F;
                  frame.applyKey(endKey);
                  endKey.applyBounds(bounds.left, bounds.top, bounds.width(), bounds.height());
                  endKey.applyState(set.getConstraint(frame.viewId));
                  frame.endMotion.setRect(bounds, set, transitionFlags, frame.viewId);
               } else if (layout.N != 0) {
                  StringBuilder sb = (new StringBuilder(Debug.getLoc())).append("no widget for  ");
                  sb.append(Debug.getName(view));
                  sb.append(" (");
                  sb.append(view.getClass().getName());
                  sb.append(")");
                  Log.e("MotionLayout", sb.toString());
               }
            }
         }
      }

      // Third pass, run once every PathState exists: a view whose start key names a target id gets
      // both its keys linked to that target's state.
      for(i = 0; i < childCount; ++i) {
         // ints keeps child order, so this visits the same views as the loops above.
         PathState frame2 = (PathState)array.get(ints[i]);
         int index = frame2.startKey.targetId;
         if (index != -1) {
            PathState startFrame = (PathState)array.get(index);
            KeyPoint startKey = startFrame.startKey;
            frame2.startKey.link(startFrame, startKey);
            frame2.endKey.link(startFrame, startFrame.endKey);
         }
      }

   }

   /**
    * Measures both roots with the given measure specs, swapping them for a root whose set has
    * nonzero transitionFlags; for example with flags set, specs (W, H) are passed as (H, W). A
    * null end set counts as no swap, and a null start set skips the start root.
    */
   public final void measureRoots(int width, int height) {
      MotionLayout layout = this.layout;
      int optimizationLevel = layout.getOptimizationLevel();
      ConstraintSet endSet;
      // At the layout's start state the end root is measured first; otherwise the start root goes
      // first.
      if (layout.y == layout.getStartState()) {
         ConstraintWidgetNode endRoot = this.endRoot;
         endSet = this.endSet;
         int transitionFlags = endSet != null ? endSet.transitionFlags : 0;
         layout.m(endRoot, optimizationLevel, transitionFlags != 0 ? height : width, transitionFlags != 0 ? width : height);
         ConstraintSet startSet = this.startSet;
         if (startSet != null) {
            ConstraintWidgetNode startRoot = this.startRoot;
            int startFlags = startSet.transitionFlags;
            layout.m(startRoot, optimizationLevel, startFlags != 0 ? height : width, startFlags != 0 ? width : height);
         }
      } else {
         ConstraintSet startSet = this.startSet;
         if (startSet != null) {
            ConstraintWidgetNode startRoot = this.startRoot;
            int startFlags = startSet.transitionFlags;
            layout.m(startRoot, optimizationLevel, startFlags != 0 ? height : width, startFlags != 0 ? width : height);
         }

         ConstraintWidgetNode endRootx = this.endRoot;
         endSet = this.endSet;
         int transitionFlags = endSet != null ? endSet.transitionFlags : 0;
         layout.m(endRootx, optimizationLevel, transitionFlags != 0 ? height : width, endSet != null && endSet.transitionFlags != 0 ? width : height);
      }

   }

   /**
    * Installs new start and end sets: both roots are rebuilt from the layout's current widget
    * tree, given its measurer, configured with their set and solved.
    */
   public final void setConstraintSets(ConstraintSet startSet, ConstraintSet endSet) {
      this.startSet = startSet;
      this.endSet = endSet;
      this.startRoot = new ConstraintWidgetNode();
      ConstraintWidgetNode endRoot = new ConstraintWidgetNode();
      this.endRoot = endRoot;
      ConstraintWidgetNode startRoot = this.startRoot;
      boolean flag = MotionLayout.E0;
      MotionLayout layout = this.layout;
      // Both roots and their measure holders use the layout root's measurer.
      WidgetMeasurer measurer = layout.f.measurer;
      startRoot.measurer = measurer;
      startRoot.measureHolder.measurer = measurer;
      measurer = layout.f.measurer;
      endRoot.measurer = measurer;
      endRoot.measureHolder.measurer = measurer;
      startRoot.children.clear();
      this.endRoot.children.clear();
      cloneWidgetTree(layout.f, this.startRoot);
      cloneWidgetTree(layout.f, this.endRoot);
      // With layout.H above 0.5 the start set is applied first, otherwise the end set; since
      // applyConstraintSet measures endRoot when a set has transition flags, this order decides
      // which constraints endRoot holds at that moment.
      if (layout.H > 0.5) {
         if (startSet != null) {
            this.applyConstraintSet(this.startRoot, startSet);
         }

         this.applyConstraintSet(this.endRoot, endSet);
      } else {
         this.applyConstraintSet(this.endRoot, endSet);
         if (startSet != null) {
            this.applyConstraintSet(this.startRoot, startSet);
         }
      }

      this.startRoot.usesMotion = layout.j();
      this.startRoot.solver.solve(this.startRoot);
      this.endRoot.usesMotion = layout.j();
      this.endRoot.solver.solve(this.endRoot);
      ViewGroup.LayoutParams params = layout.getLayoutParams();
      if (params != null) {
         int width = params.width;
         DimensionBehaviour wrapContent = DimensionBehaviour.WRAP_CONTENT;
         // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; on that axis both roots are switched to
         // wrap-content sizing after solving.
         if (width == -2) {
            this.startRoot.setWidthBehavior(wrapContent);
            this.endRoot.setWidthBehavior(wrapContent);
         }

         if (params.height == -2) {
            this.startRoot.setHeightBehavior(wrapContent);
            this.endRoot.setHeightBehavior(wrapContent);
         }
      }

   }

   /**
    * Reads the stored measure specs, measures both roots, picks a size blended between their
    * results and hands it to the layout, then updates every child's PathState and, if the
    * transition asks, spreads stagger offsets.
    */
   public final void measure() {
      MotionLayout layout = this.layout;
      int widthMeasureSpec = layout.A;
      int heightMeasureSpec = layout.B;
      int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
      layout.o0 = widthMode;
      layout.p0 = heightMode;
      this.measureRoots(widthMeasureSpec, heightMeasureSpec);
      boolean nestedInMotion = layout.getParent() instanceof MotionLayout;
      // 1073741824 is MeasureSpec.EXACTLY; the roots are remeasured and their sizes recorded
      // unless this layout sits inside another MotionLayout with exact specs on both axes, and j0
      // records whether start and end sizes differ.
      if (!nestedInMotion || widthMode != 1073741824 || heightMode != 1073741824) {
         this.measureRoots(widthMeasureSpec, heightMeasureSpec);
         layout.k0 = this.startRoot.getWidth();
         layout.l0 = this.startRoot.getHeight();
         layout.m0 = this.endRoot.getWidth();
         int endHeight = this.endRoot.getHeight();
         layout.n0 = endHeight;
         layout.j0 = layout.k0 != layout.m0 || layout.l0 != endHeight;
      }

      int w = layout.k0;
      int h = layout.l0;
      // Integer.MIN_VALUE and 0 are AT_MOST and UNSPECIFIED; on such an axis the size is blended
      // by q0, e.g. start width 100, end width 200 and q0 0.25 give 125, while with EXACTLY the
      // start size is used.
      if (layout.o0 == Integer.MIN_VALUE || layout.o0 == 0) {
         w = (int)((float)w + layout.q0 * (float)(layout.m0 - w));
      }

      if (layout.p0 == Integer.MIN_VALUE || layout.p0 == 0) {
         h = (int)((float)h + layout.q0 * (float)(layout.n0 - h));
      }

      boolean dirty = this.startRoot.measureDirty || this.endRoot.measureDirty;
      boolean layoutDirty = this.startRoot.layoutDirty || this.endRoot.layoutDirty;

      layout.l(widthMeasureSpec, heightMeasureSpec, w, h, dirty, layoutDirty);
      int childCount = layout.getChildCount();
       layout.y0.a();
      layout.L = true;
      SparseArray<PathState> array = new SparseArray<>();

      int a;
      for(a = 0; a < childCount; ++a) {
         View childAt = layout.getChildAt(a);
         PathState state = (PathState)layout.D.get(childAt);
         array.put(childAt.getId(), state);
      }

      int width = layout.getWidth();
      int height = layout.getHeight();
       // A transition priority other than -1 overrides every child's own priority.
       LayoutConstraint c = layout.t.c;
      a = -1;
      if (c != null) {
         a = c.priority;
      }

      int i;
      if (a != -1) {
         for(i = 0; i < childCount; ++i) {
            PathState state = (PathState)layout.D.get(layout.getChildAt(i));
            if (state != null) {
               state.priority = a;
            }
         }
      }

      SparseBooleanArray array2 = new SparseBooleanArray();
      int[] ids = new int[layout.D.size()];
      int count = 0;

      // Views named as targets are collected first; a view named by several children is listed
      // once per mention and so updated that many times.
      for(i = 0; i < childCount; ++i) {
         PathState state = (PathState)layout.D.get(layout.getChildAt(i));
         int targetId = state.startKey.targetId;
         if (targetId != -1) {
            array2.put(targetId, true);
            ids[count] = state.startKey.targetId;
            ++count;
         }
      }

      // Target views are updated before the rest so their frames are computed before those of the
      // children linked to them.
      for(i = 0; i < count; ++i) {
         PathState state = (PathState)layout.D.get(layout.findViewById(ids[i]));
         if (state != null) {
            layout.t.e(state);
            state.updateFrame(width, height, layout.getNanoTime());
         }
      }

      // Then every child that is not a target; states missing from layout.D are skipped.
      for(i = 0; i < childCount; ++i) {
         View childAt2 = layout.getChildAt(i);
         PathState state = (PathState)layout.D.get(childAt2);
         if (!array2.get(childAt2.getId()) && state != null) {
            layout.t.e(state);
            state.updateFrame(width, height, layout.getNanoTime());
         }
      }

       LayoutConstraint c2 = layout.t.c;
      float alpha;
      // With no transition constraint the stagger is 0 and every offset is left as it was.
      if (c2 != null) {
         alpha = c2.alpha;
      } else {
         alpha = 0.0F;
      }

      // Spread the start offsets of the children over the range given by the transition
      if (alpha != 0.0F) {
         boolean reversed;
         // A negative stagger reverses the order of the spread; only its magnitude is used below.
         if (alpha < 0.0) {
            reversed = true;
         } else {
            reversed = false;
         }

         alpha = Math.abs(alpha);
         float max = -3.4028235E38F;
         float min = Float.MAX_VALUE;
         float max2 = -3.4028235E38F;
         float min2 = Float.MAX_VALUE;

         int j;
         PathState state;
         for(a = 0; a < childCount; ++a) {
            state = (PathState)layout.D.get(layout.getChildAt(a));
            // The first child that has its own stagger value switches every child to the
            // value-based spread and ends the method; until then, children without one add their
            // end-key sum, or difference when reversed, to min2 and max2.
            if (Float.isNaN(state.alpha)) {
               KeyPoint endKey = state.endKey;
               float startValue = endKey.startValue;
               float endValue = endKey.endValue;
               float v;
               if (reversed) {
                  v = endValue - startValue;
               } else {
                  v = endValue + startValue;
               }

               min2 = Math.min(min2, v);
               max2 = Math.max(max2, v);
            } else {
               for(j = 0; j < childCount; ++j) {
                  state = (PathState)layout.D.get(layout.getChildAt(j));
                  if (!Float.isNaN(state.alpha)) {
                     min = Math.min(min, state.alpha);
                     max = Math.max(max, state.alpha);
                  }
               }

               // Children without a value keep their previous scale and offset in this branch.
               for(i = 0; i < childCount; ++i) {
                  state = (PathState)layout.D.get(layout.getChildAt(i));
                  if (!Float.isNaN(state.alpha)) {
                      // Scale is 1/(1 - s) and offsets run from s at the smallest value to 0 at
                      // the largest; e.g. s 0.4 and values 0, 5, 10 give scale about 1.67 and
                      // offsets 0.4, 0.2, 0, and reversed gives 0, 0.2, 0.4.
                      state.scale = 1.0F / (1.0F - alpha);
                     if (reversed) {
                        state.offset = alpha - (max - state.alpha) / (max - min) * alpha;
                     } else {
                        state.offset = alpha - (state.alpha - min) * alpha / (max - min);
                     }
                  }
               }

               return;
            }
         }

         // Reached only when no child has its own value: every child gets an offset from its
         // end-key sum placed between min2 and max2, by the same formula.
         for(j = 0; j < childCount; ++j) {
            state = (PathState)layout.D.get(layout.getChildAt(j));
            KeyPoint endKey = state.endKey;
            float startValue = endKey.startValue;
            float endValue = endKey.endValue;
            if (reversed) {
               startValue = endValue - startValue;
            } else {
               startValue += endValue;
            }

            state.scale = 1.0F / (1.0F - alpha);
            state.offset = alpha - (startValue - min2) * alpha / (max2 - min2);
         }

      }
   }

   /**
    * Configures rootWidget's children from set: builds an id-to-widget map, copies each view's
    * constraints into layout params and onto its widget, then rebuilds container widgets' child
    * lists from their helpers' referenced ids.
    */
   public final void applyConstraintSet(ConstraintWidgetNode rootWidget, ConstraintSet set) {
      SparseArray<ConstraintWidget> array = new SparseArray<>();
      ConstraintLayoutParams params = new ConstraintLayoutParams();
      array.clear();
      // Id 0, the usual parent id in ConstraintLayout, and the layout's own id both resolve to the
      // root widget.
      array.put(0, rootWidget);
      MotionLayout layout = this.layout;
      array.put(layout.getId(), rootWidget);
      // A set with transition flags first measures endRoot, whichever root was passed, with exact
      // specs built from the layout's height for width and its width for height.
      if (set != null && set.transitionFlags != 0) {
         ConstraintWidgetNode endRoot = this.endRoot;
         int optimizationLevel = layout.getOptimizationLevel();
         int heightSpec = View.MeasureSpec.makeMeasureSpec(layout.getHeight(), 1073741824);
         int widthSpec = View.MeasureSpec.makeMeasureSpec(layout.getWidth(), 1073741824);
         boolean flag = MotionLayout.E0;
         layout.m(endRoot, optimizationLevel, heightSpec, widthSpec);
      }

      ArrayList children = rootWidget.children;

      ConstraintWidget widget;
      int i;

      int size;
      // All children are mapped before the next loop because helpers and params resolve sibling
      // widgets by id through this map.
      for(i = 0; i < children.size(); ++i) {
         widget = (ConstraintWidget)children.get(i);
         widget.inLayout = true;
         array.put(widget.view.getId(), widget);
      }

      ArrayList children2 = rootWidget.children;
      for(i = 0; i < children2.size(); ++i) {
         widget = (ConstraintWidget)children2.get(i);
         View view = widget.view;
         int viewId = view.getId();
         HashMap constraints = set.constraints;
         if (constraints.containsKey(viewId)) {
            ConstraintState constraintState = (ConstraintState)constraints.get(viewId);
            if (constraintState != null) {
               // One params object is reused for every child and is only overwritten when the set
               // holds a state for that view.
               constraintState.applyTo(params);
            }
         }

         widget.setTopPosition(set.getConstraint(view.getId()).position.top);
         widget.setLeftPosition(set.getConstraint(view.getId()).position.left);
         if (view instanceof ConstraintHelper) {
            ConstraintHelper constraintHelper = (ConstraintHelper)view;
            viewId = constraintHelper.getId();
            constraints = set.constraints;
            if (constraints.containsKey(viewId)) {
               ConstraintState constraintState = (ConstraintState)constraints.get(viewId);
               // A helper view applies its constraints only when its widget is a group widget.
               if (constraintState != null && widget instanceof ConstraintWidgetGroup) {
                  constraintHelper.applyConstraints(constraintState, (ConstraintWidgetGroup)widget, params, array);
               }
            }

            if (view instanceof Barrier) {
               Barrier barrier = (Barrier)view;
               barrier.k();
            }
         }

         params.resolveLayoutDirection(layout.getLayoutDirection());
         boolean flag = MotionLayout.E0;
         layout.g(false, view, widget, params, array);
         // Visibility mode 1 keeps the view's own visibility; any other mode takes the value
         // stored in the set.
         if (set.getConstraint(view.getId()).visibility.visibilityMode == 1) {
            widget.visibility = view.getVisibility();
         } else {
            widget.visibility = set.getConstraint(view.getId()).visibility.visibilityValue;
         }
      }

      ArrayList children3 = rootWidget.children;
      size = children3.size();

      // Last pass, once every widget has its constraints: container widgets drop their old
      // references, refill them from the helper's referenced ids through the map, and mark each
      // referenced widget dirty.
      for(i = 0; i < size; ++i) {
         ConstraintWidget widget2 = (ConstraintWidget)children3.get(i);
         if (widget2 instanceof ConstraintContainerBase) {
            ConstraintHelper helper = (ConstraintHelper)widget2.view;
            ConstraintWidgetGroup group = (ConstraintWidgetGroup)widget2;
            group.childCount = 0;
            Arrays.fill(group.childArray, null);

            for(int j = 0; j < helper.referencedCount; ++j) {
               int referencedId = helper.referencedIds[j];
               group.addWidget((ConstraintWidget)array.get(referencedId));
            }

            ConstraintContainerBase base = (ConstraintContainerBase)group;

            for(int j = 0; j < base.childCount; ++j) {
               ConstraintWidget widgetX = base.childArray[j];
               if (widgetX != null) {
                  widgetX.dirty = true;
               }
            }
         }
      }

   }
}
