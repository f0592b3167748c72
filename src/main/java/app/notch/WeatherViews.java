/*
 * Holds one set of weather views for a StandbyWeatherController, looked up through the controller
 * once at construction. updateState shows either the weather view or a fetch prompt, depending on
 * whether weather data exists. startRotation spins an extra icon. The visibilities recorded at
 * construction let callers restore the starting layout later. The animator field tracks the spin
 * that cancelAnimation tears down.
 */
package app.notch;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

import java.util.Objects;

public final class WeatherViews {

    public final StandbyWeatherController host;
    public boolean animationCancelled;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final ImageView leadingIcon;

    public final View primaryView;

    public final View secondaryView;

    public final TextView tertiaryText;

    public final TextView promptText;

    public final CardView card;

    public final ImageView iconExtra;

    public final int primaryVisibility;

    public final int secondaryVisibility;

    public final int promptVisibility;

    public ObjectAnimator animator;

    public WeatherViews(
            StandbyWeatherController host,
            int primaryTextId,
            int secondaryTextId,
            int leadingIconId,
            int primaryViewId,
            int secondaryViewId,
            int tertiaryTextId,
            int promptTextId,
            int cardId,
            ImageView iconExtra
    ) {
        this.host = host;
        this.primaryText = host.findView(primaryTextId, TextView.class);
        this.secondaryText = host.findView(secondaryTextId, TextView.class);
        this.leadingIcon = host.findView(leadingIconId, ImageView.class);
        this.primaryView = host.findView(primaryViewId, View.class);
        this.secondaryView = host.findView(secondaryViewId, View.class);
        // An id of 0 leaves the field null. Every later use of promptText checks for null.
        this.tertiaryText = tertiaryTextId == 0 ? null : host.findView(tertiaryTextId, TextView.class);
        this.promptText = promptTextId == 0 ? null : host.findView(promptTextId, TextView.class);
        this.card = host.findView(cardId, CardView.class);
        this.iconExtra = iconExtra;
        // These are captured before any state change, so they are the layout's own starting
        // visibilities; a missing prompt counts as GONE. TaskRunnable2 kind 7 restores the views
        // from them.
        this.primaryVisibility = primaryView.getVisibility();
        this.secondaryVisibility = secondaryView.getVisibility();
        this.promptVisibility = promptText == null ? View.GONE : promptText.getVisibility();
    }

    public final void cancelAnimation() {
        ObjectAnimator animator = this.animator;
        // The field is cleared and the flag set before cancelling. Listeners are removed first so
        // cancel reaches none of them, and setTarget(null) drops the animator's reference to the
        // icon.
        this.animator = null;
        this.animationCancelled = true;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator.setTarget(null);
        }
    }

    public final void updateState() {
        // Nothing happens when the controller is inactive. With weather present, the primary view
        // shows and the secondary one hides. Without it the reverse happens, and the fetch_weather
        // prompt is shown if that view exists.
        if (this.host.isActive()) {
            CurrentWeather current = this.host.weatherState;
            if (current != null) {
                this.primaryView.setVisibility(View.VISIBLE);
                this.secondaryView.setVisibility(View.GONE);
            } else {
                this.primaryView.setVisibility(View.GONE);
                this.secondaryView.setVisibility(View.VISIBLE);
                if (this.promptText != null) {
                    String prompt = this.host.coordinator.host.owner.context.getString(R.string.fetch_weather);
                    // requireNonNull throws a NullPointerException with this message if the string
                    // lookup returned null.
                    this.promptText.setText(Objects.requireNonNull(prompt, "original weather error prompt"));
                    this.promptText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void startRotation() {
        this.animationCancelled = false;
        // lastRefresh is captured at start and handed to the listener, so it can tell this run
        // from a later one.
        long anchor = this.host.lastRefresh;
        Property property = View.ROTATION;
        // One full turn from 0 to 360 degrees over 500 ms at constant speed. The animator is kept
        // in the field so cancelAnimation can stop it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                this.iconExtra,
                property,
                0.0f,
                360.0f
        );
        this.animator = animator;
        animator.setDuration(500L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new FaceAnimListener(2, anchor, this));
        animator.start();
    }
}
