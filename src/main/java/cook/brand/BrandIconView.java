/*
 * Shows a brand icon chosen by a "preset" string stored in a private preferences file, falling
 * back to the drawable given as the view's android:src. The constructor and each attach map the
 * stored preset to a drawable. While attached, the view listens to that file, and a change to
 * "preset" or a clear re-queues the deferred refresh action. Detaching unregisters the listener
 * and drops any queued refresh.
 */
package cook.brand;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telrevia.cook.R;

import app.notch.CookLauncherUtils;
import app.notch.DeferredAction;

public final class BrandIconView extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int DEFAULT_PRESET_INDEX = 0;
    public final SharedPreferences prefs;
    public final int defaultIconRes;
    /**
     * Tracks registration so attach never registers the listener twice and detach unregisters only
     * when it is registered.
     */
    public boolean listening;
    public final DeferredAction refreshRunnable = new DeferredAction(this, 3);

    public BrandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the resource id given in android:src, using the main square logo when that
        // attribute or the whole attribute set is absent.
        defaultIconRes = attrs != null
                ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", R.drawable.logo_main_square)
                : R.drawable.logo_main_square;

        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        prefs = app.getSharedPreferences("cook_brand_icon", Context.MODE_PRIVATE);
        applyBrandIcon();
    }

    public final void applyBrandIcon() {
        Context c = getContext();
        if (c == null) {
            throw new IllegalArgumentException("context is required");
        }
        Context app = c.getApplicationContext();
        SharedPreferences sharedPreferences = (app != null ? app : c)
                .getSharedPreferences("cook_brand_icon", Context.MODE_PRIVATE);
        String pk = "classic_k";
        String stored = sharedPreferences.getString("preset", "classic_k");
        // Unrecognised stored values fall back to the default preset key
        if (CookLauncherUtils.isClassicPreset(stored)) {
            pk = stored;
        }

        // For example, a stored "classic_red" passes the preset check and selects the red
        // drawable, while the default key "classic_k" matches no case and falls through to
        // defaultIconRes.
        switch (pk) {
            case "classic_indigo": setImageResource(R.drawable.cook_brand_classic_indigo); return;
            case "classic_yellow": setImageResource(R.drawable.cook_brand_classic_yellow); return;
            case "classic_orange": setImageResource(R.drawable.cook_brand_classic_orange); return;
            case "classic_red": setImageResource(R.drawable.cook_brand_classic_red); return;
            case "classic_black": setImageResource(R.drawable.cook_brand_classic_black); return;
            case "classic_purple": setImageResource(R.drawable.cook_brand_classic_purple); return;
            case "classic_green": setImageResource(R.drawable.cook_brand_classic_green); return;
            case "siri_white": setImageResource(R.drawable.cook_brand_siri_white); return;
        }
        setImageResource(defaultIconRes);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!listening) {
            prefs.registerOnSharedPreferenceChangeListener(this);
            listening = true;
        }
        // Re-applies on attach because changes made while detached arrive with no listener
        // registered.
        applyBrandIcon();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (listening) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        listening = false;
        // Drops a refresh already queued so it does not run after the view leaves the window.
        removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key means the preferences were cleared, so refresh as well
        if (key != null && !"preset".equals(key)) {
            return;
        }
        // Removing before posting keeps at most one queued refresh, so a burst of changes
        // collapses into a single run.
        removeCallbacks(refreshRunnable);
        post(refreshRunnable);
    }
}
