/*
 * Offsets a view while window insets animate: onPrepare records its on-screen Y, onStart
 * translates it by how far layout moved it, and onEnd clears the translation. Each
 * WindowInsetsAnimation gets an AnimationState2 in animationStates from first use until onEnd.
 * onProgress copies each running animation's fraction into its state, then passes the insets and
 * the list of states to the host's dispatchProgress.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import androidx.core.graphics.Insets;

public final class InsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    public final HashMap animationStates;
    public final InsetsAnimationState host;
    public ArrayList runningAnimations;
    public List animations;

    public InsetsAnimationCallback(InsetsAnimationState insetsAnimationState) {
        super(0);
        this.animationStates = new HashMap();
        this.host = insetsAnimationState;
    }

    /**
     * Creates and caches a state the first time an animation is seen; impl is set to an
     * AnimationCompat only on API 30 and above.
     */
    public final AnimationState2 stateFor(WindowInsetsAnimation windowInsetsAnimation) {
        AnimationState2 state = (AnimationState2) this.animationStates.get(windowInsetsAnimation);
        if (state == null) {
            state = new AnimationState2(0, null, 0L);
            if (Build.VERSION.SDK_INT >= 30) {
                state.impl = new AnimationCompat(windowInsetsAnimation);
            }
            this.animationStates.put(windowInsetsAnimation, state);
        }
        return state;
    }

    @Override
    public final void onEnd(WindowInsetsAnimation animation) {
        InsetsAnimationState state = this.host;
        // translationY goes back to 0 to undo the onStart offset, and the map entry is dropped so
        // ended animations are not kept.
        stateFor(animation);
        ((View) state.view).setTranslationY(0f);
        this.animationStates.remove(animation);
    }

    @Override
    public final void onPrepare(WindowInsetsAnimation animation) {
        InsetsAnimationState state = this.host;
        stateFor(animation);
        View view = (View) state.view;
        int[] location = (int[]) state.location;
        // startY holds the screen Y from before the insets change, which onStart compares with the
        // new position.
        view.getLocationOnScreen(location);
        state.startY = location[1];
    }

    @Override
    public final WindowInsets onProgress(WindowInsets windowInsets, List list) {
        List list2;
        // One backing list is reused across frames, and animations is a read-only view of it, so
        // the host sees the current frame's states.
        ArrayList arrayList = this.runningAnimations;
        if (arrayList == null) {
            ArrayList arrayList2 = new ArrayList(list.size());
            this.runningAnimations = arrayList2;
            list2 = Collections.unmodifiableList(arrayList2);
            this.animations = list2;
        } else {
            arrayList.clear();
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            WindowInsetsAnimation animation = (WindowInsetsAnimation) list.get(i);
            AnimationState2 state = stateFor(animation);
            float fraction = animation.getFraction();
            state.impl.setFraction(fraction);
            this.runningAnimations.add(state);
        }
        InsetsAnimationState state = this.host;
        WindowInsetsCompat snapshot = WindowInsetsCompat.toWindowInsetsCompat(windowInsets);
        state.dispatchProgress(snapshot, animations);
        return snapshot.toWindowInsets();
    }

    @Override
    public final WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
        InsetsAnimationState state = this.host;
        stateFor(animation);
        Insets lowerBound = Insets.toCompatInsets(bounds.getLowerBound());
        Insets upperBound = Insets.toCompatInsets(bounds.getUpperBound());
        View view = (View) state.view;
        int[] location = (int[]) state.location;
        view.getLocationOnScreen(location);
        int i = location[1];
        int viewTop = state.startY;
        // For example, startY 1200 and a new Y of 900 give offsetY 300, so translationY draws the
        // view back where it was.
        state.offsetY = viewTop - i;
        view.setTranslationY(state.offsetY);
        InsetsApi30Helper.prepareBounds();
        WindowInsetsAnimation.Bounds bounds2 = InsetsApi30Helper.newInsetsBounds(lowerBound.toPlatformInsets(), upperBound.toPlatformInsets());
        return bounds2;
    }
}
