/*
 * Restarts the small-view reveal for an island's recording, clock or music page, chosen by kind 0,
 * 1 or any other value. Each path checks that the island's offset view is the view in the page's
 * small slot, cancels the page's previous AnimatorHandle, and makes the view fully opaque and
 * visible. It then either releases the new handle at once or runs a 500 ms ValueAnimator that
 * releases it on end. Finally the handle is queued on the island for later cancelling, or
 * cancelled at once if the island is inactive.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

public final class ShowSmallViewTask implements Runnable {
    public final int kind;

    public final IslandMotionListener holder;

    public ShowSmallViewTask(IslandMotionListener holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    private void showRecordingView() {
        IslandPresentation islandPresentation;
        islandPresentation = this.holder.island;
        View streamView;
        AnimatorHandle anim;
        final RecordingPage scene =
                (RecordingPage) islandPresentation.host.imgFixed;
        streamView = islandPresentation.faceOffsetX;
        // A view that is not the current small-slot view for the page's transition type is
        // rejected with IllegalArgumentException before anything is cancelled.
        if(streamView != scene.host.state.smallSlot(scene.stateHolder.transitionType).view) {
            throw new IllegalArgumentException(
                    "Actual source Recording Small required");
        }
        // Each page keeps one handle: the previous handle is cancelled and the new one stored in
        // its place, so a later call cancels this one.
        anim = scene.runningAnimator;
        if(anim != null) {
            anim.cancel();
        }
        anim = new AnimatorHandle(scene, streamView);
        scene.runningAnimator = anim;
        final ValueAnimator animator;
        View boundView;
        boundView = anim.view;
        try {
            // Cancelling any running view property animation first keeps it from overriding the
            // alpha and visibility set next.
            boundView.animate().cancel();
            boundView.setAlpha(1.0F);
            boundView.setVisibility(View.VISIBLE);
            // Below API 31 (Android 12) the handle is released immediately, with no animation.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                anim.release();
            } else {
                // Animates from 10 (0.5 × 20) down to 0 over 500 ms (250 × 2); the kind-4 update
                // listener applies each value through the handle.
                anim.animator = ValueAnimator.ofFloat(0.5F * 20.0F, 0.0f);
                anim.animator.setDuration(250L * 2);
                anim.animator.addUpdateListener(new AnimationUpdateListener(anim,
                        4));
                animator = anim.animator;
                // Releasing on end ties the handle's cleanup to the animation's finish.
                AnimatorListener endListener = new AnimatorListener(anim::release);
                animator.addListener(endListener);
                anim.animator.start();
            }
        } catch(Exception e) {
            // The handle is still released if setting up fails.
            anim.release();
        }
        // An active island keeps the handle in pendingCancels so it can cancel it later; an
        // inactive island has it cancelled now.
        if(islandPresentation.isActive()) {
            islandPresentation.pendingCancels.add(anim);
        } else {
            anim.cancel();
        }
    }

    private void showClockView() {
        IslandPresentation islandPresentation;
        islandPresentation = this.holder.island;
        View clockView;
        AnimatorHandle anim;
        final ClockPageController scene =
                (ClockPageController) islandPresentation.host.imgFixed;
        clockView = islandPresentation.clockOffsetX;
        // Same checks as the recording path, against the slot for the page kind's layout type; the
        // clock page keeps its handle in pendingTask, and its update listener is kind 0.
        if(clockView != scene.host.state.smallSlot(scene.pageKind.notchLayoutType).view) {
            throw new IllegalArgumentException(
                    "Actual source Clock Small required");
        }
        anim = scene.pendingTask;
        if(anim != null) {
            anim.cancel();
        }
        anim = new AnimatorHandle(scene, clockView);
        scene.pendingTask = anim;
        final ValueAnimator animator;
        View boundView;
        boundView = anim.view;
        try {
            boundView.animate().cancel();
            boundView.setAlpha(1.0F);
            boundView.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                anim.release();
            } else {
                anim.animator = ValueAnimator.ofFloat(0.5F * 20.0F, 0.0f);
                anim.animator.setDuration(250L * 2);
                anim.animator.addUpdateListener(new AnimationUpdateListener(anim,
                        0));
                animator = anim.animator;
                AnimatorListener endListener = new AnimatorListener(anim::release);
                animator.addListener(endListener);
                anim.animator.start();
            }
        } catch(Exception e) {
            anim.release();
        }
        if(islandPresentation.isActive()) {
            islandPresentation.pendingCancels.add(anim);
        } else {
            anim.cancel();
        }
    }

    private void showMusicView() {
        MusicScene musicScene;
        View musicSmallView;
        AnimatorHandle widthAnim;
        final AnimatorHandle widthAnim2;
        final IslandPresentation islandPrimary;

        islandPrimary = holder.island;

        musicScene = (MusicScene) islandPrimary.host.imgFixed;
        musicSmallView = islandPrimary.musicOffsetX;
        // Unlike the other two paths, the music path first checks that it is on the main thread.
        MusicScene.checkMainThread();
        // The music slot is looked up by the fixed MUSIC layout type rather than by a field of the
        // page.
        if(musicSmallView != musicScene.scene.state.smallSlot(NotchLayoutType.MUSIC).view) {
            throw new IllegalArgumentException(
                    "Actual service.v3 Music Small View required");
        }
        widthAnim = musicScene.spinTask;
        if(widthAnim != null) {
            widthAnim.cancel();
        }
        widthAnim2 = new AnimatorHandle(musicScene, musicSmallView);
        musicScene.spinTask = widthAnim2;

        View handleView;
        handleView = widthAnim2.view;

        try {
            handleView.animate().cancel();
            handleView.setAlpha(1.0F);
            handleView.setVisibility(View.VISIBLE);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                widthAnim2.release();
            } else {
                widthAnim2.animator = ValueAnimator.ofFloat(0.5F * 20.0F, 0.0f);
                widthAnim2.animator.setDuration(250L * 2);

                ValueAnimator valueAnimator2 = widthAnim2.animator;

                // The music view uses a kind-2 update listener.
                AnimationUpdateListener listener = new AnimationUpdateListener(
                        widthAnim2, 2);

                valueAnimator2.addUpdateListener(listener);

                ValueAnimator finalAnimator1 = widthAnim2.animator;
                AnimatorListener endListener = new AnimatorListener(widthAnim2::release);
                finalAnimator1.addListener(endListener);


                widthAnim2.animator.start();
            }
        } catch(Exception e) {
            widthAnim2.release();
        }


        boolean isActive = islandPrimary.isActive();

        if(isActive) {
            islandPrimary.pendingCancels.add(widthAnim2);
        } else {
            widthAnim2.cancel();
        }
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                showRecordingView();
                break;
            case 1:
                showClockView();
                break;
            default:
                showMusicView();
        }
    }
}
