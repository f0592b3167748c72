/*
 * Gives a Fragment-backed object the lifecycle, saved-state and ViewModel-store roles, and creates
 * its LifecycleRegistry and saved-state controller lazily. getSpec, getViewModelStore and
 * getLifecycle each call ensureInitialized first. That method builds both objects, attaches the
 * controller and registers with NotchUtils once. addObserver does not initialize, so one of those
 * calls must come before it. getCreationExtras builds a new extras map on every call from the
 * fragment's context and arguments.
 */
package app.notch;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.LinkedHashMap;
import java.util.Map;
import androidx.fragment.app.Fragment;

public final class LifecycleOwnerDelegate implements CreationExtrasOwner, SpecProvider, ViewModelStoreOwner {
    public final ViewModelStore viewModelStore;
    public final Fragment owner;
    public LifecycleRegistry lifecycleRegistry = null;
    public AttachResult savedStateController = null;

    public LifecycleOwnerDelegate(Fragment owner, ViewModelStore viewModelStore) {
        this.owner = owner;
        this.viewModelStore = viewModelStore;
    }

    @Override
    public final InitialExtrasMap getCreationExtras() {
        Fragment fragment = this.owner;
        Context applicationContext = fragment.requireContext().getApplicationContext();
        Application application = null;

        // Unwraps ContextWrapper layers until an Application is found; reaching a context that is
        // not a wrapper ends the walk with application null, and the application entry is then
        // left out of the map.
        while (true) {
            if (!(applicationContext instanceof ContextWrapper)) {
                break;
            }

            if (applicationContext instanceof Application) {
                application = (Application) applicationContext;
                break;
            }

            applicationContext = ((ContextWrapper) applicationContext).getBaseContext();
        }

        InitialExtrasMap extras = new InitialExtrasMap();
        Map map = (LinkedHashMap) extras.extras;
        if (application != null) {
            map.put(CallKeywords.variant28, application);
        }

        // This delegate is stored under two keys, and the fragment's arguments Bundle is stored
        // only when it is present.
        map.put(NotchUtils.slotNineteen, this);
        map.put(NotchUtils.slotTwenty, this);
        Bundle bundle = fragment.arguments;
        if (bundle != null) {
            map.put(NotchUtils.slotEighteen, bundle);
        }

        return extras;
    }

    @Override
    public final CompoundButtonHelper getSpec() {
        this.ensureInitialized();
        // The registry is cast to CompoundButtonHelper, so the controller must have been built
        // with that type.
        return (CompoundButtonHelper) this.savedStateController.registry;
    }

    public final void addObserver(LifecycleObserver observer) {
        this.lifecycleRegistry.addObserver(observer);
    }

    public final void ensureInitialized() {
        // A null registry marks the uninitialized state; creation, attach and registration happen
        // together, so the controller is never seen half set up.
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = new AttachResult(this);
            this.savedStateController.performAttach();
            NotchUtils.attachSavedStateProvider(this);
        }

    }

    @Override
    public final ViewModelStore getViewModelStore() {
        this.ensureInitialized();
        return this.viewModelStore;
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }
}
