/*
 * Chooses between standard and smooth rounded-rectangle geometry, depending on whether
 * CustomRadiusCardView's shape mode is 1. In that mode addRoundedPath and drawRoundedRect use
 * AppSupport.addSmoothRoundRect, and drawRoundedRect draws through a Path taken from pathCache.
 * isCardStyleView decides which views count as cards, by resource entry name or by one tagged
 * child of layoutWeather.
 */
package app.notch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;

public abstract class RoundedCornerHelper {
	
	public static final PathCache pathCache = new PathCache(0);
	
	public static boolean isCardStyleView(View view) {
		if (!isShapeMode()) {
			return false;
		}
		String id = getViewId(view);
		switch (id) {
			case "bgExpandedNotch":
			case "bgMusicNotch":
			case "notifSingleSizeLayout":
			case "notifSizeLayout":
			case "bgWeatherLayout":
			case "bgAnalogStandbyNotch":
			case "bgDigitalStandbyNotch":
			case "bgWelcomeLayout":
			case "bgFlashLight":
			case "bgCricScoreNotch":
			case "bgAskAINotch":
			case "bgFaceUnlock":
			case "bgFootballScoreNotch":
			case "bgExpryLayout":
			case "bgFeatureHighlightsLayout":
			case "settingNotifLayout":
			case "previewMusicNotch":
				return true;
			default:
				break;
		}
		// A view without an id qualifies only with the tag "backgroundCorner:_30sdp" and a parent
		// whose entry name is layoutWeather.
		return view != null && view.getId() == View.NO_ID && "backgroundCorner:_30sdp".equals(view.getTag()) && view.getParent() instanceof View && "layoutWeather".equals(getViewId((View) view.getParent()));
	}
	
	/**
	 * For a null view, View.NO_ID or an id with no resource entry, this falls back to an empty
	 * name, which matches no case above.
	 */
	private static String getViewId(View view) {
		if (view != null && view.getId() != View.NO_ID) {
			try {
				return view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) { }
		}
		return "";
	}
	
	public static void addRoundedPath(Path path, RectF tempRect, float[] corners, View view) {
		Path.Direction direction = Path.Direction.CW;
		// Card views that are not card-style keep standard corners, and so does every view when
		// shape mode is off.
		if (view instanceof CustomRadiusCardView && !isCardStyleView(view) || !isShapeMode()) {
			path.addRoundRect(tempRect, corners, direction);
			return;
		}
		// The smooth path is used only when all eight radii are equal and positive. Eight radii of
		// 12 give a smooth radius of 12, while any differing value, a null array or fewer than
		// eight entries falls back to addRoundRect.
		if (corners != null && corners.length >= 8 && corners[0] > 0F) {
			for (int i = 1; i < 8; i++) {
				if (corners[i] != corners[0]) {
					path.addRoundRect(tempRect, corners, direction);
					return;
				}
			}
			float smoothness = 1F;
			AppSupport.addSmoothRoundRect(path, tempRect, corners[0], smoothness);
			return;
		}
		path.addRoundRect(tempRect, corners, direction);
	}
	
	public static void drawRoundedRect(Canvas canvas, RectF tempRect, float radius, Paint paint, float smoothness) {
		if (isShapeMode() && !(smoothness <= 0F)) {
			Path path = (Path) pathCache.get();
			// rewind empties the Path from the cache before the new outline is added, so earlier
			// shapes are not drawn again.
			path.rewind();
			AppSupport.addSmoothRoundRect(path, tempRect, radius, smoothness);
			canvas.drawPath(path, paint);
			return;
		}
		// Used when shape mode is off or smoothness is zero or negative.
		canvas.drawRoundRect(tempRect, radius, radius, paint);
	}
	
	public static boolean isShapeMode() {
		return CustomRadiusCardView.getShapeMode() == 1;
	}

}
