/*
 * Drives the notch geometry settings screen: it binds the required views and six slider controls,
 * reads display geometry into notchGeometry, and sizes the notch and notification preview layouts
 * from stored preferences. refreshGeometry recomputes bounds and reapplies widths and the shape
 * scale; it runs in the constructor and again from listeners. A window focus listener and a weakly
 * held count listener stay registered until close undoes the bindings and clears the fields.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.lang.ref.WeakReference;

public final class NotchPreviewController implements AutoCloseable {
  public CleanupHandle cleanupHandle;
  private DeferredAction countListener;
  public final WindowFocusHandler focusListener = new WindowFocusHandler(this, 0);
  public Activity activity;
  public View displayRoot;
  public NotchSettings settingsStore;
  public NotchInfo notchGeometry;
  public boolean updatingPreview;
  public int baseNotchWidth;
  public int minOffsetX;
  public int maxOffsetX;
  public IntTriple seekBounds;
  public IntTriple scaledGeometry;
  public View smallNotchPreviewLayout;
  public View notifPreviewLayout;
  public ImageView styleNotch1Image;
  public ImageView styleNotch2Image;
  public GeometrySliderController[] sliderControls;
  public View styleNotch1Layout;
  public View styleNotch2Layout;

  public NotchPreviewController(final Activity activity, final View displayRoot) {
    final var deferredAction = new DeferredAction(this, 24);
    if (activity == null || displayRoot == null) throw new IllegalArgumentException("activity and displayRoot are required");
    this.activity = activity;
    this.displayRoot = displayRoot;
    settingsStore = new NotchSettings(activity);
    smallNotchPreviewLayout = findRequiredView(displayRoot, R.id.smallNotchWidthPreviewLayout);
    notifPreviewLayout = findRequiredView(displayRoot, R.id.settingNotifLayout);
    styleNotch1Layout = findRequiredView(displayRoot, R.id.layoutStyleNotch1);
    styleNotch2Layout = findRequiredView(displayRoot, R.id.layoutStyleNotch2);
    styleNotch1Image = (ImageView) findRequiredView(displayRoot, R.id.imgSelectNotch1);
    styleNotch2Image = (ImageView) findRequiredView(displayRoot, R.id.imgSelectNotch2);
    sliderControls = new GeometrySliderController[]{new GeometrySliderController(this, displayRoot, 1, R.id.seekWidth, R.id.btnWidthMinus, R.id.btnWidthPlus, 5), new GeometrySliderController(this, displayRoot, 2, R.id.seekHeight, R.id.btnHeightMinus, R.id.btnHeightPlus, 2), new GeometrySliderController(this, displayRoot, 3, R.id.seekhor, R.id.btnHoriMinus, R.id.btnHoriPlus, 1), new GeometrySliderController(this, displayRoot, 4, R.id.seekVert, R.id.btnVertiMinus, R.id.btnVertiPlus, 1), new GeometrySliderController(this, displayRoot, 5, R.id.smallNotchAutoExpandSeekbar, R.id.btnExpandNotchWidthMinus, R.id.btnExpandNotchWidthPlus, 2), new GeometrySliderController(this, displayRoot, 6, R.id.bigViewWidthSeekbar, R.id.btnBigViewWidthMinus, R.id.btnBigViewWidthPlus, 1)};
    styleNotch1Layout.setOnClickListener(new StyleClickListener(this, 0));
    styleNotch2Layout.setOnClickListener(new StyleClickListener(this, 1));
    refreshGeometry();
    displayRoot.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    // Registers the action as a weak listener and runs it once for the current state.
    CountDisplayController.checkMainThread();
    // The strong field keeps the action reachable; the list holds only a WeakReference, which
    // could otherwise be cleared by garbage collection.
    countListener = deferredAction;
    final WeakReference listenerReference = new WeakReference<>(deferredAction);
    CountDisplayController.listeners.add(listenerReference);
    deferredAction.run();
    cleanupHandle = new CleanupHandle(listenerReference, 2);
  }

  /**
   * If min is greater than max, min is returned.
   */
  public static int clamp(final int value, final int min, final int max) {
    return Math.max(min, Math.min(max, value));
  }

  public static View findRequiredView(final View displayRoot, final int viewId) {
    final var view = displayRoot.findViewById(viewId);
    if (view == null) throw new IllegalStateException(StringFormatter.formatWithPrefix(viewId, "Missing original geometry control: "));
    return view;
  }

  public final int getNotchWidth() {
    // The default is the percent at which 1.2 × base lies in base..1.5 × base (40), as the island
    // reads it. Stored or default, the result is then clamped to 0..100 and used as a percent step.
    final var defaultWidth = CompatHelper.computePercentage((int) (baseNotchWidth * 1.2f), baseNotchWidth, (int) (baseNotchWidth * 1.5f));
    return clamp(((SharedPreferences) settingsStore.secondary).getInt("key_notch_width_extra", defaultWidth), 0, 100);
  }

  public final int getBigViewWidthExtra() {
    // The folded-and-wide case reads its own key with default 66; other devices default to 100.
    // Either value is clamped to 0..100.
    final var foldedWide = notchGeometry.isFolded && notchGeometry.isWide;
    return clamp(((SharedPreferences) settingsStore.secondary).getInt(foldedWide ? "key_fold_status_big_view_width_extra" : "key_big_view_width_extra", foldedWide ? 66 : 100), 0, 100);
  }

  @Override
  public final void close() {
    // Each field is checked for null before use and then cleared, so a second close finds nothing
    // left to undo; the focus listener is removed only while the tree observer is still alive.
    if (cleanupHandle != null) {
      cleanupHandle.run();
      cleanupHandle = null;
    }
    countListener = null;
    if (displayRoot != null && displayRoot.getViewTreeObserver().isAlive()) displayRoot.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusListener);
    if (sliderControls != null) for (final var sliderControl : sliderControls)
      sliderControl.close();
    if (styleNotch1Layout != null) styleNotch1Layout.setOnClickListener(null);
    if (styleNotch2Layout != null) styleNotch2Layout.setOnClickListener(null);
    sliderControls = null;
    styleNotch1Layout = null;
    styleNotch2Layout = null;
    styleNotch1Image = null;
    styleNotch2Image = null;
    smallNotchPreviewLayout = null;
    notifPreviewLayout = null;
    settingsStore = null;
    notchGeometry = null;
    activity = null;
    displayRoot = null;
  }

  public final boolean canShowPreview() {
    return activity != null && CallLabels.canShowActivity(activity) && notchGeometry != null;
  }

  public final void applyGeometryScale() {
    // Maps 0..100 onto 0.5..0.95, for example 66 gives 0.66 × 0.45 + 0.5 ≈ 0.797; devices that are
    // not folded and wide always use 1.0.
    var scale = getBigViewWidthExtra() / 100.0f * 0.45f + 0.5f;
    final var foldedWide = notchGeometry.isFolded && notchGeometry.isWide;
    final var cornerRadii = CustomRadiusCardView.cornerRadii;
    if (!foldedWide) scale = 1.0f;
    if (!Float.isFinite(scale) || scale <= 0.0f) throw new IllegalArgumentException("Applied geometry scale must be finite and positive");
    CustomRadiusCardView.geometryScale = scale;
    // The first call only initialises the shared geometry; the snapshot and refresh of all cards
    // happen on later calls.
    if (!CustomRadiusCardView.geometryReady) {
      CustomRadiusCardView.initGeometry(activity);
      return;
    }
    CustomRadiusCardView.updateGeometry(activity);
    CustomRadiusCardView.shapeSnapshot = CustomRadiusCardView.captureShape();
    CustomRadiusCardView.refreshAll(true);
  }

  public final void syncWidthWithCache() {
    // updatingPreview blocks re-entry from slider callbacks triggered by applyValue, and it is
    // reset in finally even if that throws; the sync also waits until the window has focus.
    if (updatingPreview || sliderControls == null || seekBounds == null || !canShowPreview() || !this.activity.hasWindowFocus()) return;
    updatingPreview = true;
    try {
      final var widthSlider = sliderControls[1];
      widthSlider.refreshRange();
      final var widthForHeight = CountDisplayController.layoutFor(seekBounds.first, seekBounds.third);
      if (widthForHeight != null) {
        final var rawWidth = widthForHeight.index;
        // The slider is only ever lowered, and only when the lookup has a target that is at least
        // seekBounds.first and the current value exceeds it.
        if (widthForHeight.hasTarget && rawWidth >= seekBounds.first && widthSlider.currentValue() > rawWidth) widthSlider.applyValue(rawWidth);
      }
    } finally {
      updatingPreview = false;
    }
  }

  public final void applyPreviewWidth(final int step, final int minimumStoredWidth, final boolean syncSystemValue) {
    // Both ends are raised to at least minimumStoredWidth. For a base of 101, 1.5 × base is 151.5,
    // which gives 152 when syncSystemValue rounds and 151 when it truncates.
    final var fullWidth = Math.max(baseNotchWidth, minimumStoredWidth);
    var wideWidth = syncSystemValue ? Math.round(baseNotchWidth * 1.5f) : (int) (baseNotchWidth * 1.5f);
    wideWidth = Math.max(minimumStoredWidth, wideWidth);
    // The step and both bounds go to CompatHelper.lerpPercent to get the pixel width.
    final var computedWidth = CompatHelper.lerpPercent(step, fullWidth, wideWidth);
    final var layout = smallNotchPreviewLayout;
    final var params = layout.getLayoutParams();
    params.width = computedWidth;
    layout.setLayoutParams(params);
    layout.requestLayout();
  }

  public final void applyNotifPreviewWidth() {
    final var progress = getBigViewWidthExtra();
    int availableWidth;
    if (notchGeometry.isFolded && notchGeometry.isWide) {
      final var metrics = activity.getResources().getDisplayMetrics();
      final var scaleProgress = progress / 100.0f;
      // Progress 0..100 maps to a 0.5..0.95 share, for example progress 100 on a 1800-pixel width
      // gives 1710.
      final var foldedScale = 0.5f + 0.45f * scaleProgress;
      final var baseWidth = CompatHelper.isEligibleMode(notchGeometry.rotation) ? metrics.widthPixels : Math.min(metrics.widthPixels, metrics.heightPixels);
      availableWidth = (int) (foldedScale * baseWidth);
    } else {
      final var layoutProgress = progress / 100.0f;
      // The margin falls from 25 at progress 0 to 5 at progress 100 and selects an sdp dimension
      // by name; _8sdp is used when no resource has that name.
      final var contentOffsetDp = 25.0f + -20.0f * layoutProgress;
      final var contentOffsetResName = StringFormatter.joinParts((int) contentOffsetDp, "_", "sdp");
      final var contentOffsetRes = activity.getResources().getIdentifier(contentOffsetResName, "dimen", activity.getPackageName());
      final var contentOffset = contentOffsetRes != 0 ? contentOffsetRes : R.dimen._8sdp;
      final var screenDimension = CompatHelper.isEligibleMode(notchGeometry.rotation) ? notchGeometry.width : Math.min(notchGeometry.width, notchGeometry.height);
      // The margin is subtracted on both sides; the check below rejects a result of zero or less.
      availableWidth = screenDimension - 2 * activity.getResources().getDimensionPixelSize(contentOffset);
    }
    if (availableWidth <= 0) throw new IllegalStateException("Unusable original notification preview width");
    final var notifLayout = notifPreviewLayout;
    final var params = notifLayout.getLayoutParams();
    params.width = availableWidth;
    notifLayout.setLayoutParams(params);
    notifLayout.requestLayout();
  }

  public final void updateStyleSelection() {
    final var shapeStyle = settingsStore.getNotchStyle();
    final var selectedDrawable = R.drawable.tick_blue;
    final var unselectedDrawable = R.drawable.untick_blue;
    CustomRadiusCardView.setShapeMode(shapeStyle);
    // Only styles 1 and 2 get a tick; any other stored value leaves both images unticked.
    styleNotch1Image.setImageResource(shapeStyle == 1 ? selectedDrawable : unselectedDrawable);
    styleNotch2Image.setImageResource(shapeStyle == 2 ? selectedDrawable : unselectedDrawable);
  }

  public final void refreshGeometry() {
    if (activity == null) return;
    notchGeometry = NotchInfo.fromDisplay(activity, activity.getWindowManager(), settingsStore.isFoldingConfigEnabled());
    // Every control is disabled when the activity cannot be shown or no geometry was found; the
    // style ticks are still updated before the early return.
    final var canToggle = CallLabels.canShowActivity(activity) && notchGeometry != null;
    styleNotch1Layout.setEnabled(canToggle);
    styleNotch2Layout.setEnabled(canToggle);
    for (final var sliderControl : sliderControls) {
      sliderControl.slider.setEnabled(canToggle);
      sliderControl.decreaseButton.setEnabled(canToggle);
      sliderControl.increaseButton.setEnabled(canToggle);
    }
    updateStyleSelection();
    if (notchGeometry == null) return;
    scaledGeometry = CompatHelper.computeSizesForConfiguration(new NotchInfo(notchGeometry.width, notchGeometry.height, notchGeometry.isWide, notchGeometry.isFolded, notchGeometry.rotation, true));
    seekBounds = CompatHelper.computeSizesForWidth(notchGeometry.height);
    baseNotchWidth = NotchSettings.defaultNotchWidth(notchGeometry.width);
    // The horizontal offset range is symmetric about the centre, for example a width of 1080 gives
    // -540..540.
    minOffsetX = (int) (-notchGeometry.width / 2.0f);
    maxOffsetX = (int) (notchGeometry.width / 2.0f);
    // A missing or non-positive stored width is replaced by the default and saved, but only while
    // the activity can be shown.
    if (CallLabels.canShowActivity(activity) && settingsStore.getNotchWidth(notchGeometry.width) <= 0) ((SharedPreferences) settingsStore.primary).edit().putInt("notchWidth", baseNotchWidth).apply();
    // Slider ranges are refreshed before the previews are resized, and syncWidthWithCache runs
    // last so that it clamps against the fresh bounds.
    for (final var sliderControl : sliderControls)
      sliderControl.refreshRange();
    applyPreviewWidth(getNotchWidth(), getStoredNotchWidth(), true);
    applyNotifPreviewWidth();
    applyGeometryScale();
    syncWidthWithCache();
  }

  public final int getStoredNotchWidth() {
    final var storedWidth = settingsStore.getNotchWidth(notchGeometry.width);
    // Falls back to baseNotchWidth when no positive width is stored.
    return storedWidth > 0 ? storedWidth : baseNotchWidth;
  }

  public final void saveNotchStyle(final int requestedShapeStyle) {
    if (!canShowPreview()) return;
    final var currentCoordinate = settingsStore.getYCoordinate();
    // The hidden offset lies above the top edge, for example -(5 + 8) = -13 when _2sdp is 5
    // pixels.
    final var hiddenCoordinate = -(activity.getResources().getDimensionPixelSize(R.dimen._2sdp) + 8);
    final var editor = ((SharedPreferences) settingsStore.primary).edit().putInt("keyNotchStyle", requestedShapeStyle);
    // Style 1 moves a hidden or negative y position to 15, while style 2 moves any y of 20 or less
    // to the hidden offset; the fourth slider is then re-ranged for the new position.
    if (requestedShapeStyle == 1 && (currentCoordinate == hiddenCoordinate || currentCoordinate < 0)) editor.putInt("y_coordinate", 15);
    if (requestedShapeStyle == 2 && currentCoordinate <= 20) editor.putInt("y_coordinate", hiddenCoordinate);
    editor.apply();
    updateStyleSelection();
    sliderControls[3].refreshRange();
  }
}
