package app.notch;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to {@code Drawable.getOpticalInsets()} and the fields of
 * {@code android.graphics.Insets}, looked up once at class initialization.
 */
public abstract class InsetsReflection {

    /** {@code Drawable.getOpticalInsets()}, or {@code null} unless every lookup succeeded. */
    public static Method opticalInsetsMethod;

    /** {@code Insets.left}, or {@code null} unless every lookup succeeded. */
    public static Field leftField;

    /** {@code Insets.top}, or {@code null} unless every lookup succeeded. */
    public static Field topField;

    /** {@code Insets.right}, or {@code null} unless every lookup succeeded. */
    public static Field rightField;

    /** {@code Insets.bottom}, or {@code null} unless every lookup succeeded. */
    public static Field bottomField;

    /** {@code true} once every lookup succeeded. */
    public static boolean available;

    static {
        Method method = null;
        Field left = null, top = null, right = null, bottom = null;
        boolean found = false;
        try {
            // All-or-nothing: the Insets class, the Drawable method and all four fields must
            // resolve before any result is published.
            Class<?> insetsClass = Class.forName("android.graphics.Insets");
            method = Drawable.class.getMethod("getOpticalInsets");
            left = insetsClass.getField("left");
            top = insetsClass.getField("top");
            right = insetsClass.getField("right");
            bottom = insetsClass.getField("bottom");
            found = true;
        } catch (NoSuchMethodException | ClassNotFoundException | NoSuchFieldException ignored) {
            // Any failed lookup leaves all results unset.
        }

        // Results are published from locals, so a lookup that fails partway never leaves some
        // fields set and others null.
        if (found) {
            opticalInsetsMethod = method;
            leftField = left;
            topField = top;
            rightField = right;
            bottomField = bottom;
            available = true;
        } else {
            opticalInsetsMethod = null;
            leftField = null;
            topField = null;
            rightField = null;
            bottomField = null;
            available = false;
        }
    }
}
