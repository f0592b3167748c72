/*
 * Moves an IslandPresentation through one stage of showing or hiding the island, working on views,
 * the page type (slider) and the page's continuation (imgFixed) held by its host. Several kinds
 * chain into others by building a new StateRunnable: kind 1 prepares standby and then runs kind 0,
 * kind 3 runs kind 6 through runSafely, and kind 0 may wait for stability and then run kind 10.
 * Kind 4 starts an opening animation or the MotionLayout transition. Kinds 5, 6 and 8 set the
 * visibility and alpha of the host's views.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import androidx.constraintlayout.widget.ConstraintSet;

public final class StateRunnable implements Runnable {
    public final int kind;
    public final IslandPresentation owner;
    public StateRunnable(IslandPresentation owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // kind selects one step of the island's show/hide sequence
        switch (kind) {
            case 0:
                IslandPresentation owner = this.owner;
                // Kind 0 is valid only on the download page while suppressHide is set; in every
                // other state it throws.
                if (((Defaults) owner.host.slider) == Defaults.DOWNLOAD && owner.suppressHide) {
                    RelativeLayout flex = (RelativeLayout) owner.host.imgFlex;
                    boolean auto = owner.liveSource;
                    // With the flex view present, the download is presented, shown live unless
                    // liveSource is set. A live source without it waits via runWhenStable and then
                    // runs kind 10. Otherwise it records the show time, lifts the restriction, and
                    // reports back.
                    if (flex != null) {
                        owner.suppressHide = false;
                        owner.presentDownload(!auto);
                    } else if (auto) {
                        ((IslandContext) owner.host.btnPlus).shortcutOwner.getClass();
                        ViewStateTracker.onViewShown(null);
                        owner.runWhenStable(new StateRunnable(owner, 10));
                    } else {
                        ((IslandContext) owner.host.btnPlus).shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
                        ((IslandContext) owner.host.btnPlus).restricted = false;
                        ViewStateTracker.onViewShown(null);
                        owner.restoreWindowFlags();
                        owner.restoreWindowFlags();
                        ((PolicyContinuation) owner.host.imgFixed).onReturn();
                        owner.reportFailure(null);
                    }
                } else {
                    throw new IllegalStateException("Actual unloaded Download continuation required");
                }
                break;
            case 1:
                owner = this.owner;
                owner.prepareStandbyNow(new StateRunnable(owner, 0));
                break;
            case 2:
                this.owner.expand();
                break;
            case 3:
                owner = this.owner;
                owner.runSafely(new StateRunnable(owner, 6));
                break;
            case 4:
                owner = this.owner;
                // Kind 4 does nothing once the presentation is detached.
                if (owner.isAttached()) {
                    if (((Defaults) owner.host.slider) == Defaults.NOTIFICATION && owner.liveSource && owner.startBounds != null) {
                        // The notification animation is created once; the inner check also
                        // requires an active, attached owner and a null primaryAnimation, so a
                        // repeated run starts no second animation.
                        if (((Defaults) owner.host.slider) == Defaults.NOTIFICATION && owner.liveSource && owner.isActive() && owner.isAttached() && owner.primaryAnimation == null) {
                            owner.primaryAnimation = new CancelableOpening(new NotifController(owner), owner.startBounds, (Handler) owner.host.prefsStore);
                            owner.primaryAnimation.start();
                        }
                    } else if (owner.liveSource && owner.pendingBounds != null) {
                        // Other live pages with pending bounds use secondaryAnimation under the
                        // same create-once rule.
                        if (owner.liveSource && owner.isActive() && owner.isAttached() && owner.secondaryAnimation == null) {
                            owner.secondaryAnimation = new CancelableOpening(new NotifController(owner), owner.pendingBounds, (Handler) owner.host.prefsStore);
                            owner.secondaryAnimation.start();
                        }
                    } else {
                        String currentKey = ((Defaults) owner.host.slider).label;
                        float f = ((MotionLayout) owner.host.dismissTask).getProgress();
                        if (owner.liveSource) {
                            owner.hideLayers();
                        }
                        if (!owner.liveSource && owner.pendingBounds != null) {
                            String sourceId = ((Defaults) owner.host.slider).label;
                            float[] vertices = null;
                            // Cached vertices are used only when they belong to this page's label.
                            // They are cloned, so the shared cache array is never handed to the
                            // layout code.
                            if (SiriSettings.cachedVertices != null && SiriSettings.consumedRect != null &&  sourceId.equals(SiriSettings.consumedSource)) {
                                vertices =  SiriSettings.cachedVertices.clone();
                            }
                            ConstraintSet cs = ((MotionLayout) owner.host.dismissTask).getConstraintSet(R.id.start);
                            if (vertices != null && cs != null) {
                                int widgetId = owner.host.btnMinus.getId();
                                // vertices holds x and y translation at indexes 0 and 1, and width
                                // and height at 2 and 3. The sizes are rounded, so 120.6 becomes
                                // 121.
                                cs.setTranslationX(widgetId, vertices[0]);
                                cs.setTranslationY(widgetId, vertices[1]);
                                int width = Math.round(vertices[2]);
                                cs.getConstraint(widgetId).layout.mWidth = width;
                                int height = Math.round(vertices[3]);
                                cs.getConstraint(widgetId).layout.mHeight = height;
                                ((MotionLayout) owner.host.dismissTask).updateState(R.id.start, cs);
                            }
                        }
                        ((MotionLayout) owner.host.dismissTask).transitionToEnd();
                        if (!owner.liveSource) {
                            ((IslandContext) owner.host.btnPlus).shortcutOwner.getClass();
                            ((IslandContext) owner.host.btnPlus).shortcutOwner.getClass();
                            IslandAnimationController cc2 = (IslandAnimationController) owner.host.notchFixedBtn;
                            // A page area with zero width or height after the transition starts
                            // means there is nothing visible, so the island is hidden.
                            if (cc2.pageStates.getWidth() == 0 || cc2.pageStates.getHeight() == 0) {
                                cc2.hideIsland();
                            }
                        }
                    }
                }
                break;
            case 5:
                PolicyContinuation continuation;
                // Clock, recording, welcome and expiry pages only signal the continuation. Other
                // pages first make the flex view, btnMinus and displayRoot visible and fully
                // opaque.
                if (this.owner.host.isClockPage() || this.owner.host.isRecordingPage() || CornerRadiusController.isWelcomeOrExpiry(this.owner.host)) {
                    continuation = (PolicyContinuation) this.owner.host.imgFixed;
                    continuation.onSourceOpening();
                } else {
                    ((RelativeLayout) this.owner.host.imgFlex).setVisibility(View.VISIBLE);
                    ((RelativeLayout) this.owner.host.imgFlex).setAlpha(1.0f);
                    this.owner.host.btnMinus.setVisibility(View.VISIBLE);
                    this.owner.host.btnMinus.setAlpha(1.0f);
                    this.owner.host.displayRoot.setVisibility(View.VISIBLE);
                    this.owner.host.displayRoot.setAlpha(1.0f);
                    continuation = (PolicyContinuation) this.owner.host.imgFixed;
                    continuation.onSourceOpening();
                }
                break;
            case 6:
                this.owner.host.displayRoot.setVisibility(View.GONE);
                // Alpha is reset to 1 so that a later VISIBLE shows the view opaque.
                this.owner.host.displayRoot.setAlpha(1.0f);
                break;
            case 7:
                owner = this.owner;
                // For a live source, the music icon parent is pinned to the top left of the end
                // state (both biases 0) before expanding.
                if (owner.liveSource) {
                    ConstraintSet cs2 = ((MotionLayout) owner.host.dismissTask).getConstraintSet(R.id.end);
                    cs2.getConstraint(R.id.cardLeftBigIconParentMusic).layout.verticalBias = 0.0f;
                    cs2.getConstraint(R.id.cardLeftBigIconParentMusic).layout.horizontalBias = 0.0f;
                    ((MotionLayout) owner.host.dismissTask).updateState(R.id.end, cs2);
                }
                owner.expand();
                break;
            case 8:
                owner = this.owner;
                // Kind 8 runs only for an active, non-live presentation whose continuation start
                // time has not passed its duration.
                if (owner.isActive() && !owner.liveSource && ((PolicyContinuation) owner.host.imgFixed).getStartTime() <= ((PolicyContinuation) owner.host.imgFixed).getDuration()) {
                    ((RelativeLayout) owner.host.imgFlex).setVisibility(View.GONE);
                    ((RelativeLayout) owner.host.imgFlex).setAlpha(1.0f);
                    // Ringer and charging also hide the display root. Each page type below then
                    // schedules its own follow-up through runSafely.
                    if (((Defaults) owner.host.slider) == Defaults.RINGER || ((Defaults) owner.host.slider) == Defaults.CHARGING) {
                        owner.host.displayRoot.setVisibility(View.GONE);
                    }
                    if (((Defaults) owner.host.slider) == Defaults.NOTIFICATION) {
                        // Kind 11 has no case of its own and falls through to the default, which
                        // calls onWeatherGone.
                        owner.runSafely(new StateRunnable(owner, 11));
                    }
                    if (((Defaults) owner.host.slider) == Defaults.MUSIC) {
                            MusicScene musicScene = (MusicScene) owner.host.imgFixed;
                            owner.runSafely(new MusicStepTask(musicScene, 9));
                    }
                    if (owner.host.isClockPage()) {
                        owner.runSafely(new DelayedPanelTask((ClockPageController) owner.host.imgFixed, 5));
                    }
                    if (owner.host.isRecordingPage()) {
                            RecordingPage recordingPage = (RecordingPage) owner.host.imgFixed;
                            owner.runSafely(new AnimStepRunnable(recordingPage, 0));
                    }
                }
                break;
            case 9:
                // Marks this episode's expanded view GONE and refreshes the small lottie before
                // onWeatherGone runs.
                owner = this.owner;
                ((NativeWindowOwner) owner.host.host).visibilityOwner.setExpandedVisibility(((Defaults) owner.host.slider).slot, View.GONE);
                ((ExpandedWeatherOwner) owner.host.imgFixed).refreshSmallLottie();
                owner.onWeatherGone();
                break;
            case 10:
                // Signals the continuation that the source is opening, then reports back with no
                // error.
                owner = this.owner;
                ((PolicyContinuation) owner.host.imgFixed).onSourceOpening();
                owner.reportFailure(null);
                break;
            default:
                // Every kind not listed, including 11, just calls onWeatherGone.
                this.owner.onWeatherGone();
                break;
        }
    }
}
