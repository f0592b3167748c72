/*
 * Applies colors to the music views in the host's container when a value is accepted, ignoring the
 * value itself. It tints the skip buttons and seek bar with the shared ColorStateList and sets the
 * text color. If the background card still exists, it runs an ApplyTask asynchronously on the host
 * to build the light or dark gradient, then hands the result, with the card, to a
 * ConsumerCallback.
 */
package app.notch;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class TintApplier implements Consumer<Integer> {
    public final Integer styleId;
    public final int defaultColor;
    public final int textColor;
    public final ColorStateList tint;
    public final Boolean darkMode;
    public final String albumKey;
    public final MusicSourceTask host;

    public TintApplier(
            MusicSourceTask host, Integer styleId, int defaultColor, int textColor, ColorStateList tint, Boolean darkMode, String albumKey) {
        this.host = host;
        this.styleId = styleId;
        this.defaultColor = defaultColor;
        this.textColor = textColor;
        this.tint = tint;
        this.darkMode = darkMode;
        this.albumKey = albumKey;
    }

    @Override
    public final void accept(Integer result) {
        // styleId and darkMode are unboxed here, so both must be non-null.
        int gradientStartColor = styleId;
        boolean darkBackground = darkMode;
        ColorStateList colorStateList = tint;
        // 按钮 tintList
        for (int id : MusicController.skipButtonIds) {
            // Each id is looked up in the host's container, and ids that are not present are
            // skipped.
            ImageView view = ((View) host.host.container).findViewById(id);
            if (view != null) view.setImageTintList(colorStateList);
        }
        //文字颜色
        for (int id : MusicController.textIds) {
            TextView view = ((View) host.host.container).findViewById(id);
            if (view != null)
                view.setTextColor(textColor);
        }
        // 进度条 tintList
        SeekBar seekBar = ((View) host.host.container).findViewById(R.id.seekSongProgress);
        if (seekBar != null) seekBar.setProgressTintList(colorStateList);
        SharedPreferences prefs = (SharedPreferences) host.host.expirySlot;
        boolean albumAsBg = prefs.getBoolean("key_album_as_music_bg", false);
        // With the album-as-background preference on, the gradient base is black regardless of
        // defaultColor; otherwise defaultColor is used.
        final int baseBgColor = albumAsBg ? Color.BLACK : defaultColor;
        final CustomRadiusCardView bgCard =
                ((View) host.host.container).findViewById(R.id.bgMusicNotch);
        if (bgCard == null) {
            // Without the card, the host's load runs instead of the gradient step.
            host.load();
            return;          // 卡片没了,不画渐变
        }

        final String anchorKeyAtWork = albumKey;
        //亮暗色渐变颜色
        host.runAsync(new ApplyTask(host, gradientStartColor, baseBgColor, darkBackground, anchorKeyAtWork, 2),
                new ConsumerCallback(host, 10, bgCard));
    }

}
