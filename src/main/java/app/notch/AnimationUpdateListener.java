/*
 * Drives per-frame updates for many unrelated animations through one AnimatorUpdateListener,
 * picking the behavior by the variant number given at construction and casting target to the type
 * that case expects. Three variants apply a mirrored blur to an ImageView, with the animated float
 * as the radius. They do so only while the handle is uncanceled, is still its owner's current
 * task, and the owner is active. Most other variants write the animated value or fraction into a
 * view field or layout params and then redraw. The size variant reports each frame through a
 * callback and ends its animator early once the remaining change is tiny.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.AsyncUpdates;
import com.google.android.material.animation.AnimationUtils;
import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenview.customviews.ProgressDotIndicator;

import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * The target must be the type the variant expects; a mismatch fails with ClassCastException on the
 * first frame.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects a switch case; any value outside 0 to 12 falls to the default case, which treats
     * target as an AnalogClockView2.
     */
    public final int variant;
    public final Object target;

    public AnimationUpdateListener(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        RenderEffect effect;
        switch (this.variant) {
            case 0:
                AnimatorHandle animatorHandle = (AnimatorHandle) this.target;
                // Stale frames are ignored: a canceled handle, or one replaced by a newer
                // pendingTask on the controller, leaves the image untouched so overlapping blur
                // animations do not fight over it.
                if (!animatorHandle.canceled) {
                    ClockPageController clockPageController = (ClockPageController) animatorHandle.owner;
                    if (clockPageController.pendingTask == animatorHandle && clockPageController.isActive()) {
                        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        android.widget.ImageView imageView = (android.widget.ImageView) animatorHandle.view;
                        // A radius of zero or below removes the effect by passing null instead of
                        // creating a blur.
                        if (floatValue > 0.0f) {
                            Shader.TileMode tileMode = Shader.TileMode.MIRROR;
                            effect = RenderEffect.createBlurEffect(floatValue, floatValue, tileMode);
                        } else {
                            effect = null;
                        }
                        imageView.setRenderEffect(effect);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ChannelHolder channelHolder = (ChannelHolder) this.target;
                ViewGroup.LayoutParams layoutParams = channelHolder.rootView.getLayoutParams();
                // The animated value must be an Integer, as from ValueAnimator.ofInt; handing the
                // params back through setLayoutParams makes the new height take effect.
                layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                channelHolder.rootView.setLayoutParams(layoutParams);
                return;
            case 2:
                AnimatorHandle spinHandle = (AnimatorHandle) this.target;
                // Same staleness guard as variant 0, keyed on the scene's spinTask.
                if (!spinHandle.canceled) {
                    MusicScene musicScene = (MusicScene) spinHandle.owner;
                    if (musicScene.spinTask == spinHandle && musicScene.isActive()) {
                        float spinBlur = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        android.widget.ImageView spinView = (android.widget.ImageView) spinHandle.view;
                        RenderEffect spinEffect = null;
                        if (spinBlur > 0.0f) {
                            Shader.TileMode spinTileMode = Shader.TileMode.MIRROR;
                            spinEffect = RenderEffect.createBlurEffect(spinBlur, spinBlur, spinTileMode);
                        }
                        spinView.setRenderEffect(spinEffect);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                SizeAnimator sizeAnimator = (SizeAnimator) this.target;
                java.util.WeakHashMap weakHashMap = SizeAnimator.animators;
                // Frames act only while this animator is still the one registered for its view in
                // the shared weak map and not finished, so a newer SizeAnimator for the same view
                // makes this one's frames no-ops.
                if (weakHashMap.get(sizeAnimator.view) == sizeAnimator && valueAnimator.isRunning() && !sizeAnimator.finished) {
                    float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (sizeAnimator.checkCondition()) {
                        // An invalid owner makes the animation cancel itself instead of writing
                        // sizes.
                        if (!sizeAnimator.isOwnerValid()) {
                            sizeAnimator.cancel(false);
                        } else if (weakHashMap.get(sizeAnimator.view) == sizeAnimator && !sizeAnimator.finished) {
                            float startWidth = sizeAnimator.savedWidth;
                            float width = MathHelper.blend(sizeAnimator.targetWidth, startWidth, fraction, startWidth);
                            float startHeight = sizeAnimator.savedHeight;
                            float height = MathHelper.blend(sizeAnimator.targetHeight, startHeight, fraction, startHeight);
                            // Truncating to int and clamping at 0 keeps negative results from
                            // being read as MATCH_PARENT (-1) or WRAP_CONTENT (-2); for example
                            // -1.7 casts to -1 and then becomes 0.
                            int max = Math.max((int) width, 0);
                            int maxHeight = Math.max((int) height, 0);
                            ViewGroup.LayoutParams sizeParams = sizeAnimator.view.getLayoutParams();
                            // Without layout params nothing is resized, but the callback still
                            // receives the computed size.
                            if (sizeParams != null) {
                                sizeParams.width = max;
                                sizeParams.height = maxHeight;
                                sizeAnimator.view.setLayoutParams(sizeParams);
                            }
                            Consumer consumer = sizeAnimator.doneCallback;
                            if (consumer != null) {
                                consumer.accept(new SpringSize(max, fraction, maxHeight));
                            }
                        }
                    }
                    // The remaining change is taken as |1 - fraction| times the larger of the
                    // width and height changes. Example: width 100 to 300 gives 200, and fraction
                    // 0.996 gives 0.8, which is under 1, so the counter goes to 1. A second such
                    // frame makes it 2 and ends the animator. A frame at 1 or more resets the
                    // counter to 0.
                    if (sizeAnimator.skipFlag && weakHashMap.get(sizeAnimator.view) == sizeAnimator && !sizeAnimator.finished) {
                        float distance = Math.max(Math.abs(sizeAnimator.targetWidth - sizeAnimator.savedWidth), Math.abs(sizeAnimator.targetHeight - sizeAnimator.savedHeight));
                        sizeAnimator.progress = Math.abs(1.0f - fraction) * distance < 1.0f ? sizeAnimator.progress + 1 : 0;
                        if (sizeAnimator.progress >= 2) {
                            sizeAnimator.skipFlag = false;
                            // skipFlag is cleared before end() so any update delivered while
                            // ending skips this check.
                            valueAnimator.end();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                AnimatorHandle recordingHandle = (AnimatorHandle) this.target;
                if (!recordingHandle.canceled) {
                    RecordingPage recordingPage = (RecordingPage) recordingHandle.owner;
                    // Same staleness guard as variant 0, keyed on the page's runningAnimator.
                    if (recordingPage.runningAnimator == recordingHandle && recordingPage.isActive()) {
                        float recordingBlur = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        android.widget.ImageView recordingView = (android.widget.ImageView) recordingHandle.view;
                        RenderEffect recordingEffect = null;
                        if (recordingBlur > 0.0f) {
                            Shader.TileMode recordingTileMode = Shader.TileMode.MIRROR;
                            recordingEffect = RenderEffect.createBlurEffect(recordingBlur, recordingBlur, recordingTileMode);
                        }
                        recordingView.setRenderEffect(recordingEffect);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                MorphingShapeView morphingShapeView = (MorphingShapeView) this.target;
                // getClass() only forces a NullPointerException early if the target is null; the
                // same holds in the other cases that call it.
                morphingShapeView.getClass();
                morphingShapeView.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                morphingShapeView.invalidate();
                return;
            case 6:
                ScaleTransitionHelper scaleTransitionHelper = (ScaleTransitionHelper) this.target;
                // This variant applies no value; it only cancels and resets once the helper is
                // inactive or its view is not shown.
                if (!scaleTransitionHelper.isActive() || !scaleTransitionHelper.scaledView.isShown()) {
                    scaleTransitionHelper.cancelAndReset();
                    return;
                }
                return;
            case 7:
                DayStripView dayStripView = (DayStripView) this.target;
                dayStripView.getClass();
                // Uses the interpolated fraction rather than the animated value, so the offset
                // follows progress no matter which values the animator was built with;
                // postInvalidateOnAnimation defers the redraw to the next frame.
                dayStripView.scrollOffset = valueAnimator.getAnimatedFraction();
                dayStripView.postInvalidateOnAnimation();
                return;
            case 8:
                float animatedFraction = valueAnimator.getAnimatedFraction();
                ((DrawerLayout) this.target).setScrimColor(ColorUtils.setAlphaComponent(-1728053248, AnimationUtils.lerp(ColorAlpha.scrimAlpha, 0, animatedFraction)));
                return;
            case 9:
                TapDetector tapDetector = (TapDetector) this.target;
                tapDetector.getClass();
                tapDetector.iconView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 10:
                int borderFlags = GradientBorderAnimation.DEFAULT_FLAGS;
                GradientBorderAnimation gradientBorderAnimation = (GradientBorderAnimation) this.target;
                gradientBorderAnimation.getClass();
                // Modulo 360 wraps an animator that runs past one turn; for example 450 becomes
                // 90.
                gradientBorderAnimation.sweepAngle = ((Float) valueAnimator.getAnimatedValue()).floatValue() % 360.0f;
                gradientBorderAnimation.invalidate();
                return;
            case 11:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.target;
                AsyncUpdates borderMode = animatedDrawable.borderMode;
                // A null borderMode counts as AUTOMATIC; only ENABLED redraws through
                // invalidateSelf, otherwise the animator's current frame is pushed to the sink
                // when one is attached.
                if ((borderMode == null ? AsyncUpdates.AUTOMATIC : borderMode) == AsyncUpdates.ENABLED) {
                    animatedDrawable.invalidateSelf();
                    return;
                }
                if (animatedDrawable.sink != null) {
                    animatedDrawable.sink.push(animatedDrawable.animator.frame());
                }
                return;
            case 12:
                ProgressDotIndicator progressDotIndicator = (ProgressDotIndicator) this.target;
                progressDotIndicator.getClass();
                progressDotIndicator.currentDotProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                progressDotIndicator.invalidate();
                return;
            default:
                AnalogClockView2 clockView = (AnalogClockView2) this.target;
                clockView.hourFlipProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // The progress is stored every frame, but a redraw is requested only while the
                // clock runs and is VISIBLE, so a hidden clock still draws the latest value later.
                if (!clockView.isRunning || clockView.getVisibility() != View.VISIBLE) {
                    return;
                }
                clockView.invalidate();
                return;
        }
    }
}
