/*
 * Bundles many small callbacks into one class. Each instance holds a target and a kind number, and
 * each interface method casts the target to the type it expects before running that callback. Some
 * methods switch on kind. Others ignore it and always cast the target to one fixed type, so a
 * target that does not match is only caught by a ClassCastException on first call. The callbacks
 * cover notch switch conditions, preference reads, slider updates, permission-request results,
 * screenshot and standby presentations, delayed screen tasks, reflective object construction and
 * music switch clicks. All mutable state is read from and written to the target; the two fields
 * here are final.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.google.gson.internal.reflect.ReflectionHelper;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.feature.calls.ui.CookQuickContactActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

public final class ActionRef
        implements ValueSource, Producer, CornerRadiusCallback, ResultListener, NotifCondition, KeyValueCallback, RequestProvider, ToggleListener2, PresentationFactory, CameraHandle, ResultFactory, TaskFactory3
{
    // Selects which of the bundled callbacks the shared methods run.
    public final int kind;
    /**
     * The object every method casts and acts on; its required type depends on kind and on which
     * method runs.
     */
    public final Object target;

    /**
     * No check is made here; a target that does not fit the kind only fails when a method casts
     * it.
     */
    public ActionRef(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * True only while three things hold: this snapshot is still the session's active job for its
     * switch, the session still accepts the snapshot's activity and session id, and the switch's
     * preference is off. The key is key_show_hotspot for HOTSPOT and key_face_unlock_in_notch for
     * every other switch. The unset default is true only for FACE_UNLOCK, so an unset face-unlock
     * switch counts as on and the condition is false.
     */
    @Override
    public final boolean isSatisfied()
    {
        ContextSnapshot snapshot = (ContextSnapshot) this.target;
        app.notch.LiveAlertsSession session = snapshot.parent;
        java.util.EnumMap activeJobs = session.activeJobs;
        app.notch.SwitchId id = snapshot.listener;
        // Identity comparison with ==: once a newer snapshot is stored for the same switch, this
        // older one reports false.
        return activeJobs.get(id) == snapshot && session.isSessionValid(snapshot.activity, snapshot.sessionId) && !session.prefs.getBoolean(id == app.notch.SwitchId.HOTSPOT ? "key_show_hotspot" : "key_face_unlock_in_notch", id == app.notch.SwitchId.FACE_UNLOCK);
    }

    /**
     * Kind 2 reads the alarm notch preference from the host's secondary store and returns true
     * when it is unset. Every other kind asks the recording page's touch router for the notch
     * position.
     */
    @Override
    public Object acquire()
    {
        switch(this.kind){
            case 2:
                return ((SharedPreferences) ((AlarmController) this.target).host.prefs.secondary)
                        .getBoolean("key_alarm_notch", true);
            default:
                RecordingPage page = (RecordingPage)this.target;
                AccessibilityService a11yService = page.host.service;
                return page.touchRouter.computeNotchPosition();
        }
    }

    /**
     * Kind 5 applies the value as the call notch width, but only once the controller is ready. Any
     * other kind commits it to the geometry slider, only while the host can show a preview. In
     * both cases a value that arrives too early is dropped, not queued.
     */
    @Override
    public void onValueChanged(float cancelable)
    {
        switch(this.kind){
            case 5:
                CallNotchController callController = (CallNotchController)this.target;
                if (callController.isReady())
                {
                    callController.applyWidth(cancelable);
                }
                return;
            default:
                GeometrySliderController sliderController = (GeometrySliderController)this.target;
                if (sliderController.host.canShowPreview())
                {
                    sliderController.commitValue(cancelable);
                    // Reads the slider instead of the argument, so the alpha follows whatever
                    // value the slider holds after commitValue.
                    sliderController.updateButtonAlpha(sliderController.slider.getValue());
                }
                return;
        }
    }

    @Override
    public Cancelable create(VoidResultHandler view)
    {
        switch(this.kind){
            case 16:
                // Kind 16 passes view straight to the page manager's factory delegate and returns
                // that delegate's cancelable unchanged.
                return ((NotificationPageManager)this.target).viewFactory.delegate.create(view);
            default:
                // The notification pages' appearance (colours, text sizes) applied anew; view
                // hears when it is laid out.
                return ((NotificationController)this.target).host.windowHelper.startTaskFor(null, false, view);
        }
    }

    /**
     * The default kind takes an ActivityResult from a contact pick. Kinds 8 and 20 take a map from
     * each requested permission to its grant flag.
     */
    @Override
    public void onResult(Object obj)
    {
        switch(this.kind){
            default:
            {
                ActivityResult pickResult = (ActivityResult)obj;
                QuickContactPicker picker = (QuickContactPicker)this.target;
                ArtworkRequest artworkRequest = picker.pendingPick;
                // The pending request is cleared before any branch runs, so a second result for
                // the same launch finds null and cancels instead of starting twice.
                picker.pendingPick = null;
                if (artworkRequest == null || !artworkRequest.isValid())
                {
                    picker.cancelPick(artworkRequest);
                }
                else if (pickResult.getResultCode() != -1 || pickResult.getData() == null || pickResult.getData().getData() == null)
                {
                    // Result code -1 is Activity.RESULT_OK. Any other code, or a result without a
                    // data Uri, cancels the request.
                    picker.cancelPick(artworkRequest);
                }
                else
                {
                    // The picked Uri is stored on the request itself for startPick to read, and
                    // attempts is set to 4 for that run.
                    artworkRequest.uri = pickResult.getData().getData();
                    artworkRequest.attempts = 4;
                    picker.startPick(artworkRequest);
                }
                return;
            }
            case 8:
            {
                Map result = (Map)obj;
                CookSettingsController settingsController = (CookSettingsController)this.target;
                android.app.Activity hostActivity = (android.app.Activity)settingsController.host;
                // With the host activity or state gone, the result is dropped and
                // finishPermissionRequest is never called.
                if (hostActivity == null || (MediaInfoProvider)settingsController.state == null)
                {
                }
                else
                {
                    final String[] currentPermissions = (String[])settingsController.pending;
                    boolean granted = true;
                    // granted stays true only if every value is Boolean.TRUE. An empty map leaves
                    // it true, and a null value counts as denied.
                    for (Boolean val : (Collection<Boolean>) result.values())
                    {
                        if (!Boolean.TRUE.equals(val))
                        {
                            granted = false;
                        }
                    }
                    if (granted)
                    {
                        SharedPreferences store = settingsController.getPermissionPrefs();
                        if (store != null)
                        {
                            for (int i = 0; i < currentPermissions.length; i++)
                            {
                                // Each requested permission's stored counter is reset to 0, with
                                // one edit and apply per key.
                                store.edit().putInt(currentPermissions[i], 0).apply();
                            }
                        }
                        // Even when the map reports every permission granted, the activity is
                        // checked again, so verified can still be false.
                        boolean verified = CookPagePermissions2.hasAllPermissions((android.app.Activity)settingsController.host, currentPermissions);
                        settingsController.finishPermissionRequest(verified, false);
                    }
                    else
                    {
                        android.app.Activity act = (android.app.Activity)settingsController.host;
                        // A denial in the map is overridden when the activity already holds every
                        // requested permission.
                        if (CookPagePermissions2.hasAllPermissions(act, currentPermissions))
                        {
                            settingsController.finishPermissionRequest(true, false);
                        }
                        else
                        {
                            // The second argument tells finishPermissionRequest whether
                            // isPermanentlyDenied matched; both success paths pass false.
                            boolean allDenied = settingsController.isPermanentlyDenied(currentPermissions);
                            settingsController.finishPermissionRequest(false, allDenied);
                        }
                    }
                }
                return;
            }
            case 20:
            {
                Map statuses = (Map)obj;
                CookPagePermissions2 permissionWrapper = (CookPagePermissions2)this.target;
                // With a callback set, the map becomes a numeric code for deliverResult. Without
                // one, the boolean listener in resultHolder gets a plain yes or no instead.
                if (permissionWrapper.callback != null)
                {
                    if (permissionWrapper.activity == null)
                    {
                        // Without an activity nothing can be checked, so the request is cleared
                        // and no result is delivered.
                        permissionWrapper.callback = null;
                        permissionWrapper.requestedPermissions = null;
                        return;
                    }
                    boolean all = true;
                    for (Boolean statusObj : (Collection<Boolean>) statuses.values())
                    {
                        if (!Boolean.TRUE.equals(statusObj))
                        {
                            all = false;
                        }
                    }
                    if (all)
                    {
                        String[] newPermissions = permissionWrapper.requestedPermissions;
                        SharedPreferences preferences = permissionWrapper.store.getPermissionPrefs();
                        if (preferences != null)
                        {
                            for (int j = 0; j < newPermissions.length; j++)
                            {
                                preferences.edit().putInt(newPermissions[j], 0).apply();
                            }
                        }
                        byte result;
                        // Codes: 1 when the activity holds every requested permission, 2 when it
                        // does not. Code 3 appears only on the denial path below.
                        if (!CookPagePermissions2.hasAllPermissions(permissionWrapper.activity, permissionWrapper.requestedPermissions))
                        {
                            result = 2;
                        }
                        else
                        {
                            result = 1;
                        }
                        permissionWrapper.deliverResult((int)result);
                        return;
                    }
                    android.app.Activity finalAct = permissionWrapper.activity;
                    String[] finalRequested = permissionWrapper.requestedPermissions;
                    if (CookPagePermissions2.hasAllPermissions(finalAct, finalRequested))
                    {
                        permissionWrapper.deliverResult(1);
                        return;
                    }
                    boolean permanent = permissionWrapper.store.hasRepeatedDenial(permissionWrapper.requestedPermissions);
                    // Example: the map says denied, the activity lacks one permission and
                    // hasRepeatedDenial returns true, so 3 is delivered; without a repeated denial
                    // the code is 2.
                    byte fallbackResult = permanent ? (byte)3 : 2;
                    permissionWrapper.deliverResult((int)fallbackResult);
                    return;
                }
                // The holder and the result are read before the fields are cleared, so the wrapper
                // is already reset when the listener runs.
                ToggleListener2 pendingCallback = permissionWrapper.resultHolder;
                android.app.Activity pendingAct = permissionWrapper.activity;
                boolean pendingResult = false;
                if (pendingAct != null)
                {
                    // pendingResult stays false when the activity is gone.
                    pendingResult = CookPagePermissions2.hasAllPermissions(pendingAct, permissionWrapper.requestedPermissions);
                }
                permissionWrapper.resultHolder = null;
                permissionWrapper.requestedPermissions = null;
                if (pendingCallback != null)
                {
                    pendingCallback.onToggled(pendingResult);
                }
                return;
            }
        }
    }

    /**
     * Handles the outcome of the quick-contact activity's permission request, ignoring kind;
     * nothing happens once the activity is no longer alive.
     */
    @Override
    public void onToggled(boolean activeVal)
    {
        int mode = CookQuickContactActivity.MODE;
        CookQuickContactActivity activity = (CookQuickContactActivity)this.target;
        if (activity.isAlive())
        {
            try
            {
                // A true flag counts only if the activity also holds every phone permission. A
                // true flag without them falls through to the retry check.
                if (activeVal && CookPagePermissions2.hasAllPermissions(activity, QuickContactPicker.PHONE_PERMISSIONS))
                {
                    SharedPreferences prefs = activity.getPermissionPrefs();
                    if (prefs != null)
                    {
                        android.content.SharedPreferences.Editor edits = prefs.edit();
                        String[] keys = QuickContactPicker.PHONE_PERMISSIONS;
                        // Assumes PHONE_PERMISSIONS has at least four entries, and resets the first
                        // four.
                        for (int j = 0; j < 4; j++)
                        {
                            edits.putInt(keys[j], 0);
                        }
                        edits.apply();
                    }
                    // Runs after the counters are saved, and also when prefs is null.
                    activity.onPermissionGranted();
                }
                else if (activity.shouldRetry())
                {
                    activity.requestAgain();
                }
                else
                {
                    android.util.Log.i("CookQuickContact", "ordinary permission denial; original callback is inert");
                }
            }
            catch (Exception e)
            {
                // Any exception from the grant or retry path goes to the activity's error handler
                // instead of the caller.
                activity.handleError(e);
            }
        }
    }

    /**
     * The default kind opens standby on the session. Kind 24 runs the quick screenshot sequence
     * and returns its ticket as the cancelable.
     */
    @Override
    public Cancelable createPresentation(ResultCallback5 callback)
    {
        SceneSession sceneSession = (SceneSession) this.target;
        switch (this.kind) {
            default: {
                sceneSession.assertOwnerActive();
                NativeScene scene = (NativeScene) sceneSession.target;
                // A stored number of 0, which is also the default when unset, picks DIGITAL; any
                // other number picks ANALOG.
                int typeValue = ((SharedPreferences) scene.prefs.secondary).getInt("enable_stand_by_mode_number", 0);
                ClockFaceType type = (typeValue == 0) ? ClockFaceType.DIGITAL : ClockFaceType.ANALOG;
                return sceneSession.openStandby(type, callback);
            }
            case 24: {
                QuickViewController quickView = (QuickViewController) sceneSession.target;
                NativeScene nScene = (NativeScene) sceneSession.owner;
                SceneSession.checkMainThreadQuick();
                RuntimeException readinessError;
                try {
                    // checkScreenshotReady may return an error or throw one, and both are handled
                    // the same way.
                    readinessError = sceneSession.checkScreenshotReady();
                } catch (RuntimeException e) {
                    readinessError = e;
                }
                if (readinessError != null) {
                    // On rejection the message is kept in pendingTask and logged, the callback
                    // gets the error at once, and a ResourceReleaser(0) is returned as the
                    // cancelable.
                    String message = "rejected:" + readinessError.getMessage();
                    sceneSession.pendingTask = message;
                    Log.w("CookQuickScreenshot", message);
                    callback.onResult(null, readinessError);
                    return new ResourceReleaser(0);
                }
                // "replaced" is dispatched first. The ticket is then built with the incremented
                // stateVersion and stored as the session's contentCallback.
                sceneSession.dispatchEvent("replaced");
                sceneSession.stateVersion++;
                ResultCallback5 resultForTicket = callback;
                QuickScreenshotTicket about = new QuickScreenshotTicket(sceneSession, sceneSession.stateVersion, resultForTicket);
                sceneSession.contentCallback = about;
                try {
                    // checkOwner runs before each hide step with a label naming that step.
                    // Anything thrown by it or by a step lands in the catch below, which completes
                    // the ticket with that exception.
                    about.checkOwner("haptic");
                    NotificationSession session = nScene.session;
                    NotificationSession.requireMainThread();
                    MyAccesibilityService service = session.host.service;
                    session.timeFormatter.vibrateTouch(service);
                    about.checkOwner("ki.l5(false)");
                    session.reapplyWindowFlags();
                    about.checkOwner("n.e");
                    nScene.idleTimer.cancel();
                    about.checkOwner("jb.k1(false)");
                    nScene.shortcutOwner.active = false;
                    about.checkOwner("im.s(false)");
                    session.expireScreenshot();
                    about.checkOwner("im.o0(false)");
                    quickView.setExpanded(false);
                    about.checkOwner("im.i1(false)");
                    session.getAnimationController().hideIsland();

                    QuickViewController.ensureMainThread();
                    // The ticket takes the quick view's pendingCount as its generation before
                    // checking that it is still valid.
                    about.generation = quickView.pendingCount;
                    // If the ticket is no longer valid after the hides, it is cancelled and
                    // returned without posting the timeout.
                    if (!about.isStillValid()) {
                        about.cancelWith("owner changed during hide");
                        return about;
                    }
                    about.startedAt = SystemClock.uptimeMillis();
                    about.logState("hidden");
                    Handler mainHandler = (Handler) sceneSession.handlerOrSlots;
                    Runnable timeoutCallback = about.timeoutTask;
                    // The timeout task is due 400 ms after the hides. Handler.postDelayed returns
                    // false when the message could not be queued, for example while the looper is
                    // quitting; that becomes an exception here and completes the ticket.
                    if (!mainHandler.postDelayed(timeoutCallback, 400L)) {
                        throw new IllegalStateException("Screenshot 400ms post rejected");
                    }
                } catch (Exception ex) {
                    about.complete(ex);
                }
                return about;
            }
        }
    }

    @Override
    public Cancelable create(CompletionAdapter adapter)
    {
        switch (this.kind) {
            case 18: {
                // Opens the notification content: the adapter gets the panel's root layout, or
                // null while the panel is not attached, which the next step treats as nothing to
                // show.
                NotificationPanelView panel = (NotificationPanelView) this.target;
                NotificationPanelView.checkMainThread();
                adapter.onResult(panel.rootLayout, null);
                // The adapter was already answered synchronously above, so the returned releaser
                // has no pending work to stop.
                return new ResourceReleaser(0);
            }
            default: {
                // Shows the popup: the single-notification page opens for the item; once it shows,
                // the presentation's completion runs (PresentTask 2), and the adapter hears the
                // expander's end. The returned expander cancels the popup.
                PresentationController controller = (PresentationController) this.target;
                return controller.service.host.controller.expand(null, controller.item,
                        new PresentTask(controller, 2), adapter);
            }
        }
    }

    /**
     * Ignores kind and schedules the task on the screen lifecycle's handler, due 700 ms from now,
     * on the main thread only.
     */
    @Override
    public Cancelable create(ActionTask array)
    {
        ScreenLifecycle owner = (ScreenLifecycle)this.target;
        ScreenLifecycle.assertMainThread();

        // A fresh token per call marks this posting alone, and the returned CancelAction2 receives
        // it.
        Object tok = new Object();
        ActionTask target = array;

        // postAtTime measures time against SystemClock.uptimeMillis; a false return means the
        // message was not queued.
        boolean posted = owner.handler.postAtTime(
                new RunnableTask(owner, 28, target), tok, SystemClock.uptimeMillis() + 700L);

        if (posted)
        {
            return new CancelAction2(owner, 2, tok);
        }
        else
        {
            throw new IllegalStateException("Screen delay rejected");
        }
    }

    /**
     * Kind 0 calls a no-argument constructor. Any other kind hands the class to
     * UnsafeAllocator.INSTANCE. Every checked failure is rethrown as a RuntimeException.
     */
    @Override
    public Object getValue()
    {
        Object value = this.target;
        switch(this.kind){
            case 0:
                Constructor<?> constructor = (Constructor<?>)value;
                try
                {
                    return constructor.newInstance();
                }
                catch (InstantiationException e)
                {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                }
                catch (InvocationTargetException e)
                {
                    // For InvocationTargetException the constructor's own exception from getCause
                    // becomes the cause, not the wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            default:
                Class<?> rawType = (Class<?>)value;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(rawType);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + rawType + ". "
                            + "Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args "
                            + "constructor may fix this problem.", e);
                }
        }
    }

    /**
     * Ignores kind and puts each pair into the target map; a repeated key replaces the earlier
     * value, as Map.put does.
     */
    @Override
    public void accept(String key, String value)
    {
        Map container = (Map)this.target;
        container.put(key, value);
    }

    /**
     * A click on a quick grid cell (QuickItemClick). Kind 22: the settings page opens the contact
     * sheet for the contacts row (mode 3) and the app selector for the others. Kind 26: on the
     * island's quick panel an edit slot opens the controls editor, as its edit button does; a tile
     * switches (or, where the system only offers its panel, collapses and opens that panel), an
     * app cell collapses and starts the app, and a contact cell calls the contact.
     */
    public void onItemClick(int mode, int position, boolean editSlot)
    {
        switch(this.kind){
            case 22:
            {
                AppSelectionController owner = (AppSelectionController)this.target;
                if (mode == 3) {
                    owner.openContactSheet();
                } else {
                    owner.openAppSelector();
                }
                break;
            }
            default:
            {
                QuickContentController panel = (QuickContentController)this.target;
                if (editSlot) {
                    // Runs the edit action synchronously on this call.
                    new ActionRunnable3(panel, 9).run();
                } else if (mode == 1) {
                    // The tools row shows the loaded tiles (contactItems) in order.
                    try {
                        // The tile's result is reported through CallbackDispatcher 19. An
                        // exception while starting it, including an out-of-range position, goes to
                        // reportError.
                        panel.deviceControls.performAction(((ToolHolder) panel.contactItems.get(position)).tool,
                                new CallbackDispatcher(panel, 19));
                    } catch (Exception error) {
                        panel.reportError(error);
                    }
                } else if (mode == 2) {
                    // The apps row shows the installed packages (pendingViews) in order.
                    panel.sendAction(1, new ActionDispatcher(panel, 13,
                            new RunnableTask(panel.appContext, 17, panel.pendingViews.get(position))));
                } else {
                    // The contacts row shows the favourite contacts (appItems) in order.
                    panel.sendAction(5, new ActionDispatcher(panel, 11, (ContactInfo) panel.appItems.get(position)));
                }
                break;
            }
        }
    }

    /**
     * Handles a click on one of the music switches, ignoring kind. Nothing happens when the
     * controller is closed, or when the host activity or panel is missing, finishing or destroyed.
     */
    public void onAction(int action)
    {
        NotchMusicController self = (NotchMusicController) this.target;
        if (self.closed) {
            return;
        }
        if ((Activity) self.host == null
                || (MusicSwitchPanel) self.presenterOrPanelOrResizer == null
                || ((Activity) self.host).isFinishing()
                || ((Activity) self.host).isDestroyed()) {
            return;
        }

        // Only music states 1 and 2 let a switch change. Any other state pushes the current
        // settings back to the panel and shows the unavailable notice.
        int musicState = ((AuthorityNode) self.helperOrPrefsOrScroller).getMusicState();
        if (musicState != 1 && musicState != 2) {
            self.pushSettings();
            FeatureRoute.showMusicUnavailable((Activity) self.host);
            return;
        }

        MusicSwitchState current = self.readSettings();
        // By default the new value is the inverse of the clicked switch's current state; action 1
        // replaces it below.
        boolean next = !current.isSwitchOn(action);
        if (action == 1) {
            // With both grants, action 1 toggles musicEnabled. The panel is bound with the new
            // value before it is stored, and a failed store returns early.
            if (current.accessibilityGranted && current.listenerGranted) {
                next = !current.musicEnabled;
                ((MusicSwitchPanel) self.presenterOrPanelOrResizer).bind(new MusicSwitchState(
                        next, current.accessibilityGranted, current.listenerGranted, current.secondOption,
                        current.albumArt, current.fourthOption, current.fifthOption));
                if (!self.setMusicSetting(action, next)) {
                    return;
                }
            } else {
                // With exactly one grant, the setting is first forced on, and a failed store stops
                // here. With neither grant nothing is stored.
                if (current.accessibilityGranted != current.listenerGranted
                        && !self.setMusicSetting(action, true)) {
                    return;
                }
                self.pushSettings();
                // With neither grant, the music permission screen is launched if the route's
                // activity is alive.
                if (!current.accessibilityGranted && !current.listenerGranted) {
                    FeatureRoute route = (FeatureRoute) self.visibilityOrRoute;
                    if (route.isActivityAlive()) {
                        FeatureRoute.launchMusicPermission((Activity) route.owner, "music");
                    }
                    return;
                }
                // With only accessibility missing, the accessibility dialog is shown, with an
                // AccessibilityCheckTask as its follow-up.
                if (!current.accessibilityGranted) {
                    FeatureRoute route = (FeatureRoute) self.visibilityOrRoute;
                    if (!route.isActivityAlive()) {
                        return;
                    }
                    ((PermissionDialogs2) route.pending)
                            .showAccessibilityDialog(false, new AccessibilityCheckTask(route, 1));
                    return;
                }
                FeatureRoute route = (FeatureRoute) self.visibilityOrRoute;
                if (!route.isActivityAlive()) {
                    return;
                }
                // The observer watching the enabled notification listeners setting is registered
                // once per route. If registration fails, the error is logged and no observer is
                // kept, so the next click tries again.
                if ((SettingsObserver) route.listener == null) {
                    SettingsObserver observer = new SettingsObserver(
                            route, (Handler) route.host, 3);
                    try {
                        ((Activity) route.owner).getContentResolver()
                                .registerContentObserver(
                                        Settings.Secure.getUriFor(
                                                "enabled_notification_listeners"),
                                        false, observer);
                        route.listener = observer;
                    } catch (RuntimeException e) {
                        Log.e("CookMusicRoute", "Listener observer could not register", e);
                    }
                }
                Activity act = (Activity) route.owner;
                // Passes 1111 as the request code. A return of 3 is logged as no listener settings
                // screen starting.
                if (CookUiHelper.launchFirstSettingsIntent(act, CookUiHelper.notificationListenerIntents(act), 1111) == 3) {
                    Log.e("CookMusicRoute", "Listener Settings could not start");
                }
                return;
            }
        } else if (!self.setMusicSetting(action, next)) {
            return;
        }

        self.pushSettings();
        // Native windows are told only when music was switched off (action 1 with next false) or
        // on action 5. Nothing happens when no service is active.
        if ((action == 1 && !next) || action == 5) {
            NativeWindowOwner service = MyAccesibilityService.activeNativeWindows();
            if (service != null) {
                MusicSwitchCallback callback = new MusicSwitchCallback(action);
                if (action == 1) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalStateException("Music OFF click requires Main");
                    }
                    // With the windows detached, the callback gets FALSE at once instead of
                    // launching.
                    if (!service.areWindowsAttached()) {
                        callback.onResult(Boolean.FALSE, null);
                    } else {
                        service.launchMusicSetting(false, callback);
                    }
                } else {
                    // Action 5 always passes true.
                    service.launchMusicSetting(true, callback);
                }
            }
        }

        // Action 3 redraws the preview background from freshly read settings, then asks the active
        // native service to reload the album art.
        if (action == 3) {
            ((MusicSettingsPreview) self.handlerOrPreview).updateBackground(self.readSettings().albumArt);
            NativeWindowOwner service = MyAccesibilityService.activeNativeWindows();
            if (service != null) {
                // The policy receives FALSE whenever the load cannot run or throws.
                CallDelayPolicy safe = new CallDelayPolicy(1);
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("Album native refresh requires Main");
                }
                // Loading runs only while the service is not released, its feature controller and
                // small layout exist, and the controller reports its service as active.
                if (!service.released
                        && service.featureController != null
                        && service.views.emptySmallLayout != null
                        && service.featureController.isActiveService(service.service)) {
                    try {
                        service.featureController
                                .loadAlbumArtwork(new ErrorDispatcher(safe, 22));
                    } catch (Exception e) {
                        safe.onResult(Boolean.FALSE, e);
                    }
                } else {
                    safe.onResult(Boolean.FALSE, null);
                }
            }
        }
    }
}
