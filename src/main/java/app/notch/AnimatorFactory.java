/*
 * Creates an AnimatedTransition for each drawable and layer it is given, and passes itself along
 * so the transition can reach the parent ListItemStore.
 */
package app.notch;

public final class AnimatorFactory implements ViewAnimatorFactory {

    public final ListItemStore parent;

    public AnimatorFactory(String str, ListItemStore mo) {
        parent = mo;
    }

    @Override
    public final TransitionCallback create(AnimatedDrawable drawable, AnimationParams p, AnimatedLayer layer) {
        return new AnimatedTransition(drawable, layer, this);
    }
}
