/*
 * Binds one of several notch UI roles to Android views, preferences and scene owners, with the
 * role fixed by the constructor used and recorded in kind. Each role keeps its collaborators in
 * the same five untyped slots, so every method casts them the way its own role's constructor
 * stored them and only suits binders of that role. The roles cover a Siri refraction switch,
 * music-bar controls, a resident initializer, idle-feedback partition switches, a charging switch,
 * lock-screen visibility, notification dismissal and slide animations of the return views. Several
 * roles insist on the main thread, and close() dispatches on kind to release what that role holds.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class NotchBinder implements AutoCloseable {
    // Role of this binder; close() and isActive() dispatch on it.
    public final int kind;
    /**
     * Set by close(); most methods return early once it is true, and most close() branches use it
     * to make repeat calls do nothing.
     */
    public boolean closed;
    /**
     * The meaning of each slot depends on kind: host is the switch ImageView in the Siri role but
     * a CompletableFuture in the resident role. A method must therefore only be called on a binder
     * of its own role.
     */
    public Object view, host, state, helper, listener;

    /**
     * Siri refraction role (kind 7): state is the route, view its Activity, helper that Activity's
     * preferences, host the switch when it is an ImageView, and listener a notice dialog anchored
     * to the icon or, failing that, the card.
     */
    public NotchBinder(FeatureRoute r) {
        kind = 7;
        state = r;
        Activity a = (Activity)r.owner;
        view = a;
        helper = DeviceInfo2.getPreferences(a);
        View c = r.findViewByName("cookSiriAiRealLiquidCard");
        View s = r.findViewByName("cookSiriAiRealLiquidSwitch");
        ImageView icon = s instanceof ImageView i ? i : null;
        host = icon;
        View use = icon != null ? icon : c;
        listener = use == null ? null : new CookNoticeDialog(use);
        if (c != null) {
            c.setVisibility(View.VISIBLE);
            // The card stays visible either way; its enabled state follows isTiramisuOrLater(),
            // and the label prefix is rewritten only when that is false.
            ViewEffectUtils.applyEnabledState(c, "需要安卓 13 及以上", ViewEffectUtils.isTiramisuOrLater());
            if (!ViewEffectUtils.isTiramisuOrLater())
                ViewEffectUtils.replaceTextPrefix(c, "唤醒语音助理", "需要安卓 13 及以上");
        }
        // Switch clicks go to PromptTask through the route's name lookup, and refreshSiriSwitch()
        // then draws the first icon.
        r.setClickHandler("cookSiriAiRealLiquidSwitch", new PromptTask(this, 0));
        refreshSiriSwitch();
    }
    public void refreshSiriSwitch() {
        if (closed) return;
        // Once the route is ready to advance, a blur radius above zero forces refraction off: with
        // radius 12 and the flag true, false is written before the icon state is read, so the
        // switch draws off. A radius of 0 leaves the flag alone.
        if (((FeatureRoute)state).isReadyToAdvance() && ((SharedPreferences)helper).getInt("siri_popup_blur_radius_dp", 0) > 0 && ((SharedPreferences)helper).getBoolean("siri_real_backdrop_refraction_enabled", false))
            StringFormatter.putBoolean((SharedPreferences)helper, "siri_real_backdrop_refraction_enabled", false);
        Activity a = (Activity)view;
        boolean on = DeviceInfo2.isRealRefractionEnabled(a);
        ImageView s = (ImageView)host;
        // Drawables are looked up by name; getIdentifier returns 0 when one is missing, and then
        // the image is left as it was while the content description is still updated.
        if (s != null) { int resId = a.getResources().getIdentifier(on ? "switch_on_new" : "switch_off_new", "drawable", a.getPackageName()); if (resId != 0) s.setImageResource(resId); s.setContentDescription("真实液态折射，" + (on ? "已开启" : "已关闭")); }
    }

    /**
     * Music-bar role (kind 1): each control that exists gets a click action recorded in helper so
     * close() can detach it, and the progress bar, if present, gets a SeekBarListener.
     */
    public NotchBinder(NativeScene h, RelativeLayout rl, MusicScene s) {
        kind = 1; helper = new ArrayList<View>();
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Music binder requires Main");
        host = Objects.requireNonNull(h); state = Objects.requireNonNull(s);
        // bgMusicNotch is required; if it is missing, requireNonNull throws NullPointerException
        // before any click is wired.
        view = Objects.requireNonNull(rl.findViewById(R.id.bgMusicNotch)); ((View)view).setOnTouchListener(h.session.touchListener());
        addClickAction((View)view, new MusicStepTask(s, 5)); addClickAction(rl.findViewById(R.id.layoutHideMusicbar), new MusicStepTask(s, 6)); addClickAction(rl.findViewById(R.id.imgPlayMusic), new MusicStepTask(s, 7)); addClickAction(rl.findViewById(R.id.imgNextMusic), new IslandTask2(h, 0));
        addClickAction(rl.findViewById(R.id.imgPrevMusic), new IslandTask2(h, 1)); addClickAction(rl.findViewById(R.id.imgSkipNext10Sec), new IslandTask2(h, 2)); addClickAction(rl.findViewById(R.id.imgSkipPrev10Sec), new IslandTask2(h, 3));
        addClickAction(rl.findViewById(R.id.txtTotalDuration), new IslandTask2(h, 4)); addClickAction(rl.findViewById(R.id.layoutRedirectMusicApp), new MusicStepTask(s, 8)); listener = (SeekBar)rl.findViewById(R.id.seekSongProgress);
        if (listener != null) ((SeekBar)listener).setOnSeekBarChangeListener(new SeekBarListener(this, h));
    }

    /**
     * Resident role (kind 5): host is the future that failResident() and close() complete
     * exceptionally, state a main-looper Handler whose queued work close() drops, and view the
     * scene that checkResidentState() inspects.
     */
    public NotchBinder(NativeScene h){kind=5;host=new CompletableFuture<Void>();state=new Handler(Looper.getMainLooper());view=h;}

    /**
     * The int becomes kind: 2 builds the idle-feedback and partition role, and any other value
     * builds the charging-switch role, whose teardown close() performs under kind 0.
     */
    public NotchBinder(Activity activity,View root,int nil){this.kind=nil;
        switch(nil){
            // state holds both partition flags; helper and listener are the two partition
            // SwitchViews and may be null.
            case 2->{
                host=activity;view=root;state=activity.getApplicationContext().getSharedPreferences("time_pref_key",Context.MODE_PRIVATE);
                SwitchView quick=(SwitchView)root.findViewById(R.id.imgSwitchQuickMultiSetting);helper=quick;
                SwitchView weather=(SwitchView)root.findViewById(R.id.imgSwitchWeatherVolumeControl);listener=weather;
                View title=root.findViewWithTag("cook_default_island_title");View group=root.findViewWithTag("cook_idle_feedback_group");View header=root.findViewWithTag("cook_multi_action_header");
                // Move the island title and idle feedback group right below the multi action header.
                if(title!=null&&group!=null&&header!=null&&group.getParent() instanceof ViewGroup&&title.getParent()==header.getParent()&&group.getParent()==header.getParent()){
                    ViewGroup parent=(ViewGroup)group.getParent();parent.removeView(group);parent.removeView(title);
                    // Both views are removed first, so the header index is read from the shortened
                    // list; Math.min keeps each insert in range. Children [header, x, title,
                    // group] become [header, x], index 1, then [header, title, group, x].
                    int index=Math.min(parent.getChildCount(),parent.indexOfChild(header)+1);parent.addView(title,index);parent.addView(group,Math.min(parent.getChildCount(),index+1));}
                // With a partition already on, both idle feedback flags are forced off, as
                // saveIdlePartition() does when a partition turns on.
                if(ActivityPolicy.isPartitionEnabled(activity))activity.getApplicationContext().getSharedPreferences("cook_idle_feedback_settings",Context.MODE_PRIVATE).edit().putBoolean("idle_qspring_enabled",false).putBoolean("idle_long_haptic_enabled",false).apply();
                View qspringRow=root.findViewWithTag("cook_idle_qspring_row");if(qspringRow!=null)qspringRow.setOnClickListener(new ClickDispatcher3(this,18,"idle_qspring_enabled"));
                View hapticRow=root.findViewWithTag("cook_idle_haptic_row");if(hapticRow!=null)hapticRow.setOnClickListener(new ClickDispatcher3(this,18,"idle_long_haptic_enabled"));
                if(quick!=null)quick.setOnCheckedChangeListener(new PartitionSwitchListener(this,0));
                if(weather!=null)weather.setOnCheckedChangeListener(new PartitionSwitchListener(this,1));
                restoreHelperSwitches();}
            // Activity and root must be non-null, the call must be on main, and notchSwitch must
            // be an ImageView, or construction throws before the attach and click listeners are
            // registered.
            default->{
                listener=new ViewAttachListener(this,5);
                if(activity==null)throw new IllegalArgumentException("Charging Activity is required");if(root==null)throw new IllegalArgumentException("Charging page root is required");requireChargingMain();
                View raw=root.findViewById(R.id.notchSwitch);if(!(raw instanceof ImageView))throw new IllegalStateException("Missing original charging switch: notchSwitch");
                // isSmallPopupEnabled() is called here with its result discarded;
                // refreshSwitchImage() reads it again to draw the switch.
                view=root;host=(ImageView)raw;state=new BillingPrefs(activity,2);((BillingPrefs)state).isSmallPopupEnabled();
                helper=new ChargingSettingObserver(activity,root,(BillingPrefs)state,new DeferredAction(this,15));
                root.addOnAttachStateChangeListener((ViewAttachListener)listener);((ImageView)host).setOnClickListener(new ClickDispatcher5(this,5));refreshSwitchImage();}
        }}

    /**
     * Lock role (kind 6): the visibility state must belong to owner's service and hold exactly
     * these views' music and notification return views, otherwise construction throws.
     */
    public NotchBinder(NotchViews views,NativeWindowOwner owner,ViewVisibilityOwner visibility,ValueConsumer2 consumer,LifecycleTask task){kind=6;requireLockMain();
        view=Objects.requireNonNull(views,"actual native Views");host=owner;state=Objects.requireNonNull(visibility,"actual visibility state");helper=consumer;listener=task;
        visibility.checkInstalled();
        if(visibility.service!=owner.service||visibility.getMusicReturnView()!=views.roundedMusicBack||visibility.getNotificationReturnView()!=views.roundedNotifBack)throw new IllegalArgumentException("Lock visibility requires this service's registered return Views");}

    /**
     * Notification role (kind 4): listener collects one JobRemovalCallback per requestSlide() so
     * close() can cancel pending jobs; only controller is null-checked.
     */
    public NotchBinder(NotificationPresenter view,NotchMusicController controller,NotchFeatureHelper feature,NotificationController host){kind=4;listener=new ArrayList<JobRemovalCallback>();requireMainThread();this.view=view;this.host=Objects.requireNonNull(controller,"sole fn.c1/e1/r owner");this.state=feature;this.helper=host;}

    /**
     * Entering role (kind 3): view is a main Handler used by finishSlide(), state the slides
     * parked for it, and host holds a SelectionState for every PlaybackSource, so lookups in
     * resetSlot() and slideIn() find an entry. The owner must treat service as active, or
     * construction throws.
     */
    public NotchBinder(AccessibilityService service,AnimationController owner){kind=3;view=new Handler(Looper.getMainLooper());host=new EnumMap<PlaybackSource,SelectionState>(PlaybackSource.class);state=new ArrayList<SlideAnimationState>();requireEnteringMain();Objects.requireNonNull(service,"actual service");helper=service;this.listener=owner;if(!owner.host.isActiveService(service))throw new IllegalStateException("Entering owner requires its current service");for(PlaybackSource source:PlaybackSource.values())((EnumMap<PlaybackSource,SelectionState>)this.host).put(source,new SelectionState(source));}

    /**
     * These guards make the same Looper comparison and differ only in message, so a failure names
     * the role called off the main thread.
     */
    public static void requireEnteringMain(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Native entering ownership requires main thread");}
    public static void requireMainThread(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Main thread required");}
    public static void requireResidentMain(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Resident initialization requires Main");}
    public static void requireLockMain(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Lock visibility ownership requires the main thread");}
    public static void requireChargingMain(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Charging switch UI must be used on the main thread");}

    /**
     * Charging role: draws on or off from BillingPrefs; does nothing after close() or when host is
     * null.
     */
    public void refreshSwitchImage(){if(closed||(ImageView)host==null)return;boolean on=((BillingPrefs)state).isSmallPopupEnabled();((ImageView)host).setImageResource(on?R.drawable.switch_on_new:R.drawable.switch_off_new);}
    /**
     * Idle role: finds the switch by tag under the root and skips anything not an ImageView; a
     * missing drawable leaves the image but still sets the description.
     */
    public void updateSwitchIcon(String tag,boolean done){View x=((View)view).findViewWithTag(tag);if(!(x instanceof ImageView))return;
        Context a=(Activity)host;int img=a.getResources().getIdentifier(done?"switch_on_new":"switch_off_new","drawable",a.getPackageName());if(img!=0)((ImageView)x).setImageResource(img);x.setContentDescription(done?"已开启":"已关闭");}
    /**
     * The haptic icon defaults to on when never stored, while the qspring icon takes
     * ActivityPolicy's answer.
     */
    public void refreshIdleSwitches(){Context a=(Activity)host;updateSwitchIcon("cook_idle_qspring_switch",ActivityPolicy.isIdleFeedbackEnabled(a));boolean haptic=a!=null&&a.getApplicationContext().getSharedPreferences("cook_idle_feedback_settings",Context.MODE_PRIVATE).getBoolean("idle_long_haptic_enabled",true);updateSwitchIcon("cook_idle_haptic_switch",haptic);}
    /**
     * Resident role: throws unless the service is still active, the windows are attached and the
     * small scroller is attached to a window.
     */
    public void checkResidentState() { requireResidentMain(); NativeScene h=(NativeScene)view; if(!h.isActiveService(h.service)||!h.config.hasAttachedWindows()||!h.config.areWindowsAttached()||!h.views.smallScroller.isAttachedToWindow())throw new IllegalStateException("Resident initializer lost actual service/windows"); }
    /**
     * For the entering role isActive() closes the binder when its service is no longer active, so
     * this check may tear down state before throwing.
     */
    public void checkEnteringOwner(){if(!isActive())throw new IllegalStateException("Native entering owner is closed or replaced");}
    /**
     * Absent switches are skipped; each flag defaults to false when unset.
     */
    public void restoreHelperSwitches(){if(closed)return;SharedPreferences p=(SharedPreferences)state;
        if(helper!=null)((SwitchView)helper).setChecked(p.getBoolean("quick_and_notification_partition_enable",false));
        if(listener!=null)((SwitchView)listener).setChecked(p.getBoolean("weather_and_volume_partition_enable",false));
        refreshIdleSwitches();}

    /**
     * Entering role, skipped when the target is already visible. With windows attached the
     * collapsed layout and moving view are shown and the source's return state is recorded as 0
     * (View.VISIBLE); if the sibling view is visible it is hidden and the other source's state
     * recorded as 4 (View.INVISIBLE). A MUSIC slide writes music then notification; NOTIFICATION
     * writes the reverse.
     */
    public void showSlideViews(SlideAnimationState fo) { SelectionState a=fo.owner; AnimationController j=(AnimationController)listener; if(j.isTargetVisible(a.source))return; boolean show=((AnimationController)listener).host.config.areWindowsAttached(); PlaybackSource ap=PlaybackSource.MUSIC,np=a.source; if(show){View f=((AnimationController)listener).host.views.roundedCollapsedLayout; if(f!=null)f.setVisibility(View.VISIBLE); fo.fromView.setVisibility(View.VISIBLE); ViewVisibilityOwner g=((AnimationController)listener).host.state; if(np==ap)g.setMusicReturnVisibility(0);else g.setNotificationReturnVisibility(0);} View c=fo.toView; if(c!=null&&c.getVisibility()==View.VISIBLE){c.setVisibility(View.INVISIBLE); j=(AnimationController)listener; np=(np==PlaybackSource.NOTIFICATION)?ap:PlaybackSource.NOTIFICATION; ViewVisibilityOwner g=j.host.state; if(np==ap)g.setMusicReturnVisibility(4);else g.setNotificationReturnVisibility(4);} }

    /**
     * Music role: null views are ignored; each wired view is kept in helper so close() can clear
     * its listener.
     */
    public void addClickAction(View v, Runnable a) {
        if (v == null) return; ((ArrayList)helper).add(v); v.setOnClickListener(new ClickDispatcher3(this, 16, a));
    }

    /**
     * Entering role: a slot not marked changed is left alone; otherwise its slide is cancelled and
     * its queued actions dropped without running.
     */
    public void resetSlot(PlaybackSource a) { requireEnteringMain(); checkEnteringOwner(); SelectionState g=((EnumMap<PlaybackSource,SelectionState>)host).get(Objects.requireNonNull(a,"target")); if(!g.changed)return; cancelSlide(g); g.changed=false; g.items.clear(); }

    /**
     * Any Throwable, checked or not, is rethrown unchanged through sneaky(), so cleanup failures
     * reach the caller with their own type.
     */
    @Override public void close() { try { switch(kind){
        // Charging role (kind 0): runs once; the observer is closed and the attach and click
        // listeners removed before the slots are cleared.
        case 0->{ if(closed) return; requireChargingMain(); closed=true; if(helper!=null) ((ChargingSettingObserver)helper).close(); helper=null;
            if(view!=null) ((View)view).removeOnAttachStateChangeListener((ViewAttachListener)listener); if(host!=null) ((ImageView)host).setOnClickListener(null); view=null; host=null; state=null;
        }
        // The thread check precedes the closed check, so even a repeat close off the main thread
        // throws.
        case 1->{ if(Looper.myLooper()!=Looper.getMainLooper()) throw new IllegalStateException("Music binder requires Main"); if(closed) return; closed=true;
                  ArrayList<View> l=(ArrayList<View>)helper; for(View c:l) c.setOnClickListener(null); l.clear(); ((View)view).setOnTouchListener(null);
                  if(listener!=null) ((SeekBar)listener).setOnSeekBarChangeListener(null); }
        case 2->{ if(closed) return; closed=true; View r=(View)view; View q=r.findViewWithTag("cook_idle_qspring_row"); View x=r.findViewWithTag("cook_idle_haptic_row"); if(q!=null) q.setOnClickListener(null); if(x!=null) x.setOnClickListener(null);
                  // Switches receive a ConfigAction as listener instead of null, while the rows'
                  // click listeners are removed outright.
                  if(helper!=null) ((SwitchView)helper).setOnCheckedChangeListener(new ConfigAction(9)); if(listener!=null) ((SwitchView)listener).setOnCheckedChangeListener(new ConfigAction(9)); }
        // Entering role: queued Handler posts are dropped first, so no TaskDispatcher posted by
        // finishSlide() runs after close.
        case 3->{ ArrayList<SlideAnimationState> g=(ArrayList<SlideAnimationState>)state; requireEnteringMain(); if(closed) return; closed=true; ((Handler)view).removeCallbacksAndMessages(null);
                  // Slides are removed from a copy because removeSlide() edits the list; the
                  // finally empties it and drops service and controller even if a cancel throws.
                  try { for(SelectionState go:((EnumMap<PlaybackSource,SelectionState>)host).values()){cancelSlide(go);go.changed=false;go.items.clear();} for(SlideAnimationState fo:new ArrayList<>(g))removeSlide(fo); }finally{g.clear();helper=null;listener=null;} }
        // Notification role: every step runs even after one fails; the first failure is kept,
        // later ones added as suppressed, and the list is cleared before it is thrown.
        case 4->{ requireMainThread(); if(closed) return; closed=true; RuntimeException cleanup=null; try{((NotificationPresenter)view).cancelPreDraw();}catch(RuntimeException e){cleanup=e;} ArrayList<JobRemovalCallback> calls=(ArrayList<JobRemovalCallback>)listener;
                  // done is set before cancelling, so a requestSlide() still finishing its launch
                  // will not store the job afterwards.
                  for(JobRemovalCallback c:new ArrayList<>(calls)){c.done=true;try{if(c.job!=null)c.job.cancel();}catch(RuntimeException e){if(cleanup==null)cleanup=e; else if(cleanup!=e)cleanup.addSuppressed(e);} c.job=null;}
                  calls.clear(); if(cleanup!=null) throw cleanup; }
        // Resident role: this branch neither checks nor sets closed; completeExceptionally has no
        // effect on an already completed future, and helper is cleared before cancel() runs.
        case 5->{requireResidentMain(); ((CompletableFuture<?>)host).completeExceptionally(new CancellationException("Resident initializer released")); ((Handler)state).removeCallbacksAndMessages(null); Cancelable c=(Cancelable)helper; helper=null; if(c!=null)c.cancel();}
        case 6->{ requireLockMain(); if(closed)return; closed=true; view=null; host=null; state=null; helper=null; listener=null; }
        // Siri role (kind 7): marks closed and dismisses the notice dialog when one was created.
        default->{ closed=true; if(listener!=null) ((CookNoticeDialog)listener).dismissDialog(); }
    } } catch (Throwable t) { throw sneaky(t); } }

    /**
     * Listeners are stripped before cancel(), so cancelling delivers no cancel or end callbacks to
     * those slideIn() added. A hardware layer (type 2) this slide turned on is set back to none
     * (0).
     */
    public void cancelSlide(SelectionState g) { SlideAnimationState fo=g.selected; if(fo==null)return; g.selected=null; if(fo.animator!=null){fo.animator.removeAllListeners();fo.animator.removeAllUpdateListeners();fo.animator.cancel();fo.animator=null;} ((ArrayList<SlideAnimationState>)state).remove(fo); if(fo.pending){View f=fo.fromView; if(f.getLayerType()==2)f.setLayerType(0,null);} fo.pending=false; }
    public void cancelSlideForView(View view){requireEnteringMain();checkEnteringOwner();for(SelectionState g:((EnumMap<PlaybackSource,SelectionState>)host).values()){SlideAnimationState fo=g.selected;if(fo!=null&&fo.fromView==view)cancelSlide(g);}}
    /**
     * False once the binder is inactive or a newer slide, or none, owns the slot.
     */
    public boolean isCurrentSlide(SlideAnimationState fo){return isActive()&&fo.owner.selected==fo;}
    /**
     * Snaps the view to its end offset and frees the slot; a slide that turned on a hardware layer
     * is parked in state and handed to TaskDispatcher 16 ms later instead of being reverted now.
     */
    public void finishSlide(SlideAnimationState fo) { SelectionState a=fo.owner; View f=fo.fromView; float d=fo.endX; f.setTranslationX(d); a.selected=null; fo.animator=null; if(fo.pending){((ArrayList<SlideAnimationState>)state).add(fo); ((Handler)view).postDelayed(new TaskDispatcher(this,16,fo),16L);} a.changed=false;
        // If the target became visible, queued actions are dropped; otherwise the sibling moves to
        // the same offset and the queue is copied and cleared first, so actions that queue more do
        // not edit the list being run.
        if(((AnimationController)listener).isTargetVisible(a.source)){a.items.clear();return;} View c=fo.toView; if(c!=null)c.setTranslationX(d); ArrayList<Runnable> p=new ArrayList<>(a.items); a.items.clear();
        // Running stops once the binder is inactive; the final isActive(), result unused, still
        // closes the binder if its service has gone.
        for(Runnable r:p){if(!isActive())return;r.run();} isActive(); }
    /**
     * Logs only the first failure, because completeExceptionally returns true only when it
     * completes the future itself.
     */
    public void failResident(Throwable cause) { if(((CompletableFuture<?>)host).completeExceptionally(cause)) Log.e("CookResidentBootstrap","Resident initialization failed",cause); }

    /**
     * Lock role: collapses lock views and icons to zero size and hides the return views, but only
     * while owner is the installed orientation owner and state is the current visibility instance.
     */
    public void restoreLockVisibility() {
        requireLockMain(); if(closed)return; NativeWindowOwner installed=AppHolder.requireOrientationOwner(); NativeWindowOwner owner=(NativeWindowOwner)host;
        if(installed==owner){MyAccesibilityService s=owner.service;Objects.requireNonNull(s,"actual service");ViewVisibilityOwner current=ViewVisibilityOwner.instance;
            if(current==null||current.service!=s)throw new IllegalStateException("Visibility state requires its actual service owner");
            // When another visibility instance is current, control reaches the throw below as if
            // the owner were no longer installed.
            if(current==(ViewVisibilityOwner)state){
                // Any exception in the collapse is swallowed and the method returns, leaving steps
                // already done in place.
                try{((NativeWindowOwner)host).setOrientationState(-2);((NotchViews)view).emptyCollapsedLayout.setVisibility(View.INVISIBLE);((NativeWindowOwner)host).setKeyguardState(4);((NotchViews)view).realCollapsedLayout.setAlpha(0.0F);((NativeWindowOwner)host).layoutMode=0;
                ((NotchViews)view).roundedCollapsedLayout.setVisibility(View.GONE);((ValueConsumer2)helper).accept(8);View c=((NotchViews)view).emptyIcon; ViewGroup.LayoutParams p=c.getLayoutParams();if(p!=null){p.width=0;p.height=0;}c.requestLayout();
                View m=((NotchViews)view).realIcon;ViewGroup.LayoutParams p1=m.getLayoutParams();if(p1!=null){p1.width=0;p1.height=0;}m.requestLayout();FlexibleRelativeLayout g=((NotchViews)view).realCollapsedLayout;ViewGroup.LayoutParams p2=g.getLayoutParams();if(p2!=null){p2.width=0;p2.height=0;}g.requestLayout();
                ((NativeWindowOwner)host).setOrientation(-2);hideLockViews();return;}catch(Exception ignored){return;}}}
        throw new IllegalStateException("Lock visibility owner is no longer installed");}

    /**
     * Notification role: the callback is registered before launch so close() can reach it; if
     * close() ran during launch the new work is cancelled, and a launch failure unregisters the
     * callback and rethrows.
     */
    public void requestSlide(boolean newState) { requireMainThread(); if(!isActive()) return; JobRemovalCallback call=new JobRemovalCallback(this); ((ArrayList<JobRemovalCallback>)listener).add(call);
        try{MainThreadTask work=((NotchMusicController)host).launchNotification(newState,call); if(closed){work.cancel();return;} if(!call.done)call.job=work;}catch(RuntimeException|Error e){((ArrayList<JobRemovalCallback>)listener).remove(call);throw e;}}

    /**
     * ResourceUtils.toZeroBased(idx) selects ROUND_COUNT for 0 and ROUND_AVATAR_PARENT for 1, and
     * any other result throws. Work goes on only when the recorded state is 0 (View.VISIBLE); the
     * view is then set GONE and 8 is recorded, so a second call returns early.
     */
    public void hideNotifications(int idx) {
        NotificationController n=(NotificationController)helper; int i=ResourceUtils.toZeroBased(idx); NotchIconSlot round=NotchIconSlot.ROUND_COUNT,avatar=NotchIconSlot.ROUND_AVATAR_PARENT; NotificationSession h=n.host;
        int count; if(i!=0){if(i!=1)throw new IllegalArgumentException("Unknown original native notification cache"); count=h.scene.presenter.visibility(avatar);} else count=h.scene.presenter.visibility(round);
        // A slot not recorded visible has nothing to hide.
        if(count!=0)return;
        i=ResourceUtils.toZeroBased(idx); View target; if(i!=0){if(i!=1)throw new IllegalArgumentException("Unknown original native notification View"); target=h.scene.presenter.view(avatar);} else target=h.scene.presenter.view(round);
        if(target!=null)target.setVisibility(View.GONE);
        i=ResourceUtils.toZeroBased(idx); if(i!=0){if(i!=1)throw new IllegalArgumentException("Unknown original native notification cache"); h.scene.presenter.setVisibilityState(avatar,8);return;} h.scene.presenter.setVisibilityState(round,8); }

    /**
     * Lock role: hides the collapsed layout and both return views, records 4 (View.INVISIBLE),
     * runs the lifecycle task, then offsets both return views; any exception silently skips the
     * rest.
     */
    public void hideLockViews() { requireLockMain(); if(closed)return; try{((NotchViews)view).roundedCollapsedLayout.setVisibility(View.GONE);((ValueConsumer2)helper).accept(8);((NotchViews)view).roundedMusicBack.setVisibility(View.INVISIBLE);((ViewVisibilityOwner)state).setMusicReturnVisibility(4);((NotchViews)view).roundedNotifBack.setVisibility(View.INVISIBLE);((ViewVisibilityOwner)state).setNotificationReturnVisibility(4);((LifecycleTask)listener).run();NativeWindowOwner o=(NativeWindowOwner)host;
    // The offset uses the 3sdp dimension and second_round_notch_pos (default true), the same
    // inputs slideIn() uses for its rest offset.
    MyAccesibilityService s=o.service; boolean second=((SharedPreferences)o.preferences.secondary).getBoolean("second_round_notch_pos",true); float hidden=NativeReturnOwner.computeTranslation(((NativeWindowOwner)host).computeDensityHeight(),((NotchViews)view).roundedSmallLayout.getResources().getDimensionPixelSize(R.dimen._3sdp),second); ((NotchViews)view).roundedMusicBack.setTranslationX(hidden);((NotchViews)view).roundedNotifBack.setTranslationX(hidden);}catch(Exception ignored){} }

    /**
     * The music branch defers to the scene; the entering branch closes the binder when the owner
     * no longer treats its service as active; the default branch reads helper as a
     * NotificationController, as the notification role stores it.
     */
    public boolean isActive() { return switch(kind){
        case 1->!closed&&((MusicScene)state).isActive();
        case 3->{boolean active=false; if(!closed){AnimationController j=(AnimationController)listener; if(j.host.isActiveService((AccessibilityService)helper))active=true; else close();} yield active;}
        default->!closed&&((NotificationController)helper).host.isBound(); }; }

    /**
     * Notification role: marks dismissal requested, slides back or restores the resident page,
     * then hides both slots and clears expanded state; failures other than CancellationException
     * go to the feature's handler.
     */
    public void dismissNotifications() {
        NotchFeatureHelper feature=(NotchFeatureHelper)state; NotificationController n=(NotificationController)helper; requireMainThread(); if(!isActive())return;
        try{
            feature.controller.scene.dismissRequested=true;
            NotificationSession h=n.host; DynamicNotchScroller scroller=null; DynamicNotchScroller current=h.isBound()?h.views.smallScroller:null;
            if(current!=null){
                Set<Integer> visiblePriorities=current.getVisiblePriorities();
                // One visible priority, or exactly two including 1, requests a slide back: {1,4}
                // slides back, while {3,4} or an empty set falls to the priority-6 check.
                if(visiblePriorities.size()!=1&&(visiblePriorities.size()!=2||!visiblePriorities.contains(1))){
                    if(current.getCurrentDynamicPriority()==6){NotificationSession h1=n.host; if(h1.isBound())scroller=h1.views.smallScroller; if(scroller!=null)scroller.restoreResidentPage();}
                } else requestSlide(false);
            }
            hideNotifications(1); hideNotifications(2); NotchFlags.setExpanded(false); n.resetSwipeState();
        }catch(Exception e){if(!(e instanceof CancellationException))feature.handleException(e);}
    }

    /**
     * Entering role: springs the view for a from its rest offset to a hidden offset one 3sdp gap
     * away, keeping the other source's view aligned.
     */
    public void slideIn(PlaybackSource a) {
        requireEnteringMain(); checkEnteringOwner(); SelectionState g=((EnumMap<PlaybackSource,SelectionState>)host).get(Objects.requireNonNull(a,"target"));
        View f=NativeScene.pickView(((AnimationController)listener).host,a); PlaybackSource other=(a==PlaybackSource.NOTIFICATION)?PlaybackSource.MUSIC:PlaybackSource.NOTIFICATION; View s=NativeScene.pickView(((AnimationController)listener).host,other); if(f==null)return;
        // This touch reset runs before the changed check, so even a call ignored below still drops
        // a's pending touches.
        NativeReturnOwner op=((AnimationController)listener).host.scrollOwner; NativeReturnOwner.checkMainThread(); op.ensureValid(); TouchSequenceState op1=op.states.get(a); ArrayList touches=op1.listeners; op1.timestamp+=1L;
        // The finally resets the sequence and drops pending touches even if cancelTransitions throws.
        try{op.cancelTransitions(op1);}finally{NativeReturnOwner.clearPending(op1);op1.active=false;touches.clear();}
        NativeScene h=(NativeScene) ((AnimationController)listener).host;
        float clipRestX=NativeReturnOwner.computeTranslation(h.config.computeDensityHeight(),h.service.getResources().getDimensionPixelSize(R.dimen._3sdp),h.getPrefBoolean("second_round_notch_pos",true)); NativeScene h2=(NativeScene) ((AnimationController)listener).host;
        // hide is +gap when second_round_notch_pos is true and -gap otherwise; a 6 px gap gives 6
        // or -6.
        int gap=h2.service.getResources().getDimensionPixelSize(R.dimen._3sdp); float hide=h2.getPrefBoolean("second_round_notch_pos",true)?gap+0.0F:0.0F-gap;
        // changed stays set until finishSlide(), resetSlot() or close() clears it, so repeat calls
        // for the same source are ignored meanwhile.
        if(g.changed)return; g.changed=true;
        // Both views snap to rest before the old slide is cancelled, and the gesture and scroll
        // owners drop any work on f.
        if(f.getTranslationX()!=clipRestX){f.setTranslationX(clipRestX);if(s!=null)s.setTranslationX(clipRestX);} cancelSlide(g); NativeScene h3=(NativeScene) ((AnimationController)listener).host;
        h3.gestureOwner.cancelSlideForView(f); h3.scrollOwner.cancelFor(f); SlideAnimationState fo=new SlideAnimationState(g,f,s,hide); g.selected=fo;
        // A start within 0.5 px of hide finishes at once without animating; otherwise a hardware
        // layer is enabled only if f lacks one, with pending marking that this slide must remove
        // it.
        if(!(Math.abs(fo.startX-hide)>=.5f)){showSlideViews(fo);finishSlide(fo);return;} if(f.getLayerType()!=2){f.setLayerType(2,null);fo.pending=true;}
        DampedSpringInterpolator curve=new DampedSpringInterpolator(250f,.5f); ValueAnimator an=ValueAnimator.ofFloat(0.0F,1.0F); fo.animator=an; an.setDuration(curve.getDurationMillis());
        an.setInterpolator(curve); an.addUpdateListener(new AnimationUpdateListener2(this,fo,f,1)); an.addListener(new AnimatorActionListener(this,fo,false,6)); an.start(); }

    /**
     * Idle role: writes one partition flag, then backs up or restores the idle flags. With qspring
     * true, haptic false and no partition on, enabling one saves true/false as the before_region
     * backup and turns both off; disabling the last restores true/false and deletes it. The backup
     * is taken only on the off-to-on edge when none exists.
     */
    public void saveIdlePartition(String key,boolean value){if(closed)return;SharedPreferences p=(SharedPreferences)state;boolean region=p.getBoolean("quick_and_notification_partition_enable",false)||p.getBoolean("weather_and_volume_partition_enable",false);StringFormatter.putBoolean(p,key,value);SharedPreferences idle=((Activity)host).getApplicationContext().getSharedPreferences("cook_idle_feedback_settings",Context.MODE_PRIVATE);boolean now=p.getBoolean("quick_and_notification_partition_enable",false)||p.getBoolean("weather_and_volume_partition_enable",false);SharedPreferences.Editor e=idle.edit();if(now){if(!region&&!idle.contains("idle_qspring_before_region"))e.putBoolean("idle_qspring_before_region",idle.getBoolean("idle_qspring_enabled",true)).putBoolean("idle_haptic_before_region",idle.getBoolean("idle_long_haptic_enabled",true));e.putBoolean("idle_qspring_enabled",false).putBoolean("idle_long_haptic_enabled",false);}else if(idle.contains("idle_qspring_before_region"))e.putBoolean("idle_qspring_enabled",idle.getBoolean("idle_qspring_before_region",true)).putBoolean("idle_long_haptic_enabled",idle.getBoolean("idle_haptic_before_region",true)).remove("idle_qspring_before_region").remove("idle_haptic_before_region");e.apply();refreshIdleSwitches();}

    /**
     * The layer is reverted only when this slide enabled it, no newer slide owns the slot, and the
     * binder is closed or the target is hidden; pending is cleared regardless.
     */
    public void removeSlide(SlideAnimationState fo) { ((ArrayList<SlideAnimationState>)state).remove(fo); if(fo.pending&&fo.owner.selected==null&&(closed||!((AnimationController)listener).isTargetVisible(fo.owner.source))){View f=fo.fromView; if(f.getLayerType()==2)f.setLayerType(0,null);} fo.pending=false; }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as is without a
     * throws clause; the return type lets callers write throw sneaky(t).
     */
    @SuppressWarnings("unchecked")private static <T extends Throwable> RuntimeException sneaky(Throwable value)throws T{throw (T)value;}
}
