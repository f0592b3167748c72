/*
 * Supplies an int chosen by kind from a source object whose class depends on that kind. Kinds 0 to
 * 7 each cast source to a different type, and any other kind treats it as a TorchController, so a
 * mismatched source and kind throws ClassCastException.
 */
package app.notch;

import android.app.Activity;
import android.view.View;

import com.telrevia.cook.R;

import java.util.function.IntSupplier;

public final class DimenSupplier2 implements IntSupplier {

	public final int kind;

	public final Object source;

	public DimenSupplier2(Object source, int kind) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final int getAsInt() {
		return switch (this.kind) {
			case 0 -> ((BluetoothSession) this.source).host.config.visibilityOwner.expandedSlot(LayoutType.BLUETOOTH).visibility;
			case 1 -> Preconditions.getBlurRadius(((View) this.source).getContext());
			case 2 -> {
				FaceUnlockController controller = (FaceUnlockController) this.source;
				// Cases 2, 3 and 5 yield R.dimen resource ids, not pixel sizes, so callers must
				// resolve them.
				int requiredInt = controller.bigAnimation ? R.dimen._110sdp : R.dimen._35sdp;
				yield requiredInt;
			}
			case 3 -> {
				NoticePanel panel = (NoticePanel) this.source;
				int requiredInt = panel.welcome ? R.dimen._156sdp : R.dimen._160sdp;
				yield requiredInt;
			}
			case 4 -> {
				QuickViewController container = (QuickViewController) this.source;
				int height = container.lastState;
				// A lastState of zero or less means no stored height, so the height is computed
				// instead.
				yield height <= 0 ? container.computeHeight() : height;
			}
			case 5 -> {
				RecordingPage page = (RecordingPage) this.source;
				StopButtonFinder header = page.gestureSource;
				// Yields the small size unless the header has a pending refresh and is not
				// updating; then the SCREEN state gets the larger size.
				yield !header.pendingRefresh || header.updating ? R.dimen._70sdp : page.stateHolder == RecordingPanel.SCREEN ? R.dimen._120sdp : R.dimen._110sdp;
			}
			case 6 -> {
				NotchResizer carrierImageView = (NotchResizer) this.source;
				yield carrierImageView.sizeState;
			}
			case 7 -> {
				FeatureRoute container = (FeatureRoute) this.source;
				yield DeviceInfo2.getSize((Activity) container.owner);
			}
			default -> ((TorchController) this.source).host.config.visibilityOwner.expandedSlot(LayoutType.FLASH).visibility;
		};
	}
}
