/*
 * Builds and owns the expanded Bluetooth page of the notch. The constructor inflates the page,
 * looks up its child views, blanks them, adds the page to the expanded container and binds it,
 * hidden, into the BLUETOOTH expanded slot of the host state. It also keeps the status views found
 * in the separate small Bluetooth slot. updateTravelLayout shifts the travel text and big icon
 * from barWidth, travelScale and travelOffset, and resetLayout undoes that shift. close undoes the
 * constructor's binding. Construction, close and setSmallBatteryText must run on the main thread.
 */
package app.notch;

import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.telrevia.cook.R;

import java.io.File;

public final class BluetoothNotchView implements AutoCloseable {
    /**
     * resetLayout removes this exact instance from progressLayout; layout-change listeners are
     * removed by identity.
     */
    public final LayoutChangeListener layoutChangeListener = new LayoutChangeListener(this, 2);
    public final ImageView bigIcon;
    public final CircularProgressBar batteryProgress;
    public final TextView batteryText;
    /**
     * Set once by close; after that setSmallBatteryText does nothing and a second close returns
     * early.
     */
    public boolean closed;
    public final View backgroundView;
    public final MotionLayout motionLayout;
    public final TextView nameText;
    public final View progressLayout;
    public final IslandContext host;
    public final ImageView smallIcon;
    public final TextView subclassText;
    public final TextView travelText;
    public final FlexibleRelativeLayout rootLayout;
    public final ImageView smallIconView;
    public final TextView smallStatusText;
    public final View visibleLayout;
    /**
     * Pixel width that updateTravelLayout compares with the 20sdp default and with
     * progressLayout's width; nothing in this class assigns it.
     */
    public int barWidth;
    public float travelScale = 1.0f;
    /**
     * Full horizontal shift of travelText in pixels; updateTravelLayout applies only travelOffset
     * times the computed fraction.
     */
    public float travelOffset;

    public BluetoothNotchView(IslandContext host) {
        // Refuses to build off the main thread, since it inflates and attaches views.
        ensureMainThread();
        this.host = host;
        ViewVisibilityOwner state = host.state;
        LayoutType slot = LayoutType.BLUETOOTH;
        // Only one page may own the BLUETOOTH expanded slot; building a second one while the first
        // is still bound throws instead of replacing it.
        if (state.expandedSlot(slot).view != null) {
            throw new IllegalStateException("Bluetooth root already owned");
        }
        // Inflates with attachToRoot false, so the container only supplies layout params; the page
        // is attached later by addExpandedPage.
        LayoutInflater inflater = LayoutInflater.from(host.views.realCollapsedLayout.getContext());
        rootLayout = (FlexibleRelativeLayout) findTypedView(inflater.inflate(R.layout.layout_notch_big_bluetooth, host.views.expandedContainer, false), R.id.layoutBluetooth, FlexibleRelativeLayout.class);
        motionLayout = (MotionLayout) findTypedView(rootLayout, R.id.bluetoothMotionLayout, MotionLayout.class);
        backgroundView = findTypedView(rootLayout, R.id.bgBluetoothNotch, View.class);
        visibleLayout = findTypedView(rootLayout, R.id.visibleBluetoothLayout, View.class);
        bigIcon = (ImageView) findTypedView(rootLayout, R.id.bigImgBluetooth, ImageView.class);
        smallIcon = (ImageView) findTypedView(rootLayout, R.id.iconeBluetooth, ImageView.class);
        nameText = (TextView) findTypedView(rootLayout, R.id.txtBluetoothname, TextView.class);
        batteryText = (TextView) findTypedView(rootLayout, R.id.txtBluetoothbettary, TextView.class);
        subclassText = (TextView) findTypedView(rootLayout, R.id.txtSubClassBluetooth, TextView.class);
        batteryProgress = (CircularProgressBar) findTypedView(rootLayout, R.id.bigbettaryProgessbar, CircularProgressBar.class);
        progressLayout = findTypedView(rootLayout, R.id.layoutProgressbar, View.class);
        travelText = (TextView) findTypedView(rootLayout, R.id.txtBluetoothTravel, TextView.class);
        // The small views come from the view already bound to the small BLUETOOTH slot, not from
        // this inflated page; that view must contain both ids or findTypedView throws.
        View small = host.state.smallSlot(NotchLayoutType.BLUETOOTH).view;
        smallIconView = (ImageView) findTypedView(small, R.id.imgSmallBluetoothIcon, ImageView.class);
        smallStatusText = (TextView) findTypedView(small, R.id.txtSmallBluetoothStatus, TextView.class);
        // Starts blank: empty texts, no icon, and the battery ring and percent hidden, so the page
        // shows no values until other code fills it.
        nameText.setText("");
        batteryText.setText("");
        subclassText.setText("");
        bigIcon.setImageDrawable(null);
        batteryProgress.setProgress(0.0f);
        batteryProgress.setVisibility(View.GONE);
        batteryText.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        // The page is attached to the container first, then bound to the slot and marked hidden (8
        // is View.GONE), matching the page's own GONE visibility.
        host.views.addExpandedPage(rootLayout);
        state.bindExpandedView(slot, rootLayout);
        state.setExpandedVisibility(slot, 8);
    }

    /**
     * Clears the image first, so a failed lookup leaves the view empty instead of showing the
     * previous icon. entry.icon may be a drawable resource id (Integer) or an image File; a null
     * or any other type throws.
     */
    public static void setIcon(ImageView view, BluetoothDeviceEntry entry) {
        view.setImageDrawable(null);
        if (entry.icon instanceof Integer) {
            view.setImageResource((Integer) entry.icon);
        } else if (entry.icon instanceof File) {
            view.setImageURI(Uri.fromFile((File) entry.icon));
        } else {
            throw new IllegalStateException("Unknown actual Bluetooth icon type");
        }
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Bluetooth views require Main");
        }
    }

    /**
     * findViewById returns null for a missing id, and null fails isInstance, so a missing view and
     * a view of the wrong class both throw here rather than failing later as a
     * NullPointerException or ClassCastException.
     */
    public static View findTypedView(View root, int id, Class type) {
        View view = root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.format(id, "Missing original Bluetooth ID/type: "));
        }
        return (View)type.cast(view);
    }

    /**
     * Computes a fraction from 0 to 1 and moves the travel text and big icon by it. When barWidth
     * is at most the 20sdp default the fraction is 1; otherwise it is (barWidth − progressLayout
     * width) / (barWidth − default), clamped. For example, default 40px, barWidth 140 and progress
     * width 90 give 50/100 = 0.5. The divisor is positive in that branch, so there is no division
     * by zero.
     */
    public void updateTravelLayout() {
        View root = rootLayout;
        int defaultWidth = root.getResources().getDimensionPixelSize(R.dimen._20sdp);
        float allowedTranslation;
        if (barWidth <= defaultWidth) {
            allowedTranslation = 1.0f;
        } else {
            int width = progressLayout.getWidth();
            float visibleChildRatio = (float) (barWidth - width);
            int defaultShrinkableWidth = barWidth - defaultWidth;
            allowedTranslation = Math.max(0.0f, Math.min(1.0f, visibleChildRatio / defaultShrinkableWidth));
        }
        float currentScale = EnumNames.scaleValue(travelScale, 1.0f, allowedTranslation, 1.0f);
        View travel = travelText;
        travel.setScaleX(currentScale);
        travel.setScaleY(currentScale);
        travel.setTranslationX(travelOffset * allowedTranslation);
        // At fraction 1 the icon moves 1.4 × 1sdp left and 4sdp down; both offsets shrink linearly
        // to zero as the fraction falls to 0.
        float translationX = root.getResources().getDimensionPixelSize(R.dimen._1sdp) * -1.4f * allowedTranslation;
        float translationY = root.getResources().getDimensionPixelSize(R.dimen._4sdp) * allowedTranslation;
        View image = bigIcon;
        image.setTranslationX(translationX);
        image.setTranslationY(translationY);
    }

    @Override
    public void close() {
        // The closed check comes after the thread check, so a repeated call on the main thread
        // just returns.
        ensureMainThread();
        if (closed) {
            return;
        }
        closed = true;
        // Listeners are dropped and animations cancelled before the page is unbound, so no
        // callback or end action acts on a detached page.
        motionLayout.setTransitionListener(null);
        rootLayout.setOnClickListener(null);
        rootLayout.setOnTouchListener(null);
        rootLayout.animate().withEndAction(null).cancel();
        ResourceUtils.cancelViewAnimation(visibleLayout, null);
        ViewVisibilityOwner state = host.state;
        LayoutType slot = LayoutType.BLUETOOTH;
        // Unbinds only while the slot still holds this page, so closing an old instance leaves a
        // newer bound page alone; likewise the page is removed only if it still sits in the
        // expanded container.
        if (state.expandedSlot(slot).view == rootLayout) {
            rootLayout.setVisibility(View.GONE);
            host.state.setExpandedVisibility(slot, 8);
            host.state.bindExpandedView(slot, null);
        }
        if (rootLayout.getParent() == host.views.expandedContainer) {
            host.views.expandedContainer.removeView(rootLayout);
        }
    }

    /**
     * Undoes updateTravelLayout: stops listening to progressLayout layout changes, restores the
     * ring and text opacity, hides the travel text while keeping its space (INVISIBLE) and puts
     * the big icon back at zero offset.
     */
    public void resetLayout() {
        LayoutChangeListener listener = layoutChangeListener;
        progressLayout.removeOnLayoutChangeListener(listener);
        View bar = batteryProgress;
        bar.animate().cancel();
        bar.setAlpha(1.0f);
        travelText.setVisibility(View.INVISIBLE);
        batteryText.setAlpha(1.0f);
        View image = bigIcon;
        image.setTranslationX(0.0f);
        image.setTranslationY(0.0f);
    }

    /**
     * A negative percent shows the connected label instead of a number; otherwise the number is
     * shown with a percent sign, so 75 becomes "75%". Calls after close are ignored.
     */
    public void setSmallBatteryText(int percent) {
        ensureMainThread();
        if (closed) {
            return;
        }
        TextView text = smallStatusText;
        if (percent < 0) {
            text.setText(R.string.bluetooth_small_connected);
        } else {
            text.setText(percent + "%");
        }
    }
}
