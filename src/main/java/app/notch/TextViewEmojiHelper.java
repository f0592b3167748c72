/*
 * Adds or removes emoji processing on one TextView by wrapping its transformation method and
 * appending an input filter, both driven by the enabled flag.
 */
package app.notch;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Emoji helper for TextView.
 */
public final class TextViewEmojiHelper extends SiriSettings {
    public final TextView textView;
    public boolean enabled;
    public final EmojiCompatInputFilter filter;

    public TextViewEmojiHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.filter = new EmojiCompatInputFilter(textView);
    }

    @Override
    public final boolean isSiriActive() { return enabled; }

    @Override
    public final void setSiriActive(boolean enabled) {
        // Passing false changes nothing; only true reapplies the wrapping, using the current
        // enabled flag.
        if (enabled) {
            TextView tv = textView;
            tv.setTransformationMethod(wrapTransformation(tv.getTransformationMethod()));
        }
    }

    @Override
    public final void setSiriExpanded(boolean expanded) {
        // The flag is set before both helpers run, since each decides from it whether to wrap or
        // unwrap.
        this.enabled = expanded;
        TextView tv = textView;
        tv.setTransformationMethod(wrapTransformation(tv.getTransformationMethod()));
        tv.setFilters(applyInputFilters(tv.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformation(TransformationMethod transformation) {
        if (enabled) {
            if (transformation instanceof EmojiTransformationWrapper) return transformation;
            // Password transformations are left unwrapped, keeping their masking.
            if (transformation instanceof PasswordTransformationMethod) {
                return transformation;
            }
            return new EmojiTransformationWrapper(transformation);
        } else if (transformation instanceof EmojiTransformationWrapper) {
            // Disabled: restores the transformation that was wrapped.
            return ((EmojiTransformationWrapper) transformation).original;
        } else {
            return transformation;
        }
    }

    @Override
    public final InputFilter[] applyInputFilters(InputFilter[] filters) {
        if (enabled) {
            final int n = filters.length;

            // Avoid double application of the same emoji processing filter.
            for (int index = 0; index < n; ++index) {
                // Identity check, so only this helper's own filter counts as already installed.
                if (filters[index] == this.filter) return filters;
            }

            // Example: [A, B] becomes [A, B, this.filter].
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, n);
            newFilters[n] = filter;
            return newFilters;
        } else {
            SparseArray<InputFilter> originalIndices = new SparseArray<>(1);
            for (int index = 0, filtersLength = filters.length; index < filtersLength; ++index) {
                InputFilter filter = filters[index];
                // Removes every EmojiCompatInputFilter, not only this helper's own.
                if (filter instanceof EmojiCompatInputFilter) {
                    originalIndices.put(index, filter);
                }
            }

            // Common case: the filters weren't even installed.
            if (originalIndices.size() == 0) return filters;

            // Example: [A, E, B] with E an emoji filter becomes [A, B]; indexOfKey finds the
            // positions to skip.
            InputFilter[] newFilters = new InputFilter[filters.length - originalIndices.size()];
            for (int oldIndex = 0, newIndex = 0, filtersLength = filters.length; oldIndex < filtersLength; ++oldIndex) {
                if (originalIndices.indexOfKey(oldIndex) < 0) {
                    newFilters[newIndex] = filters[oldIndex];
                    ++newIndex;
                }
            }

            return newFilters;
        }
    }

}
