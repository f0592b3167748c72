/*
 * Wraps another LayoutInflater.Factory2 so that inflated views pick up theme-dependent styling.
 * The delegate gets the first chance to create each view. If it declines, classes from the custom
 * theme view package are built by reflection with a context matching dark mode, and plain TextView
 * tags are created directly. Any view created here whose ViewThemeApplier finds theme attributes
 * is added to the ThemeManager's listeners and styled at once for the current mode.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;

public final class ThemeLayoutInflaterFactory implements LayoutInflater.Factory2 {

    public final LayoutInflater.Factory2 delegate;
    public final Activity activity;
    public final ThemeManager themeManager;

    public ThemeLayoutInflaterFactory(LayoutInflater.Factory2 delegate, Activity activity, ThemeManager themeManager) {
        this.delegate = delegate;
        this.activity = activity;
        this.themeManager = themeManager;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The two-argument form has no parent, so it forwards to the four-argument form with null.
        return onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        LayoutInflater.Factory2 delegate2 = this.delegate;
        if (delegate2 != null) {
            view = delegate2.onCreateView(parent, name, context, attrs);
        }
        // Reflection needs a public (Context, AttributeSet) constructor, and any reflective
        // failure becomes an InflateException naming the class.
        if (view == null && name.startsWith("com.zentenix.notchscreenview.customthemeviews.")) {
            try {
                Constructor<?> constructor = Class.forName(name).getConstructor(Context.class, AttributeSet.class);
                view = (View) constructor.newInstance(ThemeManager.createDarkContext(this.activity, ThemeManager.isDarkMode(this.activity)), attrs);
            } catch (ReflectiveOperationException e) {
                throw new InflateException("Cannot inflate APK theme view " + name, e);
            }
        } else if (view == null && ("TextView".equals(name) || "android.widget.TextView".equals(name))) {
            // For any other tag the delegate declined, this returns null, so LayoutInflater
            // creates the view itself without theming.
            view = new TextView(context, attrs);
        }
        if (view != null) {
            ViewThemeApplier viewThemeApplier = new ViewThemeApplier(this.activity, view, attrs);
            boolean isEmpty = true;
            // A view counts as themed when any of the seven attribute arrays has a value in slot 0
            // or slot 1, and the loop stops at the first slot that has one. Views with no values
            // are not registered, so the listener list holds only views that need restyling.
            for (int i = 0; i < 2 && isEmpty; i++) {
                isEmpty = (viewThemeApplier.backgroundIds[i] == 0) && (viewThemeApplier.srcIds[i] == 0) && (viewThemeApplier.backgroundTints[i] == null) && (viewThemeApplier.textColors[i] == null) && (viewThemeApplier.imageTints[i] == null) && (viewThemeApplier.cardColors[i] == null) && (viewThemeApplier.dividerColors[i] == null);
            }
            if (!isEmpty) {
                this.themeManager.listeners.add(viewThemeApplier);
                viewThemeApplier.apply(ThemeManager.createDarkContext(this.activity, ThemeManager.isDarkMode(this.activity)), ThemeManager.isDarkMode(this.activity));
            }
        }
        return view;
    }
}
