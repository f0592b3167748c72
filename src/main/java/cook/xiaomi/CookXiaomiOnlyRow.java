package cook.xiaomi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.notch.ClickDispatcher5;
import app.notch.DeviceCompat;

/**
 * Settings row shown only where the Xiaomi personalization page is supported; a tap opens that
 * page.
 */
public final class CookXiaomiOnlyRow extends LinearLayout {
    public static final int DEFAULT_RESULT = 0;

    public CookXiaomiOnlyRow(Context context) {
        this(context, null);
    }

    public CookXiaomiOnlyRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean supported = DeviceCompat.isMiuiFamily();
        setVisibility(supported ? View.VISIBLE : View.GONE);
        if (supported) {
            setOnClickListener(new ClickDispatcher5(this, 19));
        }
    }
}
