/*
 * Runs a charging preview in a notch-shaped strip, with a Lottie animation on the left and, on the
 * right, either a battery island showing the charge percent or a single-line text field. Callers
 * drive it with setModel, setBatteryPercent, setFieldText, start and stop, while attach and detach
 * gate the work. loadPreview starts a composition load only when the view is both started and
 * attached, and it tags the request with a TokenState holding loadGeneration and the model id.
 * Each model change and each non-trivial stop bumps loadGeneration and drops the task's listeners,
 * so isCurrentRequest can tell an outdated result from the live one.
 */
package com.zentenix.notchscreenview.customviews;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.Shimmer;
import com.telrevia.cook.R;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;

import app.notch.ChargingAnimations;
import app.notch.ChargingCallback;
import app.notch.ChargingErrorHandler;
import app.notch.ChargingIslandView;
import app.notch.ChargingViewPreDrawListener;
import app.notch.CompositionListener;
import app.notch.PermissionReturnTask;
import app.notch.TokenState;

public class CustomNotchChargingView extends FrameLayout {
    public static final int DEFAULT_STATE = 0;
    /**
     * Set when playAnimation starts the island animation and cleared wherever the island is
     * stopped, which keeps playAnimation from starting it twice.
     */
    public boolean animationRunning;
    /**
     * Non-null while a composition load is in flight; loadPreview starts no new load until this is
     * cleared.
     */
    public LottieTask<LottieComposition> compositionTask;
    public ChargingViewPreDrawListener preDrawListener;
    public PermissionReturnTask pendingRunnable;
    public CompositionListener compositionListener;
    public ChargingErrorHandler errorHandler;
    public boolean attached;
    /**
     * Bumped on each model change and each stop that resets the view, then compared with
     * TokenState.timestamp in isCurrentRequest.
     */
    public long loadGeneration;
    /**
     * Set by reportLoadError, cleared when a new model or load starts, and exposed through
     * getLastLoadError.
     */
    public String lastLoadError;
    public final LottieAnimationView animationView;
    public final ChargingIslandView chargingView;
    public final TextView fieldTextView;
    public boolean started;
    public int modelId = 2;
    /**
     * -1 means no valid percent, because setBatteryPercent stores only values from 0 to 100.
     */
    public int batteryPercent = -1;
    /**
     * True once the island has been configured for the current model; a model change or an invalid
     * percent clears it so the next valid percent configures the island again.
     */
    public boolean setupDone;
    /**
     * While true, the text field takes the island's place on the right.
     */
    public boolean fieldTextVisible;
    public int loadedModelId;
    /**
     * 0 means none; requestedModelId holds the model id of the last load that was started.
     */
    public int requestedModelId;

    public CustomNotchChargingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        setBackgroundColor(Color.BLACK);
        setContentDescription("充电动画效果预览");
        LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
        // A repeat count of -1 loops without end, and mode 1 restarts each loop from the
        // beginning.
        lottieAnimationView.setRepeatCount(-1);
        lottieAnimationView.setRepeatMode(1);
        lottieAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view starts at size 0, and onMeasure overwrites its width, height and gravity from
        // the measured height.
        addView(lottieAnimationView, new FrameLayout.LayoutParams(0, 0, 8388627));
        this.animationView = lottieAnimationView;
        ChargingIslandView chargingIslandView = new ChargingIslandView(context);
        chargingIslandView.setVisibility(View.GONE);
        addView(chargingIslandView, new FrameLayout.LayoutParams(0, 0, 8388629));
        this.chargingView = chargingIslandView;
        TextView textView = new TextView(context);
        textView.setVisibility(View.GONE);
        textView.setSingleLine(true);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // If the bundled font cannot be loaded, the text falls back to the default bold typeface.
        try {
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.ios_semi_bold));
        } catch (RuntimeException unused) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        addView(textView, new FrameLayout.LayoutParams(-2, -2, 8388629));
        this.fieldTextView = textView;
    }

    /**
     * Removes the pre-draw listener and the posted runnable, then nulls both fields either way;
     * the isAlive check avoids calling remove on a dead ViewTreeObserver, which throws.
     */
    public final void clearPendingTasks() {
        ChargingViewPreDrawListener chargingViewPreDrawListener = this.preDrawListener;
        LottieAnimationView lottieAnimationView = this.animationView;
        if (chargingViewPreDrawListener != null) {
            ViewTreeObserver viewTreeObserver = lottieAnimationView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(chargingViewPreDrawListener);
            }
        }
        this.preDrawListener = null;
        PermissionReturnTask permissionReturnTask = this.pendingRunnable;
        if (permissionReturnTask != null) {
            lottieAnimationView.removeCallbacks(permissionReturnTask);
        }
        this.pendingRunnable = null;
    }

    /**
     * Unhooking the listeners keeps a load that finishes later from reaching this view, and
     * clearing compositionTask lets loadPreview start a new load.
     */
    public final void detachCompositionListeners() {
        LottieTask<LottieComposition> task = this.compositionTask;
        if (task != null) {
            CompositionListener listener = this.compositionListener;
            if (listener != null) {
                task.removeListener(listener);
            }
            ChargingErrorHandler handler = this.errorHandler;
            if (handler != null) {
                task.removeFailureListener(handler);
            }
        }
        this.compositionTask = null;
        this.compositionListener = null;
        this.errorHandler = null;
    }

    public final void setModel(int modelId, Integer batteryPercent) {
        // looked up up front; the result is not needed here
        ChargingAnimations.getModel(modelId);
        // If the id is unchanged, only the battery percent is updated; a new id tears down the old
        // load and island setup, and setBatteryPercent then configures the island for the new
        // model.
        if (this.modelId != modelId) {
            this.modelId = modelId;
            this.lastLoadError = null;
            // Outdates every TokenState issued so far.
            this.loadGeneration++;
            detachCompositionListeners();
            clearPendingTasks();
            LottieAnimationView lottieAnimationView = this.animationView;
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setImageDrawable(null);
            this.loadedModelId = 0;
            this.requestedModelId = 0;
            this.chargingView.stopCharging();
            this.animationRunning = false;
            this.setupDone = false;
        }
        setBatteryPercent(batteryPercent);
        if (this.started && this.attached) {
            // A load starts only while started and attached, and only if the model is neither
            // loaded nor already requested.
            if (this.loadedModelId != this.modelId && this.requestedModelId != this.modelId) {
                loadPreview();
            }
        }
    }

    /**
     * A token is current only if it carries the current generation and model id while the view is
     * still started and attached, so a token from before the last setModel or stop fails the
     * generation check.
     */
    public final boolean isCurrentRequest(TokenState tokenState) {
        return tokenState.timestamp == this.loadGeneration && tokenState.state == this.modelId && this.started && this.attached;
    }

    public final void loadPreview() {
        // Requires started, attached and no load in flight; while a task is pending the call does
        // nothing, so another call is needed once it clears.
        if (this.started && this.attached && this.compositionTask == null) {
            if (this.loadedModelId == this.modelId) {
                return;
            }
            ChargingCallback chargingCallbackModel = ChargingAnimations.getModel(this.modelId);
            long generation = this.loadGeneration;
            int id = chargingCallbackModel.modelId;
            // The token records the generation and the model id at request time so a later result
            // can be matched against them.
            TokenState tokenState = new TokenState();
            tokenState.timestamp = generation;
            tokenState.state = id;
            this.lastLoadError = null;
            // Marks the request so that setModel does not start a second load for the same model.
            this.requestedModelId = id;
            try {
                LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(getContext(), chargingCallbackModel.asset);
                CompositionListener listener = new CompositionListener(1, this, tokenState);
                ChargingErrorHandler handler = new ChargingErrorHandler(this, tokenState, chargingCallbackModel);
                // The fields are assigned before the listeners are added, so
                // detachCompositionListeners can find both of them.
                this.compositionTask = task;
                this.compositionListener = listener;
                this.errorHandler = handler;
                task.addListener(listener);
                task.addFailureListener(handler);
            } catch (RuntimeException e) {
                // A failed start clears the request mark so a later call can try again.
                this.requestedModelId = 0;
                reportLoadError(chargingCallbackModel, e);
            }
        }
    }

    public final void reportLoadError(ChargingCallback chargingCallback, Throwable th) {
        // The message names the model id and the asset along with the exception; it is stored for
        // getLastLoadError as well as logged.
        this.lastLoadError = "modelId=" + chargingCallback.modelId + ", asset=" + chargingCallback.asset + ": " + th;
        Log.e("CookChargingPreview", "Unable to load charging preview " + this.lastLoadError, th);
    }

    /**
     * A second start does nothing. With a known percent the island is configured if needed and
     * then played; without one the island is stopped and hidden, and the load waits until the view
     * is attached.
     */
    public final void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        int i = this.batteryPercent;
        ChargingIslandView chargingIslandView = this.chargingView;
        if (i != -1) {
            if (!this.setupDone) {
                // setBatteryPercent also calls playAnimation, which now passes its check because
                // started is already set.
                setBatteryPercent(Integer.valueOf(i));
            }
            playAnimation();
        } else {
            chargingIslandView.stopCharging();
            this.animationRunning = false;
            chargingIslandView.setVisibility(View.GONE);
        }
        if (this.attached) {
            loadPreview();
        }
    }

    public int getBatteryPercent() {
        return this.batteryPercent;
    }

    public String getLastLoadError() {
        return this.lastLoadError;
    }

    public int getModelId() {
        return this.modelId;
    }

    public final void playAnimation() {
        // All four conditions must hold; animationRunning blocks a second start of the island
        // animation.
        if (this.started && this.attached && this.batteryPercent != -1 && !this.animationRunning) {
            this.chargingView.startCharging(false);
            this.animationRunning = true;
        }
    }

    public final void stop() {
        // When the view is not started, loading, loaded or requested, only the island is stopped;
        // otherwise started is cleared, older tokens are outdated and the animation is cleared.
        if (!this.started && this.compositionTask == null && this.loadedModelId == 0 && this.requestedModelId == 0) {
            this.chargingView.stopCharging();
            this.animationRunning = false;
            return;
        }
        this.started = false;
        this.loadGeneration++;
        detachCompositionListeners();
        clearPendingTasks();
        LottieAnimationView lottieAnimationView = this.animationView;
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setImageDrawable(null);
        this.loadedModelId = 0;
        this.requestedModelId = 0;
        this.chargingView.stopCharging();
        this.animationRunning = false;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Resumes the work that a start() made before attach could not begin.
        if (this.started) {
            playAnimation();
            loadPreview();
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        this.attached = false;
        // attached is cleared first, and stop also clears started, so after a detach the owner
        // must call start() again for the preview to run.
        stop();
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 0 is UNSPECIFIED; in that case, and for a zero height, the children keep their last
        // sizes.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            if (size > 0) {
                // child sizes scale with the available height
                FrameLayout.LayoutParams animationParams = (FrameLayout.LayoutParams) this.animationView.getLayoutParams();
                // For a height of 100px the animation is 181x100, the island is 130x72 with a 14px
                // end margin, and the text is 42px with a 24px end margin.
                float height = size;
                animationParams.width = Math.round(1.81F * height);
                animationParams.height = size;
                animationParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                int marginEnd = Math.round(0.14F * height);
                FrameLayout.LayoutParams chargingParams = (FrameLayout.LayoutParams) this.chargingView.getLayoutParams();
                chargingParams.width = Math.round(1.3F * height);
                chargingParams.height = Math.round(0.72F * height);
                chargingParams.setMarginEnd(marginEnd);
                chargingParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                float textSize = 0.42F * height;
                TextView textView = this.fieldTextView;
                // The text size is set only when it differs from the current pixel size.
                if (textView.getTextSize() != textSize) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                ((FrameLayout.LayoutParams) textView.getLayoutParams()).setMarginEnd(Math.round(height * 0.24F));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBatteryPercent(Integer num) {
        ChargingIslandView chargingIslandView = this.chargingView;
        // Null or a value outside 0 to 100 clears the percent, forgets the setup, and stops and
        // hides the island.
        if (num == null || num.intValue() < 0 || num.intValue() > 100) {
            this.batteryPercent = -1;
            this.setupDone = false;
            chargingIslandView.stopCharging();
            this.animationRunning = false;
            chargingIslandView.setVisibility(View.GONE);
            return;
        }
        this.batteryPercent = num.intValue();
        ChargingCallback chargingCallbackModel = ChargingAnimations.getModel(this.modelId);
        // On the first valid percent for a model, the island is configured from the model's
        // subVersion and color; later calls only update the percent shown.
        if (!this.setupDone) {
            int subVersion = chargingCallbackModel.subVersion;
            int percent = this.batteryPercent;
            // Any other subVersion throws, so every model that reaches this point must have
            // subVersion 1 or 2.
            if (subVersion != 1 && subVersion != 2) {
                throw new IllegalArgumentException("Only charging model subVersion 1 or 2 is supported");
            }
            chargingIslandView.percentStyle = subVersion;
            chargingIslandView.batteryPercent = percent;
            // For example, a red channel of 100 becomes 100 + (int)(155 x 0.28) = 143 in the
            // highlight color.
            int color = chargingCallbackModel.color;
            // highlight: the model color blended 28% toward white
            int highlightColor = Color.rgb(Color.red(color) + (int) ((255 - Color.red(color)) * 0.28F),
                    Color.green(color) + (int) ((255 - Color.green(color)) * 0.28F),
                    Color.blue(color) + (int) ((255 - Color.blue(color)) * 0.28F));
            // setBaseColor keeps the base color's alpha byte and takes the RGB from the model
            // color; the highlight and the base are then forced to full alpha.
            Shimmer ripple = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(color)
                    .setHighlightColor(highlightColor)
                    .setHighlightAlpha(1.0F)
                    .setWidthRatio(0.4F)
                    .setDropoff(0.7F)
                    .setIntensity(0.5F)
                    .setTilt(0.0F)
                    .setDuration(1500L)
                    .setBaseAlpha(1.0F)
                    .build();
            chargingIslandView.fillLayer.setShimmer(ripple);
            // The card uses the model color at alpha 127, about half opacity, behind the solid
            // fill.
            chargingIslandView.setCardBackgroundColor(Color.argb(127, Color.red(color), Color.green(color), Color.blue(color)));
            chargingIslandView.fillView.setBackgroundColor(color);
            chargingIslandView.setBatterPercent(percent);
            // The sizes come from the island's current height and width, which are 0 before it has
            // been laid out.
            chargingIslandView.updateBoltSize(chargingIslandView.getHeight());
            chargingIslandView.updateFillWidth(chargingIslandView.getWidth());
            chargingIslandView.startCharging(true);
            this.setupDone = true;
            // Setup starts the island animation once and stops it again right away unless the view
            // is started and attached, leaving playAnimation to run it later.
            if (!this.started || !this.attached) {
                chargingIslandView.stopCharging();
                this.animationRunning = false;
            }
        } else {
            chargingIslandView.setBatterPercent(this.batteryPercent);
        }
        // The island is shown only when no field text replaces it; while text is shown, the text
        // takes the model color instead.
        if (!this.fieldTextVisible) {
            chargingIslandView.setVisibility(View.VISIBLE);
        } else {
            this.fieldTextView.setTextColor(chargingCallbackModel.color);
        }
        // Starts the island animation only if the view is started and attached and the animation
        // is not already running.
        playAnimation();
    }

    public void setFieldText(String text) {
        TextView textView = this.fieldTextView;
        ChargingIslandView chargingIslandView = this.chargingView;
        // Null or empty text hides the field and brings back the island only when a percent is
        // known; if the field was already hidden, nothing happens.
        if (text == null || text.length() == 0) {
            if (this.fieldTextVisible) {
                this.fieldTextVisible = false;
                textView.setVisibility(View.GONE);
                if (this.batteryPercent != -1) {
                    chargingIslandView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            return;
        }
        textView.setText(text);
        // The text takes the current model's color on every call, while the visibility swap
        // happens only when the field goes from hidden to shown.
        textView.setTextColor(ChargingAnimations.getModel(this.modelId).color);
        if (this.fieldTextVisible) {
            return;
        }
        this.fieldTextVisible = true;
        chargingIslandView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
}
