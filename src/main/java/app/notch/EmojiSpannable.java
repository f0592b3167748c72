package app.notch;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * The text emoji spans are added to. A PrecomputedText accepts only metric-neutral spans, so the
 * first change copies it into a plain SpannableString; reads go to the wrapped text.
 */
public final class EmojiSpannable implements Spannable {
    private boolean safeToWrite = false;
    private Spannable delegate;

    public EmojiSpannable(Spannable delegate) {
        this.delegate = delegate;
    }

    private void ensureSafeWrites() {
        Spannable old = delegate;
        if (!safeToWrite && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && old instanceof PrecomputedText) {
            delegate = new SpannableString(old);
        }
        safeToWrite = true;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        ensureSafeWrites();
        delegate.setSpan(what, start, end, flags);
    }

    @Override
    public void removeSpan(Object what) {
        ensureSafeWrites();
        delegate.removeSpan(what);
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return delegate.getSpans(start, end, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        return delegate.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        return delegate.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return delegate.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return delegate.nextSpanTransition(start, limit, type);
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public char charAt(int index) {
        return delegate.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return delegate.subSequence(start, end);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
