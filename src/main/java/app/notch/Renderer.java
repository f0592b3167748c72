/*
 * Declares a drawing contract: draw onto a Canvas, reset, release and copy, with chainable shadow
 * and alpha setters.
 */
package app.notch;

import android.graphics.Canvas;

public interface Renderer {
    boolean draw(Canvas canvas);
    
    void reset();
    
    void release();
    
    Renderer setShadowEnabled(boolean enabled);
    
    Renderer copy();
    
    Renderer setAlpha(int alpha);
}
