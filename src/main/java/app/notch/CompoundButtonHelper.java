/*
 * Helper whose role is fixed by the constructor used. In the tint role it wraps a TextView:
 * loadButtonAttributes reads the button drawable, tint list and tint mode from styled attributes,
 * and the two apply methods put the stored tint on a mutated drawable. In the saved-state role,
 * view holds a linked map of providers keyed by string and savedState holds the restored Bundle,
 * which consumeRestoredState hands out one key at a time. Calling a method of the other role fails
 * its cast of view or savedState.
 */
package app.notch;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.DrawableUtils;
import androidx.core.widget.CompoundButtonCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Used both for tinting compound buttons and check marks and for saved-state bookkeeping;
 * the fields serve both roles.
 */
public final class CompoundButtonHelper {
    /**
     * Tint role: the compound button or checked text view. Saved-state role: the SafeIterableMap
     * of registered providers.
     */
    public final Object view;
    public boolean enabled;
    /**
     * Tint role: the ColorStateList used as the tint. Saved-state role: the restored Bundle, set
     * to null once it has been fully consumed.
     */
    public Parcelable savedState;
    /**
     * Tint role: the PorterDuff.Mode applied when hasTintMode is set.
     */
    public Object tintMode;
    public boolean hasTintList;
    /**
     * In the tint role, the apply methods do nothing when both hasTintList and hasTintMode are
     * false.
     */
    public boolean hasTintMode;

    public CompoundButtonHelper(TextView view) {
        savedState = null;
        tintMode = null;
        hasTintList = false;
        hasTintMode = false;
        this.view = view;
    }

    /**
     * The saved-state constructor starts with an empty provider map; the flags keep their false
     * default, so consumeRestoredState throws until hasTintMode is set.
     */
    public CompoundButtonHelper() {
        view = new SafeIterableMap();
        enabled = true;
    }

    public Bundle consumeRestoredState(String key) {
        // In the saved-state role this flag marks that the state has been restored.
        if (!hasTintMode) {
            throw new IllegalStateException(
                    "You can consumeRestoredStateForKey only after super.onCreate of "
                            + "corresponding component");
        }
        // Example: restored bundle {a, b}. Consuming "a" returns a's bundle and leaves {b}.
        // Consuming "b" empties it, savedState becomes null, and every later call returns null.
        Bundle result = null;
        Bundle restored = (Bundle) this.savedState;
        if (restored != null) {
            result = restored.getBundle(key);
            Bundle saved = (Bundle) this.savedState;
            if (saved != null) {
                saved.remove(key);
            }
            Bundle remainingStore = (Bundle) this.savedState;
            if (remainingStore == null || remainingStore.isEmpty()) {
                this.savedState = null;
            }
        }
        return result;
    }

    public void registerProvider(String key, StateProvider provider) {
        final SafeIterableMap currentProviders = (SafeIterableMap) this.view;
        // Look up first: a duplicate key leaves the map unchanged and is rejected below, so each
        // key can be registered only once.
        RegistryEntry2 entry = currentProviders.findNode(key);
        final StateProvider oldValue;
        if (entry != null) {
            oldValue = (StateProvider) entry.value;
        } else {
            // Append the new provider at the tail of the linked map.
            RegistryEntry2 added = new RegistryEntry2(key, provider);
            currentProviders.size++;
            RegistryEntry2 last = currentProviders.tail;
            // An empty map has no tail, so the new entry becomes both head and tail.
            if (last == null) {
                currentProviders.head = added;
                currentProviders.tail = added;
            } else {
                last.next = added;
                added.previous = last;
                currentProviders.tail = added;
            }
            oldValue = null;
        }
        if (oldValue != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already"
                    + " registered");
        }
    }

    public void loadButtonAttributes(AttributeSet set, int defStyleAttr) {
        CompoundButton view = (CompoundButton) this.view;
        Context context = view.getContext();
        int[] attrs = com.telrevia.cook.R.styleable.CompoundButton;
        // The styled attributes must be recycled; the finally block below does that even when a
        // setter throws.
        TypedArrayWrapper a = TypedArrayWrapper.obtain(
                context, set, attrs, defStyleAttr);
        TypedArray array = a.array;
        ViewTagCache.saveAttributes(view, view.getContext(), attrs, set,
                a.array, defStyleAttr);

        try {
            buttonDrawable:
            {
                // Index 1 of the styleable array is tried first. If its resource cannot be loaded,
                // NotFoundException is swallowed and index 0 is used instead.
                if (array.hasValue(1)) {
                    int resId = array.getResourceId(1, 0);
                    if (resId != 0) {
                        try {
                            view.setButtonDrawable(
                                    AppSupport.getDrawable(view.getContext(), resId));
                            // Leaves the labelled block so the index-0 fallback is skipped once a
                            // drawable has been set.
                            break buttonDrawable;
                        } catch (Resources.NotFoundException ignored) {
                        }
                    }
                }
                if (array.hasValue(0)) {
                    int resId = array.getResourceId(0, 0);
                    if (resId != 0) {
                        view.setButtonDrawable(
                                AppSupport.getDrawable(view.getContext(), resId));
                    }
                }
            }
            if (array.hasValue(2)) {
                CompoundButtonTintHelper.setButtonTintList(view, a.getColorStateList(2));
            }
            if (array.hasValue(3)) {
                // Passing null as the default means an unrecognised mode value gives a null tint
                // mode.
                CompoundButtonTintHelper.setButtonTintMode(view,
                        DrawableUtils.parseTintMode(array.getInt(3, -1),
                                (PorterDuff.Mode) null));
            }
        } finally {
            a.recycle();
        }
    }

    public void applyCheckMarkTint() {
        CheckedTextView childAt = (CheckedTextView) this.view;
        Drawable checkMarkDrawable = childAt.getCheckMarkDrawable();
        if (checkMarkDrawable != null && (this.hasTintList || this.hasTintMode)) {
            // Mutating first keeps the tint from spreading to other drawables that share the same
            // constant state.
            Drawable mutate = checkMarkDrawable.mutate();
            if (hasTintList) {
                DrawableCompat.setTintList(mutate, (ColorStateList) savedState);
            }
            if (this.hasTintMode) {
                DrawableCompat.setTintMode(mutate, (PorterDuff.Mode) tintMode);
            }
            // A stateful drawable is re-synced with the view's current drawable state so the tint
            // shows the right state at once.
            if (mutate.isStateful()) {
                mutate.setState(childAt.getDrawableState());
            }
            // Set back so the view uses the mutated, tinted drawable.
            childAt.setCheckMarkDrawable(mutate);
        }
    }

    public void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(compoundButton);
        if (buttonDrawable != null && (this.hasTintList || this.hasTintMode)) {
            Drawable mutate = buttonDrawable.mutate();
            if (this.hasTintList) {
                DrawableCompat.setTintList(mutate, (ColorStateList) savedState);
            }
            if (this.hasTintMode) {
                DrawableCompat.setTintMode(mutate, (PorterDuff.Mode) tintMode);
            }
            if (mutate.isStateful()) {
                // Same re-sync as for the check mark: the tinted button drawable takes on the
                // button's current state.
                mutate.setState(compoundButton.getDrawableState());
            }
            compoundButton.setButtonDrawable(mutate);
        }
    }
}
