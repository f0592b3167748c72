/*
 * Builds a notch animation through the AnimationBuilder held by the page's CornerRadiusController.
 * The constructor chosen sets kind: kind 0 stores an Integer timeout in payload, kind 1 stores a
 * FaceUnlockController. Both branches of create read the same host fields and pass builder.build
 * the compact flag, mode 2 when expanded or 1 otherwise, the flexible-notch flag and the callback.
 * They differ only in the dimension arguments, the small weather view and the timeout.
 */
package app.notch;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class NotchAnimationTask implements ActionFactory2 {

	public final int kind;
	public final IslandPresentation pageState;
	public final RelativeLayout root;
	public final int notchWidth;
	public final int notchHeight;
	public final boolean expanded;
	public final int extraValue;
	public final Object payload;
	
	public NotchAnimationTask(IslandPresentation pageState, RelativeLayout root, int notchWidth, int notchHeight, boolean expanded, int extraValue, Integer timeout) {
		this.kind = 0;

		this.pageState = pageState;
		this.root = root;
		this.notchWidth = notchWidth;
		this.notchHeight = notchHeight;
		this.expanded = expanded;
		this.extraValue = extraValue;
		this.payload = timeout;
	}
	
	public NotchAnimationTask(IslandPresentation pageState, RelativeLayout root, int notchWidth, FaceUnlockController faceUnlock, int notchHeight, boolean expanded, int extraValue) {
		this.kind = 1;

		this.pageState = pageState;
		this.root = root;
		this.notchWidth = notchWidth;
		this.payload = faceUnlock;
		this.notchHeight = notchHeight;
		this.expanded = expanded;
		this.extraValue = extraValue;
	}

	@Override
	public final Cancelable create(TaskCompletionCallback callback) {
		switch (this.kind) {
			case 0: {
				CornerRadiusController host = pageState.host;
				AnimationBuilder builder = (AnimationBuilder) host.notchFlexBtn;
				MyAccesibilityService service = ((NativeWindowOwner) host.host).service;
				RelativeLayout container = (RelativeLayout) host.imgFlex;
				Defaults weather = Defaults.WEATHER;
				Defaults type = (Defaults) host.slider;
				View smallWeatherView = null;
				// The small weather icon is looked up only for WEATHER content that has a small
				// view; otherwise null is passed.
				if (type == weather) {
					View smallView = ((ExpandedWeatherOwner) host.imgFixed).getSmallView();
					if (smallView != null) {
						smallWeatherView = smallView.findViewById(R.id.imgSmallCurrentWeather);
					}
				}
				MotionLayout motionLayout = (MotionLayout) host.dismissTask;
				int width = type.contentId;
				// Only EXPIRY and RINGER content supply extra dimension resources; every other
				// type passes 0 in these slots.
				int expiryDimen = type == Defaults.EXPIRY ? R.dimen._5sdp : 0;
				Defaults ringer = Defaults.RINGER;
				int firstRingerDimen = type == ringer ? R.dimen._2sdp : 0;
				int secondRingerDimen = type == ringer ? R.dimen._2sdp : 0;
				boolean isExpanded = this.expanded;
				// WEATHER content is built compact even when expanded. For example WEATHER with
				// expanded true gives compact true and mode 2.
				boolean compact = type == weather || !isExpanded;
				int mode = isExpanded ? 2 : 1;
				boolean flexible = ((IslandAnimationController) host.notchFixedBtn).isFlexibleNotch();
				int extra = this.extraValue;
				// For kind 0 the payload always came from the Integer timeout argument, which may
				// be null.
				Integer timeout = (Integer) this.payload;
				return builder.build(service, container, smallWeatherView, motionLayout, root, width, type.backgroundId, 0,
						notchWidth, expiryDimen, this.notchHeight, firstRingerDimen, secondRingerDimen,
						0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0,
						compact, extra, mode, timeout, flexible, callback);
			}
			default: {
				CornerRadiusController host = pageState.host;
				AnimationBuilder builder = (AnimationBuilder) host.notchFlexBtn;
				MyAccesibilityService service = ((NativeWindowOwner) host.host).service;
				RelativeLayout container = (RelativeLayout) host.imgFlex;
				MotionLayout motionLayout = (MotionLayout) host.dismissTask;
				Defaults type = (Defaults) host.slider;
				int width = type.contentId;
				// The face-unlock size goes where kind 0 passes notchHeight, and notchHeight fills
				// the two slots kind 0 uses for ringer dimensions.
				int size = ((FaceUnlockController) this.payload).bigAnimation ? R.dimen._110sdp : R.dimen._35sdp;
				boolean isExpanded = this.expanded;
				boolean compact = !isExpanded;
				int mode = isExpanded ? 2 : 1;
				boolean flexible = ((IslandAnimationController) host.notchFixedBtn).isFlexibleNotch();
				int extra = this.extraValue;
				int height = this.notchHeight;
				return builder.build(service, container, null, motionLayout, root, width, type.backgroundId, 0,
						notchWidth, 0, size, height, height,
						0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0,
						compact, extra, mode, null, flexible, callback);
			}
		}
	}

}
