/*
 * Builds a focusable, clickable vertical container whose children are inflated straight into it
 * and which carries a fixed tag and spoken description for the brand icon entry.
 */
package cook.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.telrevia.cook.R;

public final class BrandIconEntry extends LinearLayout {

    public BrandIconEntry(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_cook_brand_icon_entry, this, true);
        setFocusable(true);
        setClickable(true);
        setTag("cook_brand_icon");
        setContentDescription("软件图标更改，VIP预设，打开图标选择");
    }
}
