/*
 * One-shot listener on a scene root that starts a pending transition just before the next draw, or
 * abandons it if the root detaches first. On pre-draw it registers the transition as running on
 * that root, captures the root's values and pauses transitions already running there. It then
 * pairs start and end captured values using the strategies listed in transitionTypes, and unpaired
 * entries become appear or disappear pairs. Conflicting animators in the same window are cancelled
 * before the transition's animators are created and run. Both callbacks unregister the listener,
 * so each registration fires at most once.
 */
package app.notch;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowId;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class TransitionOnPreDraw implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    /**
     * The root whose tree observer and attach state this listener is registered on. Both callbacks
     * unregister from it.
     */
    public FrameLayout sceneRoot;
    public Transition2 transition;

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        // Unregistering first stops a later pre-draw from starting this transition once the root
        // is gone.
        FrameLayout frameLayout = this.sceneRoot;
        frameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        frameLayout.removeOnAttachStateChangeListener(this);
        TransitionTracker.pendingScenes.remove(frameLayout);
        // Every transition still running on the detached root is paused, then this transition's
        // captured values are cleared.
        ArrayList arrayList = (ArrayList) TransitionTracker.getRunningTransitions().get(frameLayout);
        if (arrayList != null && arrayList.size() > 0) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                ((Transition2) arrayList.get(i)).pause(frameLayout);
            }
        }
        this.transition.clearValues(true);
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        FrameLayout frameLayout = this.sceneRoot;
        // Removed before anything else, so the callback runs once even when the transition is not
        // started.
        frameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        frameLayout.removeOnAttachStateChangeListener(this);
        // Only a root still listed in pendingScenes goes on. If a detach already removed it, the
        // draw proceeds without a transition.
        ArrayList arrayList = TransitionTracker.pendingScenes;
        if (!arrayList.remove(frameLayout)) {
            return true;
        }
        IndexedHashMap runningTransitions = TransitionTracker.getRunningTransitions();
        ArrayList arrayList2 = (ArrayList) runningTransitions.get(frameLayout);
        ArrayList arrayList3 = null;
        // The copy of earlier transitions is taken before this one is added, so the pause below
        // does not reach the new transition.
        if (arrayList2 == null) {
            arrayList2 = new ArrayList();
            runningTransitions.put(frameLayout, arrayList2);
        } else if (arrayList2.size() > 0) {
            arrayList3 = new ArrayList(arrayList2);
        }
        Transition2 transition = this.transition;
        arrayList2.add(transition);
        transition.addListener(new SceneTransitionListener(this, runningTransitions));
        transition.captureValues(frameLayout, false);
        if (arrayList3 != null) {
            int size0 = arrayList3.size();
            for (int i0 = 0; i0 < size0; i0++) {
                ((Transition2) arrayList3.get(i0)).pause(frameLayout);
            }
        }
        // startTargets and endTargets are parallel lists: the entries at one index form a
        // start/end pair. A null on either side marks a view that only appears or only disappears.
        transition.startTargets = new ArrayList<>();
        transition.endTargets = new ArrayList<>();
        NotchSettings notchSettings = transition.startMaps;
        NotchSettings notchSettings2 = transition.endMaps;
        // Working maps built from each side's viewValues. Matched entries are removed from them,
        // so each captured view joins at most one pair and later strategies only see what is left.
        IndexedMap simpleArrayMap = new IndexedHashMap((IndexedHashMap) notchSettings.viewValues);
        IndexedMap simpleArrayMap2 = new IndexedHashMap((IndexedHashMap) notchSettings2.viewValues);
        int i = 0;
        while (true) {
            // Strategies run in array order, so earlier ones take precedence. 1 pairs by view
            // identity, 2 by transition name, 3 by view id and 4 by item id; other values match
            // nothing.
            int[] iArr = transition.transitionTypes;
            if (i < iArr.length) {
                int i2 = iArr[i];
                if (i2 != 1) {
                    if (i2 != 2) {
                        if (i2 != 3) {
                            if (i2 == 4) {
                                // Item-id matching pairs a start view with the end view under the
                                // same id. It does so only if both are valid targets and both
                                // still have unmatched captured values.
                                LongIndexedMap longIndexedMap = (LongIndexedMap) notchSettings.itemIdValues;
                                int size5 = longIndexedMap.size();
                                for (int i8 = 0; i8 < size5; i8++) {
                                    View view6 = (View) longIndexedMap.valueAt(i8);
                                    if (view6 != null && transition.isValidTarget(view6)) {
                                        long itemId = longIndexedMap.keyAt(i8);
                                        View view7 = (View) ((LongIndexedMap) notchSettings2.itemIdValues).get(itemId);
                                        if (view7 != null && transition.isValidTarget(view7)) {
                                            CapturedValues transitionValues10 = (CapturedValues) simpleArrayMap.get(view6);
                                            CapturedValues transitionValues11 = (CapturedValues) simpleArrayMap2.get(view7);
                                            if (transitionValues10 != null && transitionValues11 != null) {
                                                transition.startTargets.add(transitionValues10);
                                                transition.endTargets.add(transitionValues11);
                                                simpleArrayMap.remove(view6);
                                                simpleArrayMap2.remove(view7);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Id matching follows the same rule, using SparseArray keys.
                            SparseArray sparseArray = (SparseArray) notchSettings.idValues;
                            SparseArray sparseArray2 = (SparseArray) notchSettings2.idValues;
                            int size = sparseArray.size();
                            for (int i3 = 0; i3 < size; i3++) {
                                View view = (View) sparseArray.valueAt(i3);
                                if (view != null && transition.isValidTarget(view)) {
                                    View view1 = (View) sparseArray2.get(sparseArray.keyAt(i3));
                                    if (view1 != null && transition.isValidTarget(view1)) {
                                        CapturedValues transitionValues = (CapturedValues) simpleArrayMap.get(view);
                                        CapturedValues transitionValues2 = (CapturedValues) simpleArrayMap2.get(view1);
                                        if (transitionValues != null && transitionValues2 != null) {
                                            transition.startTargets.add(transitionValues);
                                            transition.endTargets.add(transitionValues2);
                                            simpleArrayMap.remove(view);
                                            simpleArrayMap2.remove(view1);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Name matching looks up the end view stored under the same transition
                        // name.
                        IndexedMap arrayMap = (IndexedHashMap) notchSettings.nameValues;
                        IndexedMap arrayMap2 = (IndexedHashMap) notchSettings2.nameValues;
                        int size2 = arrayMap.size;
                        for (int i4 = 0; i4 < size2; i4++) {
                            View view2 = (View) arrayMap.valueAt(i4);
                            if (view2 != null && transition.isValidTarget(view2)) {
                                View view3 = (View) arrayMap2.get(arrayMap.keyAt(i4));
                                if (view3 != null && transition.isValidTarget(view3)) {
                                    CapturedValues transitionValues3 = (CapturedValues) simpleArrayMap.get(view2);
                                    CapturedValues transitionValues4 = (CapturedValues) simpleArrayMap2.get(view3);
                                    if (transitionValues3 != null && transitionValues4 != null) {
                                        transition.startTargets.add(transitionValues3);
                                        transition.endTargets.add(transitionValues4);
                                        simpleArrayMap.remove(view2);
                                        simpleArrayMap2.remove(view3);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Identity matching walks backwards because removeAt shifts later entries
                    // down. The end entry is removed as soon as it is found, even if the pair is
                    // then rejected because its view is not a valid target.
                    for (int size3 = simpleArrayMap.size - 1; size3 >= 0; size3--) {
                        View view4 = (View) simpleArrayMap.keyAt(size3);
                        if (view4 != null && transition.isValidTarget(view4)) {
                            CapturedValues transitionValues5 = (CapturedValues) simpleArrayMap2.remove(view4);
                            if (transitionValues5 != null && transition.isValidTarget(transitionValues5.view)) {
                                CapturedValues transitionValues6 = (CapturedValues) simpleArrayMap.removeAt(size3);
                                transition.startTargets.add(transitionValues6);
                                transition.endTargets.add(transitionValues5);
                            }
                        }
                    }
                }
                i++;
            } else {
                // Whatever remains after all strategies stays unpaired. Leftover start values pair
                // with null ends and leftover end values with null starts, for valid targets only.
                int i5 = 0;
                while (i5 < simpleArrayMap.size) {
                    CapturedValues transitionValues7 = (CapturedValues) simpleArrayMap.valueAt(i5);
                    if (transition.isValidTarget(transitionValues7.view)) {
                        transition.startTargets.add(transitionValues7);
                        transition.endTargets.add(null);
                    }
                    i5++;
                }
                for (int i6 = 0; i6 < simpleArrayMap2.size; i6++) {
                    CapturedValues transitionValues8 = (CapturedValues) simpleArrayMap2.valueAt(i6);
                    if (transition.isValidTarget(transitionValues8.view)) {
                        transition.endTargets.add(transitionValues8);
                        transition.startTargets.add(null);
                    }
                }
                IndexedMap runningAnimators = Transition2.getRunningAnimators();
                int size4 = runningAnimators.size;
                WindowId windowId = frameLayout.getWindowId();
                // Scanned backwards because entries may be removed during the loop. Only animators
                // whose views are in the same window as this root are considered.
                for (int i7 = size4 - 1; i7 >= 0; i7--) {
                    Animator animator = (Animator) runningAnimators.keyAt(i7);
                    if (animator != null) {
                        RunningAnimation animationInfo = (RunningAnimation) runningAnimators.get(animator);
                        if (animationInfo != null) {
                            View view5 = animationInfo.view;
                            if (view5 != null && windowId.equals(animationInfo.windowId)) {
                                CapturedValues currentValues = transition.getTransitionValues(view5, true);
                                CapturedValues matchedValues = transition.getMatchedTransitionValues(view5, true);
                                // When this transition holds no values for the view, the end map's
                                // entry is used for the comparison instead.
                                if (currentValues == null && matchedValues == null) {
                                    matchedValues = (CapturedValues) ((IndexedHashMap) transition.endMaps.viewValues).get(view5);
                                }
                                if (currentValues != null || matchedValues != null) {
                                    CapturedValues transitionValues9 = animationInfo.values;
                                    Transition2 transition2 = animationInfo.transition;
                                    // When the old animation's transition reports that a
                                    // transition is required between its stored values and the new
                                    // ones, a running or started animator is cancelled. An
                                    // animator that has not started is simply dropped from the
                                    // map.
                                    if (transition2.isTransitionRequired(transitionValues9, matchedValues)) {
                                        transition2.getRootTransition().getClass();
                                        if (animator.isRunning() || animator.isStarted()) {
                                            animator.cancel();
                                        } else {
                                            runningAnimators.remove(animator);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Animators are built from the full captured maps together with the paired target
                // lists, then started.
                transition.createAnimators(frameLayout, transition.startMaps, transition.endMaps, transition.startTargets, transition.endTargets);
                transition.runAnimators();
                // Returning true lets the current frame draw.
                return true;
            }
        }
    }
}
