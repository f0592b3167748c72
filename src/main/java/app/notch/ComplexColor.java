/*
 * Holds one of several unrelated payloads picked by the type tag that each constructor sets, so
 * target, data and mode mean different things for each type. Type 0 parses a binary motion file
 * into contour arrays and frames, with mode as a running coordinate count; type 2 wraps an
 * ImageView for tinting; type 3 holds the Shader or ColorStateList that inflate builds from a
 * resource; type 4 wraps preferences and uses mode to prefix keys. Types 5, 6 and 7 carry a
 * string, an error or a theme source, and toString formats an HTTP status line for type 8.
 * Instance methods cast target or data, so call them only on a matching type.
 */
package app.notch;

import androidx.appcompat.widget.DrawableUtils;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.UserManager;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ImageView;

import okhttp3.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import androidx.core.widget.ImageViewCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

public final class ComplexColor {
    /**
     * Shared motion data published by loadMotionData; volatile so that the unlocked first read
     * sees a fully built instance.
     */
    public static volatile ComplexColor instance;
    public final int type;
    public Object data;
    /**
     * For type 0 this starts at zero and readCoordinates adds to it, so it counts every coordinate
     * read so far.
     */
    public int mode;
    public final Object target;

    /**
     * Builds a preferences wrapper from the activity's application context and throws
     * IllegalArgumentException when that context is null.
     */
    public ComplexColor(Activity activity, int mode) {
        this.type = 4;
        Context value = activity.getApplicationContext();
        this.target = value;
        if (value != null) {
            UserManager userManager = ((Context) this.target).getSystemService(UserManager.class);
            // Credential-protected storage cannot be read while the user is locked, so
            // device-protected storage is used instead; a missing UserManager counts as locked.
            Context deviceProtectedStorageContext = (userManager != null && userManager.isUserUnlocked()) ? value : ((Context) this.target).createDeviceProtectedStorageContext();
            SharedPreferences sharedPreferences = deviceProtectedStorageContext.getSharedPreferences("mySmartPreference", 4);
            // Two more preference files are opened here, but only the first one is kept in data.
            deviceProtectedStorageContext.getSharedPreferences("time_pref_key", 0);
            deviceProtectedStorageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
            this.data = sharedPreferences;
            this.mode = mode;
            return;
        }
        throw new IllegalArgumentException("context is required");
    }

    public ComplexColor(Object value, int mode, Serializable data, int type) {
        this.type = type;
        this.target = value;
        this.mode = mode;
        this.data = data;
    }

    public ComplexColor(ImageView imageView) {
        this.type = 2;
        this.mode = 0;
        this.target = imageView;
    }

    /**
     * Parses the whole stream at once: the header, then four contour sets into target, then
     * exactly frameCount frames into data. Any malformed value throws IOException.
     */
    public ComplexColor(DataInputStream dataInputStream) throws IOException {
        this.type = 0;
        this.target = new float[4][][];
        // header: magic number, frame count and a fixed timeline value
        if (dataInputStream.readInt() != 1145919025) {
            throw new IOException("vector magic");
        }
        int frameCount = dataInputStream.readInt();
        float readFloat = dataInputStream.readFloat();
        // The header is accepted only when the frame count is exactly 194 and the float is finite
        // and within 1e-5 of 3.205.
        if (frameCount != 194 || Float.isNaN(readFloat) || Float.isInfinite(readFloat) || Math.abs(readFloat - 3.205f) > 1.0E-5f) {
            throw new IOException("timeline");
        }
        for (int i = 0; i < 4; i++) {
            ((float[][][]) this.target)[i] = readContours(dataInputStream);
        }
        // Each frame reads fresh contours and then fills its two existing coordinate arrays in
        // place, so the lengths of those arrays decide how many floats are read.
        this.data = new AuthorityNode[frameCount];
        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            AuthorityNode frame = new AuthorityNode(20);
            frame.first = readContours(dataInputStream);
            readCoordinates(dataInputStream, (float[]) frame.second);
            readCoordinates(dataInputStream, (float[]) frame.third);
            ((AuthorityNode[]) this.data)[frameIndex] = frame;
        }
        // A single byte after the last frame rejects the whole file.
        if (dataInputStream.read() != -1) {
            throw new IOException("trailing vector data");
        }
    }

    public ComplexColor(int mode, String str) {
        this.type = 5;
        List colors = Collections.emptyList();
        this.mode = mode;
        this.target = Collections.unmodifiableList(new ArrayList(colors));
        this.data = str;
    }

    public ComplexColor(ThemeSource themeSource) {
        this.type = 7;
        // data bundles an object pool of size 150, a HostBridge that points back at this instance,
        // and the shared theme cache.
        this.data = new AuthorityNode(new ObjectPool(150), new HostBridge(this, 9), CookUiHelper.themeCache);
        this.target = themeSource;
    }

    public ComplexColor(Shader shader, ColorStateList colorStateList, int i) {
        this.type = 3;
        this.target = shader;
        this.data = colorStateList;
        this.mode = i;
    }

    /**
     * Reads the root element of a color resource. A gradient becomes a type 3 instance holding a
     * Shader; a selector becomes one holding a ColorStateList, with its default color in mode. Any
     * other root tag, or no root tag at all, throws XmlPullParserException.
     */
    public static ComplexColor inflate(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        int eventType;
        XmlResourceParser xml = resources.getXml(resId);
        AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
        // In XmlPullParser event 2 is START_TAG and 1 is END_DOCUMENT, so this loop skips prolog
        // events until it reaches the root element or the end.
        do {
            eventType = xml.next();
            if (eventType == 2) {
                break;
            }
        } while (eventType != 1);
        if (eventType == 2) {
            String name = xml.getName();
            name.getClass();
            if (name.equals("gradient")) {
                String name2 = xml.getName();
                if (name2.equals("gradient")) {
                    TypedArray obtainStyledAttributes = CallLabels.obtainStyledAttributes(resources, theme, asAttributeSet, androidx.core.R.styleable.GradientColor);
                    // Each attribute is read from the styled array only when the android namespace
                    // holds it; a missing one defaults to 0, so a gradient with no coordinates
                    // runs from (0, 0) to (0, 0).
                    float startX = (xml.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") == null ? 0 : 1) != 0 ? obtainStyledAttributes.getFloat(8, 0.0f) : 0.0f;
                    float startY = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null ? obtainStyledAttributes.getFloat(9, 0.0f) : 0.0f;
                    float endX = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null ? obtainStyledAttributes.getFloat(10, 0.0f) : 0.0f;
                    float endY = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null ? obtainStyledAttributes.getFloat(11, 0.0f) : 0.0f;
                    float centerX = (xml.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") == null ? 0 : 1) != 0 ? obtainStyledAttributes.getFloat(3, 0.0f) : 0.0f;
                    int i3 = 0;
                    float centerY = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null ? obtainStyledAttributes.getFloat(4, 0.0f) : 0.0f;
                    int gradientType = (xml.getAttributeValue("http://schemas.android.com/apk/res/android", "type") == null ? 0 : 1) != 0 ? obtainStyledAttributes.getInt(2, 0) : 0;
                    int startColor = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null ? obtainStyledAttributes.getColor(0, 0) : 0;
                    // hasCenterColor chooses between the two-color and the three-color fallback,
                    // which is used only when the gradient has no items.
                    boolean hasCenterColor = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null;
                    int centerColor = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null ? obtainStyledAttributes.getColor(7, 0) : 0;
                    int endColor = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null ? obtainStyledAttributes.getColor(1, 0) : 0;
                    int tileMode = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null ? obtainStyledAttributes.getInt(6, 0) : 0;
                    float gradientRadius = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null ? obtainStyledAttributes.getFloat(5, 0.0f) : 0.0f;
                    obtainStyledAttributes.recycle();
                    // Items are expected one level below the gradient. The loop stops at
                    // END_DOCUMENT or at the end tag (event 3) that closes the gradient.
                    int depth = xml.getDepth() + 1;
                    ArrayList offsets = new ArrayList(20);
                    ArrayList itemColors = new ArrayList(20);
                    while (true) {
                        int next = xml.next();
                        int i6 = 1;
                        if (next != i6) {
                            int depth2 = xml.getDepth();
                            if (depth2 < depth && next == 3) {
                                break;
                            }
                            // Only item start tags at item depth or shallower are counted, so
                            // elements nested inside an item are skipped.
                            if (next == 2 && depth2 <= depth && xml.getName().equals("item")) {
                                TypedArray obtainStyledAttributes2 = CallLabels.obtainStyledAttributes(resources, theme, asAttributeSet, androidx.core.R.styleable.GradientColorItem);
                                boolean hasColor = obtainStyledAttributes2.hasValue(0);
                                boolean hasOffset = obtainStyledAttributes2.hasValue(i6);
                                // Every item must have both color and offset, while the gradient's
                                // own attributes are all optional.
                                if (!hasColor || !hasOffset) {
                                    throw new XmlPullParserException(xml.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                                }
                                int itemColor = obtainStyledAttributes2.getColor(0, i3);
                                float offset = obtainStyledAttributes2.getFloat(i6, 0.0f);
                                obtainStyledAttributes2.recycle();
                                itemColors.add(itemColor);
                                offsets.add(offset);
                            }
                        } else {
                            break;
                        }
                    }
                    TaggedHolder tagPair = itemColors.size() > 0 ? new TaggedHolder(itemColors, offsets) : null;
                    if (tagPair == null) {
                        tagPair = hasCenterColor ? new TaggedHolder(startColor, centerColor, endColor) : new TaggedHolder(startColor, endColor);
                    }
                    // Type 1 is radial, 2 is sweep and any other value is linear. A tileMode of 1
                    // gives REPEAT, 2 gives MIRROR and anything else CLAMP; sweep ignores the tile
                    // mode. A radial gradient with a radius of 0 or less yields null, which is
                    // rejected below.
                    Shader sweepGradient = gradientType != 1 ? gradientType != 2 ? new LinearGradient(startX, startY, endX, endY, (int[]) tagPair.primary, (float[]) tagPair.secondary, tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT) : new SweepGradient(centerX, centerY, (int[]) tagPair.primary, (float[]) tagPair.secondary) : gradientRadius > 0.0f ? new RadialGradient(centerX, centerY, gradientRadius, (int[]) tagPair.primary, (float[]) tagPair.secondary, tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT) : null;
                    if (sweepGradient != null) {
                        return new ComplexColor(sweepGradient, (ColorStateList) null, 0);
                    }
                    throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                }
                throw new XmlPullParserException(xml.getPositionDescription() + ": invalid gradient color tag " + name2);
            } else if (name.equals("selector")) {
                ColorStateList colorStateList = ColorStateListInflaterCompat.createFromXmlInner(resources, xml, asAttributeSet, theme);
                int defaultColor = colorStateList.getDefaultColor();
                return new ComplexColor((Shader) null, colorStateList, defaultColor);
            } else {
                throw new XmlPullParserException(xml.getPositionDescription() + ": unsupported complex color tag " + name);
            }
        } else {
            throw new XmlPullParserException("No start tag found");
        }
    }

    /**
     * Returns the shared motion data and loads it from the bundled asset on first use, using
     * double-checked locking; the fast path reads the volatile field once without taking the lock.
     */
    public static ComplexColor loadMotionData(Context context) {
        ComplexColor current = instance;
        if (current != null) {
            return current;
        }
        synchronized(ComplexColor.class) {
            if (instance == null) {
                try (DataInputStream stream = new DataInputStream(context.getAssets().open("cook/duo/web_motion_v1.bin"))) {
                    instance = new ComplexColor(stream);
                    return instance;
                } catch (IOException | RuntimeException unused) {
                    return null;
                }
            }
            return instance;
        }
    }

    /**
     * Type 6 error value: no target, the error code in mode and the throwable in data.
     */
    public static ComplexColor ofError(int errorCode, Throwable error) {
        return new ComplexColor(null, errorCode, error, 6);
    }

    /**
     * The array's length is added to the running total before any read, so the 200000 budget
     * counts the whole array. Example: with mode at 199990, a 14-float array brings it to 200004
     * and throws before a single float is read.
     */
    public void readCoordinates(DataInputStream dataInputStream, float[] coordinates) throws IOException {
        // the total number of coordinates read is capped
        int i = this.mode + coordinates.length;
        this.mode = i;
        if (i <= 200000) {
            for (int index = 0; index < coordinates.length; index++) {
                float readFloat = dataInputStream.readFloat();
                // Each value must be finite and within plus or minus 2000, or the stream is
                // rejected.
                if (Float.isNaN(readFloat) || Float.isInfinite(readFloat) || Math.abs(readFloat) > 2000.0f) {
                    throw new IOException("coordinate");
                }
                coordinates[index] = readFloat;
            }
            return;
        }
        throw new IOException("vector budget");
    }

    /**
     * Reads a count of 1 to 4 contours, each preceded by its own length, into arrays sized to that
     * length.
     */
    public float[][] readContours(DataInputStream dataInputStream) throws IOException {
        int contourCount = dataInputStream.readInt();
        if (contourCount < 1 || contourCount > 4) {
            throw new IOException("contours");
        }
        float[][] contours = new float[contourCount][];
        for (int i = 0; i < contourCount; i++) {
            int length = dataInputStream.readInt();
            // A length must lie between 8 and 4096 and have the form 2 + 6k, so 8 and 14 pass
            // while 10 fails; the budget is checked here before the array is allocated.
            if (length < 8 || length > 4096 || (length - 2) % 6 != 0 || this.mode + length > 200000) {
                throw new IOException("path length");
            }
            float[] contour = new float[length];
            contours[i] = contour;
            readCoordinates(dataInputStream, contour);
        }
        return contours;
    }

    /**
     * Prefixes a preference key by mode: mode 1 adds hidenotch_, mode 3 adds music_ (so volume
     * becomes music_volume), and any other mode returns the key unchanged.
     */
    public String withUnderscore(String key) {
        String storageKey;
        int mode = this.mode;
        if (mode == 1) {
            storageKey = "hidenotch_";
        } else if (mode != 3) {
            return key;
        } else {
            storageKey = "music_";
        }
        return storageKey.concat(key);
    }

    /**
     * Normalizes the wrapped ImageView's current drawable, then applies the TintInfo in data using
     * the view's drawable state; nothing is tinted when either one is null.
     */
    public void applyTint() {
        TintInfo tintInfo;
        ImageView imageView = (ImageView) this.target;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableTints.fixDrawable(drawable);
        }
        if (drawable != null && (tintInfo = (TintInfo) this.data) != null) {
            TintApplier2.tintDrawable(drawable, tintInfo, imageView.getDrawableState());
        }
    }

    /**
     * True only for an instance with no shader whose ColorStateList is stateful; a gradient
     * instance returns false.
     */
    public boolean hasStatefulTint() {
        return ((Shader) this.target) == null && this.data != null && ((ColorStateList) this.data).isStateful();
    }

    /**
     * Reads the AppCompatImageView attributes for the wrapped view. Index 1 supplies a drawable
     * only when the view has none, and indexes 2 and 3 set the tint list and the tint mode. The
     * wrapper is recycled in finally even when a step throws.
     */
    public void loadTint(AttributeSet attributeSet, int defStyleAttr) {
        ImageView imageView = (ImageView) this.target;
        Context context = imageView.getContext();
        int[] iArr = com.telrevia.cook.R.styleable.AppCompatImageView;
        TypedArrayWrapper obtain = TypedArrayWrapper.obtain(context, attributeSet, iArr, defStyleAttr);
        TypedArray typedArray = obtain.array;
        ViewTagCache.saveAttributes(imageView, imageView.getContext(), iArr, attributeSet, typedArray, defStyleAttr);
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                int resourceId = typedArray.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable = AppSupport.getDrawable(imageView.getContext(), resourceId);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableTints.fixDrawable(drawable);
            }
            if (typedArray.hasValue(2)) {
                ImageViewCompat.setImageTintList(imageView, obtain.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                ImageViewCompat.setImageTintMode(imageView, DrawableUtils.parseTintMode(typedArray.getInt(3, -1), (PorterDuff.Mode) null));
            }
        } finally {
            obtain.recycle();
        }
    }

    public boolean isWrapped() {
        return ((CurrentWeather) this.target) != null && this.mode == 0;
    }

    @Override
    public String toString() {
        // Type 8 builds a status line from protocol, code and message: HTTP_1_0 prints HTTP/1.0
        // and every other protocol prints HTTP/1.1, so mode 200 with data OK gives HTTP/1.1 200
        // OK. Every other type falls back to Object.toString.
        int i = this.type;
        switch (i) {
            case 8:
                StringBuilder sb = new StringBuilder();
                if (((Protocol) this.target) == Protocol.HTTP_1_0) {
                    sb.append("HTTP/1.0");
                } else {
                    sb.append("HTTP/1.1");
                }
                sb.append(' ');
                sb.append(this.mode);
                sb.append(' ');
                sb.append((String) this.data);
                String statusLine = sb.toString();
                Preconditions.requireNotNullLabel(statusLine, "StringBuilder().apply(builderAction).toString()");
                return statusLine;
            default:
                return super.toString();
        }
    }
}
