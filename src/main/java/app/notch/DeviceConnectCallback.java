/*
 * Handles the battery level reported after a Bluetooth device connects and shows that device in
 * the notch views. A level of -1 is retried after 1000 ms through a RetryConnectTask on the
 * session's main handler, for as long as attempt is below 2. Otherwise the session state is
 * updated, and the name, icons and battery ring are filled in. New generation tokens are then
 * handed to a BluetoothScanCallback before the Bluetooth motion starts.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class DeviceConnectCallback implements Consumer {
    public final int attempt;
    public final long startedAt;
    public final BluetoothDevice device;
    public final BluetoothDeviceEntry info;
    public final BluetoothSession owner;

    public DeviceConnectCallback(int attempt, long startedAt, BluetoothDevice device, BluetoothDeviceEntry info, BluetoothSession owner) { this.owner = owner; this.attempt = attempt; this.startedAt = startedAt; this.device = device; this.info = info; }
    @Override public final void accept(Object obj) {
        BluetoothSession session = owner;
        // The argument must be a non-null Integer; -1 means no battery level, which hides the ring
        // and the percentage.
        int n = (Integer) obj;
        BluetoothDevice dev = device;
        BluetoothDeviceEntry entry = info;
        if (n == -1 && attempt < 2) {
            // Storing the retry in timeoutTask keeps a handle to the pending retry on the session.
            session.timeoutTask = new RetryConnectTask(attempt, startedAt, dev, entry, session);
            session.mainHandler.postDelayed(session.timeoutTask, 1000);
            return;
        }
        boolean wasPinned = session.pinned;
        // When areAllPagesClear rejects the update for the current pinned state, pending work is
        // cancelled and nothing is shown.
        if (!session.areAllPagesClear(wasPinned)) {
            session.cancelPendingWork();
            return;
        }
        // pinned is read before it is cleared near the end, so it decides here whether to stop the
        // session or cancel the timeout.
        if (!wasPinned && !session.connecting) session.stopSession();
        session.selectedDevice = dev;
        session.canShow = entry.isCustom;
        if (wasPinned) session.cancelTimeout();
        else session.notified = !entry.isCustom;
        BluetoothNotchView views = session.views;
        views.resetLayout();
        BluetoothNotchView.ensureMainThread();
        // Touching released views is an error, so both view sections check closed right after the
        // main-thread check.
        if (views.closed) throw new IllegalStateException("Bluetooth views released");
        TextView nameText = views.nameText;
        // An empty filter array removes any filters set earlier, so the name and the percentage
        // are shown as given.
        nameText.setFilters(new InputFilter[0]);
        TextView progressText = views.batteryText;
        progressText.setFilters(new InputFilter[0]);
        nameText.setText(entry.name);
        views.subclassText.setText(entry.titleRes);
        BluetoothNotchView.setIcon(views.bigIcon, entry);
        CircularProgressBar progressBar = views.batteryProgress;
        progressBar.setVisibility(n == -1 ? View.GONE : View.VISIBLE);
        progressText.setVisibility(n == -1 ? View.GONE : View.VISIBLE);
        if (n == -1) {
            progressText.setText("");
            progressBar.setProgress(0.0f);
        } else {
            progressBar.setProgress(n);
            progressText.setText(n + "%");
        }
        // This copies the percentage, or the empty string for -1, into the small status text.
        views.smallStatusText.setText(progressText.getText());
        Resources resources = views.rootLayout.getResources();
        // bar width in dp derived from the _3sdp dimension
        float width = resources.getDimensionPixelSize(R.dimen._3sdp) / resources.getDisplayMetrics().density;
        // Example: 6 px at a density of 2.0 gives a width of 3.0, used for both the progress and
        // background bars.
        progressBar.setProgressBarWidth(width);
        progressBar.setBackgroundProgressBarWidth(width);
        View fadeView = views.travelText;
        fadeView.setVisibility(View.GONE);
        // Alpha is reset to 1 while hidden, so a later show starts fully opaque.
        fadeView.setAlpha(1.0f);
        if (entry.isCustom) {
            BluetoothNotchView.ensureMainThread();
            if (views.closed) throw new IllegalStateException("Bluetooth views released");
            BluetoothNotchView.setIcon(views.smallIconView, entry);
            views.setSmallBatteryText(n);
        }
        session.layoutChangeListener = null;
        session.pinned = false;
        // generation and lastRefreshTime are bumped before the scan callback captures them, so
        // callbacks created by earlier connects carry older values.
        session.generation++;
        session.lastRefreshTime++;
        session.lastActionTime = SystemClock.elapsedRealtime();
        BluetoothScanCallback scanCallback = new BluetoothScanCallback(session, session.generation, session.lastRefreshTime);
        ArtworkMotionController controller = session.controller;
        ArtworkMotionController.requireMainForBluetooth();
        BluetoothMotionController motion = controller.startBluetoothMotion(true, scanCallback);
        // The state runnable runs only through runIfCurrent on the motion just started.
        motion.runIfCurrent(new BluetoothStateRunnable(controller, motion, 3));
    }
}
