/*
 * Runnable that drives the host controller's ExpandAnimator, with action choosing one of three
 * steps: start, freeze or start reversed.
 */
package app.notch;

public final class LayoutTransitionTask implements Runnable{
    public final int action;
    public final AnimatorHost host;

    public LayoutTransitionTask(AnimatorHost host, int type){
        action = type;
        this.host = host;
    }

    @Override
    public final void run(){
        switch(action){
            // A forward transition starts only from phase 0 or phase 3.
            case 0:{
                ExpandAnimator baka = host.controller.animator;
                if (baka.phase == 3 || baka.phase == 0){
                    baka.startTransition(false);
                }
                return;
            }
            // When an animation is active, it is advanced once and its current values become the
            // saved start values, with startTime reset and phase 3, so the next transition resumes
            // from this pose.
            case 1:{
                ExpandAnimator baka = host.controller.animator;
                if (baka.phase != 0){
                    baka.updateAnimation();
                    baka.savedScaleX = baka.scaleX;
                    baka.savedScaleY = baka.scaleY;
                    baka.savedShadowAlpha = baka.shadowAlpha;
                    baka.savedTilt = baka.tilt;
                    baka.savedAlpha = baka.alphaOut;
                    baka.startTime = baka.currentTime;
                    baka.phase = 3;
                }
                return;
            }
            // Any action other than 0 or 1 starts the transition with true.
            default:{
                host.controller.animator.startTransition(true);
                return;
            }
        }
    }
}
