package app.notch;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * A view transition (the transition library's Transition, as copied here): the animators it has
 * started and not yet seen end. AnimatorActionListener kind 9 adds each one on start.
 */
public class Transition2 {
    public final ArrayList<Animator> activeAnimators = new ArrayList<>();
}
