package notch;

import android.view.View;

import com.zentenix.notchscreenview.customviews.ChargingThemAnimationView;

/**
 * Click on a charging theme tile: the clicked tile shows its selection marker and every other
 * attached tile hides its own.
 */
public final class ThemeItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        for (Object attached : ChargingThemAnimationView.attachedViews) {
            ChargingThemAnimationView tile = (ChargingThemAnimationView) attached;
            tile.selectionView.setVisibility(tile == view ? View.VISIBLE : View.GONE);
        }
    }
}
