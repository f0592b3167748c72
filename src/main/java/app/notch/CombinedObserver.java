/*
 * Turns one ViewConfig into three animations on an AnimatedLayer and relays their change
 * notifications. The constructor copies the config's enabled flag and mode and converts its first,
 * second and third parts with toAnimation. It adds each animation to the layer and subscribes
 * itself to each, so a change in any of the three reaches onChanged. onChanged forwards it to
 * every listener added through addListener, in the order they were added.
 */
package app.notch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CombinedObserver implements TransitionCallback, Action4 {
    public final ArrayList listeners;
    public final boolean enabled;
    public final int mode;
    public final AnimatedProperty firstAnimation;
    public final AnimatedProperty secondAnimation;
    public final AnimatedProperty thirdAnimation;

    public CombinedObserver(final AnimatedLayer layer, final ViewConfig repeatedLayer) {
        super();
        this.listeners = new ArrayList();
        Objects.requireNonNull(repeatedLayer);
        this.enabled = repeatedLayer.enabled;
        this.mode = repeatedLayer.mode;
        this.firstAnimation = repeatedLayer.first.toAnimation();
        this.secondAnimation = repeatedLayer.second.toAnimation();
        this.thirdAnimation = repeatedLayer.third.toAnimation();
        layer.addAnimation(this.firstAnimation);
        layer.addAnimation(this.secondAnimation);
        layer.addAnimation(this.thirdAnimation);
        this.firstAnimation.addListener(this);
        this.secondAnimation.addListener(this);
        this.thirdAnimation.addListener(this);
    }

    @Override
    public final void onChanged() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((Action4) this.listeners.get(i)).onChanged();
        }
    }

    @Override
    public final void update(final List list, final List list2) {
    }

    public final void addListener(final Action4 action4) {
        this.listeners.add(action4);
    }
}
