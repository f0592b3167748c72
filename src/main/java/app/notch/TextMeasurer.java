/*
 * Holds a TextPaint preset to text size 10, plus a shared ThreadLocal that starts empty on every
 * thread.
 */
package app.notch;

import android.text.TextPaint;

public final class TextMeasurer
{
    public static final ThreadLocal threadLocalCache;
    public final TextPaint paint;
    
    static {
        threadLocalCache = new ThreadLocal();
    }
    
    public TextMeasurer() {
        (this.paint = new TextPaint()).setTextSize(10.0f);
    }
}
