package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.Objects;

/**
 * Shows the island's current weather on the weather page and follows its changes while the page is
 * attached and not paused. Built, refreshed and closed on the main thread; detaching the root
 * closes it.
 */
public final class WeatherUpdater implements AutoCloseable {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable2 refreshTask = new TaskRunnable2(this, 16);
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 20);
    public final Activity activity;
    public final View rootView;
    public final View contentView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView labelView;
    public final View progressView;
    public final ImageAlignListener alignListener;
    public final SharedPreferences prefs;
    /** The preview listener, held while bound. */
    public Subscription subscription;
    public boolean paused;
    public boolean destroyed;

    public WeatherUpdater(Activity activity, View rootView) {
        checkMainThread();
        this.activity = Objects.requireNonNull(activity);
        this.rootView = Objects.requireNonNull(rootView);
        this.prefs = CompatHelper.getTimePrefs(activity.getApplicationContext());
        contentView = findView(R.id.layoutWeatherPreview, View.class);
        iconView = findView(R.id.imgWeatherPreview, ImageView.class);
        titleView = findView(R.id.txtWeatherPreviewTitle, TextView.class);
        labelView = findView(R.id.txtWeatherPreviewLabel, TextView.class);
        progressView = findView(R.id.progressWeatherPreview, View.class);
        // The icon's column is the anchor; the title's column is padded to line up with the icon.
        alignListener = new ImageAlignListener(this, (View) iconView.getParent(), (View) titleView.getParent());
        // If wiring fails, close() undoes what was registered and the first failure is thrown.
        try {
            ((View) titleView.getParent()).addOnLayoutChangeListener(alignListener);
            rootView.addOnAttachStateChangeListener(attachListener);
            if (rootView.isAttachedToWindow()) {
                bind();
            }
        } catch (RuntimeException | Error error) {
            try {
                close();
            } catch (RuntimeException | Error closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather updater requires Main");
        }
    }

    public final <T extends View> T findView(int id, Class<T> type) {
        View view = rootView.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.format(id, "Missing weather page ID/type: "));
        }
        return type.cast(view);
    }

    /** True while the page is attached, not paused and not closed. */
    public final boolean isOpen() {
        return !destroyed && !paused && rootView.isAttachedToWindow();
    }

    /** Listens to the preview and queues one refresh. */
    public final void bind() {
        checkMainThread();
        if (destroyed || paused) {
            return;
        }
        if (subscription == null) {
            subscription = new Subscription(refreshTask);
        }
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public final void resume() {
        checkMainThread();
        if (destroyed) {
            return;
        }
        paused = false;
        if (rootView.isAttachedToWindow()) {
            bind();
        }
    }

    /**
     * Shows the island's current weather. While the weather island is on but has no data yet, the
     * page shows loading.
     */
    public final void refresh() {
        checkMainThread();
        if (!isOpen()) {
            return;
        }
        CurrentWeather weather = null;
        SmallWeatherController model = WeatherController.weatherModel;
        if (model != null && model.isActive()) {
            weather = model.currentModel;
        }
        if (weather == null && WeatherController.isWeatherInNotch()) {
            setLoading(true, true);
            return;
        }
        setLoading(false, true);
        WeatherVisual visual = WeatherIcons.currentWeather(weather);
        iconView.setImageResource(visual.value.left);
        if (weather != null) {
            boolean useCelsius = prefs == null || prefs.getInt("weather_temperature_format", 0) == 0;
            titleView.setText(ExpandedWeatherController.formatTemperature(weather.temperature, useCelsius));
        } else {
            titleView.setText("");
        }
        if (visual.value.top != 0) {
            labelView.setText(visual.value.top);
        } else {
            labelView.setText("");
        }
    }

    /** Shows or hides the progress over the icon; animate fades the content. */
    public final void setLoading(boolean loading, boolean animate) {
        checkMainThread();
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        float alpha = loading ? 0.4f : 1.0f;
        contentView.animate().cancel();
        if (animate) {
            contentView.animate().alpha(alpha).setDuration(150L).start();
        } else {
            contentView.setAlpha(alpha);
        }
    }

    /** Idempotent; each release step runs even if an earlier one threw. */
    @Override
    public final void close() {
        checkMainThread();
        if (destroyed) {
            return;
        }
        destroyed = true;
        handler.removeCallbacks(refreshTask);
        try {
            Subscription current = subscription;
            subscription = null;
            if (current != null) {
                current.close();
            }
        } finally {
            try {
                ((View) titleView.getParent()).removeOnLayoutChangeListener(alignListener);
            } finally {
                rootView.removeOnAttachStateChangeListener(attachListener);
                contentView.animate().cancel();
            }
        }
    }
}
