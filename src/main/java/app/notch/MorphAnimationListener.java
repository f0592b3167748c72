/*
 * Drives one morph animation frame by frame. Each update checks that the presenter is still on the
 * same session and view, interpolates every CircleGeometry field from the captured start state
 * toward the layout's end state with an eased fraction, and pushes the frame and a derived frame
 * time into the view. The frame time also arms the presenter's held resource while it lies within
 * a fixed window.
 */
package app.notch;

import android.animation.ValueAnimator;

import cook.duo.CookDuoView;

/** Animation frame callback: interpolates the frame and scrubs the dual view. */
public final class MorphAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final NotchPresenter host;
    public final int generation;
    public final CircleGeometry startState;
    public final long startTime;

    public MorphAnimationListener(NotchPresenter host, int generation, CircleGeometry startState, long startTime) {
        this.host = host;
        this.generation = generation;
        this.startState = startState;
        this.startTime = startTime;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        NotchPresenter host = this.host;
        // A generation that no longer matches host.sessionToken belongs to an earlier animation,
        // so its updates are dropped instead of overwriting newer frames.
        if (generation != host.sessionToken || host.view == null) return;
        if (!host.canPresent()) {
            host.dismiss(false);
            return;
        }
        host.refreshAnchor();
        float t = (Float) animation.getAnimatedValue();
        CircleGeometry end = host.layout.end;
        float eased = AppHolder.easeInOut(t);
        CircleGeometry start = startState;
        host.currentFrame = new CircleGeometry(
                AppHolder.lerp(start.centerX, end.centerX, eased),
                AppHolder.lerp(start.centerY, end.centerY, eased),
                AppHolder.lerp(start.width, end.width, eased),
                AppHolder.lerp(start.height, end.height, eased),
                AppHolder.lerp(start.textX, end.textX, eased),
                AppHolder.lerp(start.textSize, end.textSize, eased),
                AppHolder.lerp(start.iconX, end.iconX, eased),
                AppHolder.lerp(start.iconY, end.iconY, eased),
                AppHolder.lerp(start.moduleSize, end.moduleSize, eased),
                AppHolder.lerp(start.alpha, end.alpha, eased),
                AppHolder.lerp(start.contentAlpha, end.contentAlpha, eased));
        host.applyFrame(start, AppHolder.easeInOut(t), true);
        // frameTime runs linearly from startTime at t 0 to 4655 at t 1: startTime 1000 and t 0.5
        // give 1000 + round(1827.5) = 2828.
        long frameTime = host.frameTime = startTime + Math.round((4655L - startTime) * t);
        CookDuoView view = host.view;
        CircleGeometry frame = host.currentFrame;
        view.frameTime = frameTime;
        view.setPresentationFrame(frame);
        ResourceHolder state = host.state;
        long currentTime = host.frameTime;
        // Arms only while a resource is held and not retained and frameTime lies in [300, 4405).
        if (state.resource != null && !state.retained && currentTime >= 300L && currentTime < 4405L) {
            state.armed = true;
        }
    }
}
