/*
 * Plain holder that groups a view, its name, transition values, window id, transition and animator
 * for one animation.
 */
package app.notch;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

public final class AnimationInfo {
    public View view;
    public String name;
    public TransitionValues values;
    public WindowId windowId;
    public Transition2 transition;
    public Animator animator;
}
