/*
 * Holds the four views of one app row. They are looked up by resource id once, in the constructor,
 * so code that binds the row can read them from fields instead of searching the view tree again.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class AppViewHolder extends ViewHolderBase {
    public final TextView appNameText;
    public final ImageView appIconView;
    public final ImageView importanceView;
    public final View hideSystemSwitch;

    public AppViewHolder(View root) {
        super(root);
        appNameText = root.findViewById(R.id.txtAppName);
        appIconView = root.findViewById(R.id.imgAppIcone);
        importanceView = root.findViewById(R.id.img_changeImportance);
        hideSystemSwitch = root.findViewById(R.id.laySwitchHideSystem);
    }
}
