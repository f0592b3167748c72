/*
 * Binds the widgets of a small and a big download notification layout and resets them, together
 * with the shared DownloadModel, to an empty state. Every widget is looked up once in the
 * constructor through requireView, so a layout lacking any expected id fails at construction
 * rather than later. resetViews clears the model and hides or stops every progress, percent and
 * button view, and updatePercentText shows or hides both percent labels from one value.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.telrevia.cook.R;

import java.util.Objects;

public final class DownloadNotificationViews {
    public final ServiceCallFunction downloadController;
    public final DownloadModel downloadModel;
    public final View bigView;
    public final CircularProgressView smallProgressView;
    public final ImageView smallIconView;
    public final CircularProgressView bigProgressView;
    public final ImageView bigIconView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView sensitiveDownloadButton;
    public final TextView openAppButton;
    public final TextView smallPercentText;
    public final TextView bigPercentText;
    public final View cancelDownloadButton;
    public final View cancelPlayStoreButton;
    public final View pauseDownloadButton;
    public final View resumeDownloadButton;

    public DownloadNotificationViews(View smallLayout, View bigLayout, DownloadModel downloadModel, ServiceCallFunction controller) {
        this.downloadController = controller;
        this.downloadModel = Objects.requireNonNull(downloadModel);
        this.bigView = Objects.requireNonNull(bigLayout);

        // Small-layout views come from smallLayout and all others from bigLayout; the types passed
        // match the casts, so each cast cannot fail once requireView returns.
        this.smallProgressView = (CircularProgressView) requireView(smallLayout, R.id.small_progressView, CircularProgressView.class);
        this.smallIconView = (ImageView) requireView(smallLayout, R.id.imgAppIconSmall, ImageView.class);
        this.bigProgressView = (CircularProgressView) requireView(bigLayout, R.id.progressView_big, CircularProgressView.class);
        this.bigIconView = (ImageView) requireView(bigLayout, R.id.imgAppIconBig, ImageView.class);
        this.titleText = (TextView) requireView(bigLayout, R.id.tvDownloadUploadTitle, TextView.class);
        this.subtitleText = (TextView) requireView(bigLayout, R.id.tvDownloadUploadSubtitle, TextView.class);
        this.sensitiveDownloadButton = (TextView) requireView(bigLayout, R.id.btnSensitiveDownload, TextView.class);
        this.openAppButton = (TextView) requireView(bigLayout, R.id.btnOpenApp, TextView.class);
        this.smallPercentText = (TextView) requireView(smallLayout, R.id.tvSmallDownloadPercent, TextView.class);
        this.bigPercentText = (TextView) requireView(bigLayout, R.id.tvBigDownloadPercent, TextView.class);
        this.cancelDownloadButton = requireView(bigLayout, R.id.btn_cancel_download, View.class);
        this.cancelPlayStoreButton = requireView(bigLayout, R.id.btn_cancel_playStore, View.class);
        this.pauseDownloadButton = requireView(bigLayout, R.id.btn_pause_download, View.class);
        this.resumeDownloadButton = requireView(bigLayout, R.id.btn_resume_download, View.class);
    }

    public final void resetViews() {
        // Clears a static cache in RenderHelper, so the reset reaches state shared beyond this
        // instance.
        RenderHelper.cachedTag = null;
        DownloadModel model = this.downloadModel;
        model.contentIntent = null;
        model.icon = null;
        // A negative value hides both percent labels, standing in for separate hide calls.
        updatePercentText(-1);
        model.max = 0;
        model.progress = 0;
        model.title = null;
        model.appLabel = null;
        model.packageName = null;
        model.subtitle = null;
        model.sensitive = false;
        model.completed = false;
        model.paused = false;

        cancelDownloadButton.setVisibility(View.GONE);
        cancelPlayStoreButton.setVisibility(View.GONE);
        pauseDownloadButton.setVisibility(View.GONE);
        resumeDownloadButton.setVisibility(View.GONE);

        smallProgressView.setVisibility(View.GONE);
        bigProgressView.setVisibility(View.GONE);
        // Drops any pending post of each view's spinnerRunnable so it does not run after the
        // reset.
        smallProgressView.removeCallbacks(smallProgressView.spinnerRunnable);
        bigProgressView.removeCallbacks(bigProgressView.spinnerRunnable);

        // Glide's clear cancels any pending load into the icon views and clears their images, so a
        // load started before the reset cannot populate them afterwards.
        Glide.with(smallIconView.getContext()).clear(smallIconView);
        Glide.with(bigIconView.getContext()).clear(bigIconView);

        sensitiveDownloadButton.setVisibility(View.GONE);
        openAppButton.setVisibility(View.GONE);
    }

    /**
     * Example: progress 42 sets the small label to "42" and the big one to "42%"; only the small
     * progress view is restyled.
     */
    public final void updatePercentText(int progress) {
        if (progress < 0) {
            smallPercentText.setVisibility(View.GONE);
            bigPercentText.setVisibility(View.GONE);
        } else {
            applyProgressStyle(smallProgressView);

            smallPercentText.setText(String.valueOf(progress));
            bigPercentText.setText(progress + "%");

            smallPercentText.setVisibility(View.VISIBLE);
            bigPercentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both colours share one RGB value; the background uses alpha 0x40, about a quarter opacity,
     * under the opaque progress colour.
     */
    public static void applyProgressStyle(CircularProgressView view) {
        view.setProgressColor(0xFF37A3DE);
        view.setBackgroundCircleColor(0x4037A3DE);
    }

    /**
     * findViewById returns null for a missing id and isInstance(null) is false, so both a missing
     * view and one of the wrong class throw, with the id's resource entry name in the message.
     */
    public static View requireView(View root, int id, Class<? extends View> type) {
        View view = root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException("Missing final Download View " + root.getResources().getResourceEntryName(id));
        }
        return type.cast(view);
    }
}
