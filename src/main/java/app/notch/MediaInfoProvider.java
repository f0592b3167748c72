/*
 * Bundles three untyped references and a kind into one object that serves as a callback for
 * several unrelated interfaces. Each interface method casts owner, payload and extra to the types
 * it expects, so a provider built for one method and invoked through another fails with a
 * ClassCastException. kind only matters in acquire and createTask2, where it picks a branch; the
 * other methods ignore it. The methods share no state beyond these four final fields.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class MediaInfoProvider implements RedeemCallback, BlockReader, TaskFactory2, KeyValueCallback, ToggleListener2, TaskFactory, CameraHandle, ValueProvider {
    /**
     * Selects a branch in acquire and createTask2; the other methods ignore it.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    @Override
    public Object readBlock(long value) throws IOException {
        // value is ignored. The call keeps access to the URI in payload, records it under "path",
        // applies the package list from extra, refreshes, and always returns TRUE.
        DisablePopups disablePopups = (DisablePopups) this.owner;
        ChannelSettingsHelper helper = disablePopups.settingsHelper;
        // Flag 3 combines the read (1) and write (2) URI permission grants.
        helper.context.getContentResolver().takePersistableUriPermission((Uri) this.payload, 3);
        helper.prefs.edit().putString("path", ((Uri) this.payload).toString()).apply();
        helper.setPackages((ArrayList) this.extra);
        helper.refresh();
        return Boolean.TRUE;
    }

    public MediaInfoProvider(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public Object acquire() {
        // Kinds 8 and 12 and the default all search a notification for stop buttons, using the
        // same ConditionCheck on the RecordingTask in extra. They differ only in where the search
        // helper and the notification come from.
        switch (this.kind) {
            case 8: {
                ScreenRecordController screenRecordController = (ScreenRecordController) this.owner;
                return screenRecordController.flowState.findStopButtons(screenRecordController.host.service, ((StatusNotification) this.payload).notification, new ConditionCheck((RecordingTask) this.extra, 27));
            }
            case 11: {
                MotionHost motionHost = (MotionHost) this.owner;
                // Kind 11 builds a card background, with payload as an Integer and extra as a
                // String.
                return NotchUtils.createCardBackground(motionHost.torch.host.context, R.drawable.bg_black_notch_notification, (Integer) this.payload, -16777216, false, (String) this.extra);
            }
            case 12: {
                RecordingOwner voiceRecordPanel = (RecordingOwner) this.owner;
                return voiceRecordPanel.lock.findStopButtons(voiceRecordPanel.host.service, ((StatusNotification) this.payload).notification, new ConditionCheck((RecordingTask) this.extra, 27));
            }
            default: {
                // Here owner is a DispatchTask wrapping the RecordingOwner, and payload is a
                // platform StatusBarNotification read through getNotification.
                DispatchTask dispatchTask = (DispatchTask) this.owner;
                RecordingOwner voiceRecordPanel = (RecordingOwner) dispatchTask.owner;
                return voiceRecordPanel.lock.findStopButtons(voiceRecordPanel.host.service, ((StatusBarNotification) this.payload).getNotification(), new ConditionCheck((RecordingTask) this.extra, 27));
            }
        }
    }

    @Override
    public void submit(String action, MainThreadNotificationRemover views) {
        // The secondary button is disabled and dimmed before the worker thread starts; nothing in
        // this method re-enables it.
        if (views.secondary != null) {
            ((TextView) views.secondary).setEnabled(false);
            ((TextView) views.secondary).setAlpha(0.55f);
        }
        // The account action runs on a new thread named cook-account-action, off the caller's
        // thread.
        new Thread(new TaskRunnable3((CookPagePermissions) this.owner, action, (Activity) this.payload, views, (ResidentInputHandler) this.extra, 0), "cook-account-action").start();
    }

    @Override
    public Cancelable createTask(ResultDispatcher resultDispatcher) {
        RecordingPage slotFor = ((RecordingBindings) this.owner).slotFor((LayoutType) this.payload);
        RecordingTask recordingTask = (RecordingTask) this.extra;
        // Fails with a NullPointerException before any scheduling if extra is null.
        Objects.requireNonNull(recordingTask);
        return slotFor.scheduleWhen(new ConditionCheck(recordingTask, 27), resultDispatcher);
    }

    public void storeValueAndShow(int value, Object icon) {
        Context context = (Context) this.owner;
        String key = ((BluetoothCategory) this.payload).positionKey;
        // A failure to store the position is swallowed, and a null preference store skips the
        // write, yet the icon is still loaded.
        try {
            SharedPreferences timePrefs = CompatHelper.getTimePrefs(context);
            if (timePrefs != null) {
                timePrefs.edit().putInt(key, value).apply();
            }
        } catch (Exception unused) {
        }
        if (icon != null) {
            BluetoothIconAdapter.loadIcon((ImageView) this.extra, icon);
        }
    }

    @Override
    public void accept(String key, String value) {
        Container container = (Container) this.owner;
        BooleanSupplier booleanSupplier = (BooleanSupplier) this.payload;
        KeyValueCallback keyValueCallback = (KeyValueCallback) this.extra;
        // The session check and the supplier check both run under the intake lock, and so does the
        // forwarded accept. A false supplier aborts with a CancellationException instead of
        // delivering the pair.
        synchronized (container.intake.lock) {
            container.session.requireActive();
            if (booleanSupplier.getAsBoolean()) {
                keyValueCallback.accept(key, value);
            } else {
                throw new CancellationException("Source discovery retired");
            }
        }
    }

    @Override
    public Cancelable createTask2(ResultDispatcher resultDispatcher) {
        NoticePanel musicThumbView;
        long[] tickets;
        MainThreadSubscriber mainThreadSubscriber;
        switch (this.kind) {
            case 3:
                musicThumbView = (NoticePanel) ((MusicController) this.owner).welcomeSlot;
                // The panel's ticket is read, not incremented: ticket + 1 goes into the caller's
                // one-element array in payload, so ticket 7 writes 8 to tickets[0].
                long nextTicket = musicThumbView.ticket + 1;
                tickets = (long[]) this.payload;
                tickets[0] = nextTicket;
                mainThreadSubscriber = (MainThreadSubscriber) this.extra;
                return musicThumbView.scheduleUnconditional(new ConditionCheck(mainThreadSubscriber, 2), resultDispatcher);
            default:
                // The default kind opens the weather card, with payload as the subscriber and
                // extra as the weather data.
                ExpandedWeatherOwner expandedWeatherOwner = ((PendingTaskSet) this.owner).owner.weatherCard;
                mainThreadSubscriber = (MainThreadSubscriber) this.payload;
                return expandedWeatherOwner.open(new ConditionCheck(mainThreadSubscriber, 2), (CurrentWeather) this.extra, resultDispatcher);
        }
    }

    @Override
    public void onToggled(boolean granted) {
        QuickContactPicker quickContactPicker = (QuickContactPicker) this.owner;
        ArtworkRequest artworkRequest = (ArtworkRequest) this.payload;
        CookSettingsController cookSettingsController = (CookSettingsController) this.extra;
        CookSettingsController currentHelper;
        // There are three outcomes. A valid request that is granted releases the helper, sets
        // attempts to 2 and starts picking. A valid request that is denied cancels the pick and
        // keeps the helper. An invalid request cancels the pick and releases the helper.
        if (artworkRequest.isValid()) {
            if (granted) {
                currentHelper = quickContactPicker.permissionHelper;
                // The helper is closed only if it is still the one this callback was created with;
                // a helper that has since been replaced is left alone.
                if (currentHelper == cookSettingsController) {
                    quickContactPicker.permissionHelper = null;
                    if (currentHelper != null) {
                        currentHelper.close();
                    }
                }
                artworkRequest.attempts = 2;
                quickContactPicker.startPick(artworkRequest);
                return;
            }
            quickContactPicker.cancelPick(artworkRequest);
        } else {
            quickContactPicker.cancelPick(artworkRequest);
            currentHelper = quickContactPicker.permissionHelper;
            if (currentHelper == cookSettingsController) {
                quickContactPicker.permissionHelper = null;
                if (currentHelper != null) {
                    currentHelper.close();
                }
            }
        }
    }

    public void savePreference(AppIconInfo appIconInfo, boolean enabled) {
        ComplexColor colorHolder = (ComplexColor) this.owner;
        String label = appIconInfo.label;
        // An empty label skips the write but still updates the switch image.
        if (!label.isEmpty()) {
            SharedPreferences.Editor edit = ((SharedPreferences) colorHolder.data).edit();
            String prefixKey = colorHolder.withUnderscore(label);
            // In mode 2 the stored value is inverted: enabled true is saved as false, and false as
            // true.
            boolean flipped = true;
            // mode 2 stores the inverted value
            if (colorHolder.mode == 2) {
                if (enabled) {
                    flipped = false;
                }
                enabled = flipped;
            }
            edit.putBoolean(prefixKey, enabled).apply();
        }
        ImageView imageView = (ImageView) this.payload;
        if (imageView != null) {
            // extra is a one-element array read at call time, so an adapter placed there after
            // construction is seen; null means no image update.
            AppSelectionAdapter adapter = ((AppSelectionAdapter[]) this.extra)[0];
            if (adapter != null) {
                PageManager.updateSwitchImage(imageView, adapter);
            }
        }
    }

    @Override
    public Object get() {
        MusicIslandController musicIslandController = (MusicIslandController) this.owner;
        BindingHost bindingHost = (BindingHost) this.payload;
        Boolean allowed = (Boolean) this.extra;
        String title = null;
        try {
            // Titles are tried in order: TITLE, then DISPLAY_TITLE, then ARTIST from the
            // controller metadata. Exceptions from reading metadata are swallowed.
            MediaController controller = bindingHost.controller;
            MediaMetadata metadata = controller == null ? null : controller.getMetadata();
            if (metadata != null) {
                title = metadata.getString("android.media.metadata.TITLE");
                if (MusicIslandController.isNullOrEmpty(title)) {
                    title = metadata.getString("android.media.metadata.DISPLAY_TITLE");
                }
                if (MusicIslandController.isNullOrEmpty(title)) {
                    title = metadata.getString("android.media.metadata.ARTIST");
                }
            }
        } catch (Exception unused) {
        }
        // no usable metadata: fall back to the tracker's title
        if (MusicIslandController.isNullOrEmpty(title)) {
            MediaSessionTracker mediaSessionTracker = musicIslandController.host.touchOwner;
            // ensureOwner runs before trackId is read, and the empty-string fallback leaves title
            // non-null from here on.
            mediaSessionTracker.ensureOwner();
            title = mediaSessionTracker.trackId;
            if (MusicIslandController.isNullOrEmpty(title)) {
                title = "";
            }
        }
        String currentPackageName = musicIslandController.host.touchOwner.currentPackageName();
        MediaController controller = bindingHost.controller;
        if (controller != null) {
            try {
                MediaMetadata metadata = controller.getMetadata();
                if (metadata != null) {
                    metadata.getString("android.media.metadata.ALBUM");
                }
                MediaMetadata metadata2 = controller.getMetadata();
                if (metadata2 != null) {
                    metadata2.getString("android.media.metadata.ARTIST");
                }
            } catch (Exception unused) {
            }
        }
        // After the metadata reads, a binding that is no longer valid aborts with the cancellation
        // from replacedCancellation.
        if (!bindingHost.isValid()) {
            throw MusicIslandController.replacedCancellation();
        }
        // The package goes into the shared tag only while the tracker's owner is current.
        if (musicIslandController.host.touchOwner.isOwnerCurrent()) {
            MediaSessionTracker.tag = currentPackageName;
        }
        boolean isScreenOn = ScreenLifecycle.screenOn;
        String lastArtist = MusicPresenter.lastArtist;
        AudioManager audioManager = musicIslandController.audioManager;
        // Showing needs an audio manager, the screen on, the allowed flag set, and a non-empty
        // title and package. Unboxing allowed throws if extra is null.
        boolean canShow = audioManager != null && isScreenOn && allowed && !MusicIslandController.isNullOrEmpty(title) && !MusicIslandController.isNullOrEmpty(currentPackageName);
        // repeated compares the package name with the static MusicPresenter.lastArtist, and the
        // title with currentText. Example: title "A", currentText "A", package "p" and lastArtist
        // "q" give repeated true. That clears currentText and, if the presenter is active, its
        // cached fields, and the track is then not shown.
        boolean repeated = canShow && !currentPackageName.equals(lastArtist) && Objects.equals(title, MusicIslandController.currentText);
        if (repeated) {
            MusicIslandController.currentText = "";
            MusicPresenter musicPresenter = musicIslandController.host.musicOwner;
            if (musicPresenter.isActive()) {
                MusicPresenter.lastTitle = "";
                MusicPresenter.lastArtist = "";
                MusicPresenter.lastSubtitle = "";
                musicPresenter.trackCache.clear();
            }
        }
        // The last flag is true only when showing is allowed and the title is not a repeat.
        return new NowPlayingInfo(currentPackageName, title, canShow && !repeated);
    }
}
