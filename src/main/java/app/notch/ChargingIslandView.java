/*
 * Draws a rounded, flat charging card: a shimmer layer holds a fill view whose width tracks
 * batteryPercent, and a centered row on top holds a bolt icon and the percent text. onSizeChanged
 * resizes both from the new dimensions, and setBatterPercent updates the text and the fill.
 * startCharging and stopCharging toggle the shimmer and the dynamic text height; close and
 * detachment both stop it.
 */
package app.notch;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.zentenix.notchscreenview.dynamicViews.DynamicTextView;
import com.telrevia.cook.R;

public final class ChargingIslandView extends CardView implements AutoCloseable {
  public final ImageView boltIcon;
  public final DynamicTextView percentText;
  public final ShimmerFrameLayout fillLayer;
  public final View fillView;
  public final LinearLayout contentRow;

  /**
   * Style 1 hides the bolt and appends "%"; any other value shows the bolt and a bare number.
   */
  public int percentStyle = 1;
  public int batteryPercent;
  public boolean animating;

  public ChargingIslandView(Context context) {
    super(context, null, 0);
    setRadius(getResources().getDimension(R.dimen._90sdp));
    setCardElevation(0f);

    boltIcon = new ImageView(context);
    boltIcon.setImageResource(R.drawable.ic_charging_bolt);
    // The bolt starts at zero size until updateBoltSize receives a nonzero height.
    boltIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

    percentText = new DynamicTextView(context, null);
    percentText.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    percentText.setTextColor(Color.BLACK);
    percentText.setTypeface(ResourcesCompat.getFont(context, R.font.google_sans_flex_bold));
    percentText.setGravity(android.view.Gravity.CENTER);
    percentText.setIncludeFontPadding(true);
    percentText.setDynamicHeight(true);
    percentText.setXPercent(1f);
    percentText.setTextSizePercent(0.6f);
    percentText.setSpaceEndPercent(0.05f);

    contentRow = new LinearLayout(context);
    contentRow.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    contentRow.setGravity(android.view.Gravity.CENTER);
    contentRow.setOrientation(LinearLayout.HORIZONTAL);
    contentRow.addView(boltIcon);
    contentRow.addView(percentText);

    fillLayer = new ShimmerFrameLayout(context);
    fillLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    fillView = new View(context);
    // The fill has zero width until updateFillWidth scales it to the percent.
    fillView.setLayoutParams(new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    fillLayer.addView(fillView);

    // The fill layer is added first, so it draws beneath the text row.
    addView(fillLayer);
    addView(contentRow);
  }

  /**
   * Calls while already animating are ignored unless force is set, in which case the shimmer is
   * restarted anyway.
   */
  public final void startCharging(boolean force) {
    if (!force && animating) return;
    animating = true;
    percentText.setDynamicHeight(true);
    // The shimmer starts only while its drawable is attached to a view.
    fillLayer.startShimmer();
  }

  public final void close() {
    stopCharging();
  }

  public final void stopCharging() {
    // Does nothing when no animation is running, so repeated close or detach calls are harmless.
    if (!animating) return;
    animating = false;
    percentText.setDynamicHeight(false);
    fillLayer.stopShimmer();
  }

  /**
   * A zero height is skipped. Otherwise the bolt is 59% of the height, half that wide, with a
   * fifth of it as right margin; h=100 gives a 30x59 bolt with a 12 margin.
   */
  public final void updateBoltSize(int h) {
    if (h == 0) return;
    if (percentStyle == 1) {
      boltIcon.setVisibility(GONE);
    } else {
      float bolt_h = h * 0.59f;
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) boltIcon.getLayoutParams();
      lp.width = Math.round(bolt_h / 2f);
      lp.height = Math.round(bolt_h);
      lp.rightMargin = Math.round(bolt_h / 5f);
      boltIcon.setLayoutParams(lp);
      boltIcon.setVisibility(VISIBLE);
    }
    contentRow.requestLayout();
  }

  /**
   * The width is the percent's share of w: 42% of 300 gives 126. A zero width or missing layout
   * params leaves the fill unchanged.
   */
  public final void updateFillWidth(int w) {
    if (w == 0) return;
    ViewGroup.LayoutParams lp = fillView.getLayoutParams();
    if (lp == null) return;
    lp.width = Math.round((float) batteryPercent / 100f * w);
    fillView.setLayoutParams(lp);
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopCharging();
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateBoltSize(h);
    updateFillWidth(w);
  }

  /**
   * Before the first layout getWidth() is 0, so the fill is skipped here and onSizeChanged applies
   * it later. percentStyle must already be set, because the suffix is chosen here.
   */
  public void setBatterPercent(int percent) {
    batteryPercent = percent;
    String suffix = percentStyle == 1 ? "%" : "";
    percentText.setText(percent + suffix);
    updateFillWidth(getWidth());
    contentRow.requestLayout();
  }
}
