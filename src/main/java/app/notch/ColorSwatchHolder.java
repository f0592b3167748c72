/*
 * Builds one color swatch view. It inflates the square layout when config.style is 0 and the
 * circle layout otherwise, looks up the panel and image views, and records the panel's starting
 * border color. The root is tagged with this holder so the holder can be read back from the view.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.telrevia.cook.R;

public final class ColorSwatchHolder {
    public final PaletteAdapter config;
    public final View root;
    public final ColorPanelView panelView;
    public final ImageView imageView;
    public final int borderColor;

    public ColorSwatchHolder(PaletteAdapter config, Context context) {
        this.config = config;
        this.root = View.inflate(
                context, config.style == 0 ?
                        R.layout.cpv_color_item_square : R.layout.cpv_color_item_circle, null);

        this.panelView = root.findViewById(R.id.cpv_color_panel_view);
        this.imageView = root.findViewById(R.id.cpv_color_image_view);
        this.borderColor = panelView.getBorderColor();

        root.setTag(this);
    }
}
