package app.notch;

import android.animation.ValueAnimator;

import cook.duo.CookDuoView;

/**
 * Plays the presentation's keyframes from one time to another while no touch drives them: the
 * animated fraction is mapped through the session's time warp, and the frame at that time is shown.
 */
public final class OutsideInputFrameListener implements ValueAnimator.AnimatorUpdateListener {
    public final NotchPresenter host;
    public final int token;
    public final long from;
    public final long to;

    public OutsideInputFrameListener(NotchPresenter host, int token, long from, long to) {
        this.host = host;
        this.token = token;
        this.from = from;
        this.to = to;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        NotchPresenter host = this.host;
        // A frame from an older session, or one arriving after the view is gone, is ignored.
        if (token != host.sessionToken || host.view == null) return;
        if (!host.canPresent()) {
            host.dismiss(false);
            return;
        }
        host.refreshAnchor();
        float t = (Float) animation.getAnimatedValue();
        long frameTime = host.frameTime = host.timing.mix(from, to, t);
        CircleGeometry frame = host.currentFrame = host.layout.frameAt(frameTime);
        CookDuoView view = host.view;
        view.frameTime = frameTime;
        view.setPresentationFrame(frame);
        ResourceHolder state = host.state;
        // Exit is armed only while the frame time is in [300, 4405) and the exit is still pending.
        if (state.resource != null && !state.retained && frameTime >= 300L && frameTime < 4405L) {
            state.armed = true;
        }
    }
}
