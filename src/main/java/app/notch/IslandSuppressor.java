/*
 * Fades the app's island windows to alpha 0 while suppression is on, and puts them back
 * afterwards. suppressDefault or suppressForCamera resolves the default island root from the bound
 * owner and fades every other island window. It then shows or hides that root. restoreOriginal
 * replays the alpha and visibility saved in hiddenViews and removes the pre-draw listeners kept in
 * preDrawGuards. All state is static and shared; checkFirstDraw, unwatchPreDraw and release insist
 * on the main thread. The rect getters turn laid-out island views into screen rectangles from each
 * window's gravity and offsets.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class IslandSuppressor {
/**
 * suppressed marks an active suppression. hiddenViews maps each faded view to its visibility and
 * alpha from before the first change, and preDrawGuards maps it to the observer and listener
 * registered on it. Both maps use identity, so two views are never merged by equals. owner is
 * cleared only by release in this class; islandRoot, anchorView and islandParams are set by
 * resolveIslandRoot and cleared by restoreOriginal and release.
 */
public static boolean suppressed;public static boolean drawAllowed=true;public static final IdentityHashMap<View,IndexedWeight> hiddenViews=new IdentityHashMap<>();public static final IdentityHashMap<View,ObserverPair> preDrawGuards=new IdentityHashMap<>();public static final Handler mainHandler=new Handler(Looper.getMainLooper());public static NativeWindowOwner owner;public static CookOrientationRootLayout islandRoot;public static View anchorView;public static WindowManager.LayoutParams islandParams;
/**
 * Accepts only the charging alert's primary window or the stopwatch root of the currently bound
 * owner, and throws before finishDraw for anything else.
 */
public static void checkFirstDraw(NativeWindowOwner owner,View view){
checkMainThread();
NativeScene helper=owner.featureController;
View actualChargingRoot=helper!=null&&helper.sourceOwner!=null&&helper.sourceOwner.alertPresenter.ownedWindow!=null?(View)helper.sourceOwner.alertPresenter.ownedWindow.primary:null;
boolean actualChargingView=view==actualChargingRoot;
NativeWindowOwner currentOwner=IslandSuppressor.owner;
View stopwatchRoot=owner.featureController!=null&&owner.featureController.stopwatchOwner!=null?owner.featureController.stopwatchOwner.rootView:null;
if(currentOwner!=owner||(!actualChargingView&&view!=stopwatchRoot))throw new IllegalStateException("Unbound actual lazy window");
owner.finishDraw();
// While suppressed the view is faded. For the charging window the result is then checked: it
// throws if no pre-draw guard exists, or if the view is still attached, VISIBLE and not recorded
// at alpha 0.
if(suppressed){hideView(view);if(actualChargingView&&(!preDrawGuards.containsKey(view)||view.isAttachedToWindow()&&view.getVisibility()==View.VISIBLE&&(!hiddenViews.containsKey(view)||view.getAlpha()!=0f)))throw new IllegalStateException("Actual charging window first draw suppression failed");}
}

public static void unwatchPreDraw(NativeWindowOwner owner,View view){
checkMainThread();
// Ignored for a stale owner or a null view. The hidden-state record is dropped too, so
// restoreOriginal no longer touches this view's alpha.
if(IslandSuppressor.owner!=owner||view==null)return;
ObserverPair pair=preDrawGuards.remove(view);hiddenViews.remove(view);
if(pair==null)return;
ViewTreeObserver preservedObserver=pair.observer;
if(preservedObserver.isAlive())preservedObserver.removeOnPreDrawListener(pair.listener);
// A view's observer can be replaced once it attaches to a window, so the listener is removed from
// the current observer as well as the one captured at registration.
ViewTreeObserver current=view.getViewTreeObserver();
if(current!=preservedObserver&&current.isAlive())current.removeOnPreDrawListener(pair.listener);
}

/**
 * Throws rather than returning null, so resolveIslandRoot and every rect getter fail loudly when
 * no owner is bound or isResidentServiceInstalled reports false.
 */
public static NativeWindowOwner requireOwner(){
NativeWindowOwner currentOwner=owner;
if(currentOwner==null||!currentOwner.isResidentServiceInstalled())throw new IllegalStateException("UNBOUND actual Siri resident window owner");
return currentOwner;
}

public static void checkMainThread(){if(Looper.myLooper()!=Looper.getMainLooper())throw new IllegalStateException("Siri binding requires Main");}
/**
 * Registers at most one PreDrawDispatcher per view. A dead observer or any exception leaves the
 * view unguarded, and a later call may try again.
 */
public static void watchPreDraw(View view){if(view==null||preDrawGuards.containsKey(view))return;try{ViewTreeObserver observer=view.getViewTreeObserver();if(!observer.isAlive())return;PreDrawDispatcher listener=new PreDrawDispatcher(view,0);observer.addOnPreDrawListener(listener);preDrawGuards.put(view,new ObserverPair(observer,listener));}catch(Throwable ex){}}

/**
 * The default island is the owner's empty small layout with its window params. The anchor is the
 * view with id name backParentEmptySmall, falling back to the root when that id does not exist or
 * is not found under it. A null root or context returns before the anchor is set, leaving the
 * previous anchorView.
 */
public static void resolveIslandRoot(Context context){NativeWindowOwner owner=requireOwner();islandRoot=owner.views.emptySmallLayout;islandParams=owner.emptyParams;if(islandRoot==null||context==null)return;int id=context.getResources().getIdentifier("backParentEmptySmall","id",context.getPackageName());anchorView=id==0?islandRoot:islandRoot.findViewById(id);if(anchorView==null)anchorView=islandRoot;}

/**
 * Returns the rect of backParentRealSmall, but only while relSmallHotspotLayout inside the real
 * small window is visible. A missing id or a hidden view gives null.
 */
public static RectF getSmallHotspotRect(AccessibilityService service){if(service==null)return null;int relSmallId=service.getResources().getIdentifier("relSmallHotspotLayout","id",service.getPackageName());int backRealId=service.getResources().getIdentifier("backParentRealSmall","id",service.getPackageName());NativeWindowOwner owner=requireOwner();CookOrientationRootLayout root=owner.views.realSmallLayout;if(root==null||relSmallId==0||backRealId==0)return null;View relSmall=root.findViewById(relSmallId);View backRel=root.findViewById(backRealId);if(!isVisibleOnScreen(root)||!isVisibleOnScreen(relSmall))return null;return computeRect(root,backRel,owner.realParams);}
/**
 * Prefers the non-empty rect of backParentRealSmall in the real small window. Otherwise it
 * re-resolves the default island and returns its anchor rect, unless that root exists but is not
 * visible on screen.
 */
public static RectF getBackParentRect(AccessibilityService service){if(service==null)return null;int backRealId=service.getResources().getIdentifier("backParentRealSmall","id",service.getPackageName());NativeWindowOwner owner=requireOwner();CookOrientationRootLayout realRoot=owner.views.realSmallLayout;if(realRoot!=null&&backRealId!=0&&isVisibleOnScreen(realRoot)){View backRealRel=realRoot.findViewById(backRealId);if(isVisibleOnScreen(backRealRel)){RectF rect=computeRect(realRoot,backRealRel,owner.realParams);if(rect!=null&&!rect.isEmpty())return rect;}}resolveIslandRoot(service);return islandRoot==null||isVisibleOnScreen(islandRoot)?getRootRect():null;}
/**
 * The real small window's back parent counts only while its music layout is visible. With
 * roundedCapsule, the rounded window's back3SmallRoundMusic is tried next; without it the answer
 * is null.
 */
public static RectF getMusicRect(AccessibilityService service,boolean roundedCapsule){if(service==null)return null;int relMusicId=service.getResources().getIdentifier("relSmallMusicLayout","id",service.getPackageName());int backRealId=service.getResources().getIdentifier("backParentRealSmall","id",service.getPackageName());NativeWindowOwner owner=requireOwner();CookOrientationRootLayout realRoot=owner.views.realSmallLayout;if(realRoot!=null&&relMusicId!=0&&backRealId!=0){View relMusic=realRoot.findViewById(relMusicId);View backRealRel=realRoot.findViewById(backRealId);if(isVisibleOnScreen(realRoot)&&isVisibleOnScreen(relMusic)){RectF rect=computeRect(realRoot,backRealRel,owner.realParams);if(rect!=null)return rect;}}if(!roundedCapsule)return null;int backMusicId=service.getResources().getIdentifier("back3SmallRoundMusic","id",service.getPackageName());CookOrientationRootLayout roundRoot=owner.views.roundedSmallLayout;if(roundRoot==null||backMusicId==0)return null;View backMusicRel=roundRoot.findViewById(backMusicId);if(!isVisibleOnScreen(roundRoot)||!isVisibleOnScreen(backMusicRel))return null;return computeRect(roundRoot,backMusicRel,owner.roundParams);}
/**
 * Same order as getMusicRect, but the rounded window's back2SmallRoundNotif is always tried as the
 * fallback.
 */
public static RectF getNotifRect(AccessibilityService service){if(service==null)return null;int relNotifId=service.getResources().getIdentifier("relSmallNotifLayout","id",service.getPackageName());int backRealId=service.getResources().getIdentifier("backParentRealSmall","id",service.getPackageName());NativeWindowOwner owner=requireOwner();NotchViews views=owner.views;CookOrientationRootLayout realRoot=views.realSmallLayout;if(realRoot!=null&&relNotifId!=0&&backRealId!=0){View relNotif=realRoot.findViewById(relNotifId);View backRealRel=realRoot.findViewById(backRealId);if(isVisibleOnScreen(realRoot)&&isVisibleOnScreen(relNotif)){RectF rect=computeRect(realRoot,backRealRel,owner.realParams);if(rect!=null)return rect;}}int backNotifId=service.getResources().getIdentifier("back2SmallRoundNotif","id",service.getPackageName());CookOrientationRootLayout roundRoot=views.roundedSmallLayout;if(roundRoot==null||backNotifId==0)return null;View backNotifRel=roundRoot.findViewById(backNotifId);if(!isVisibleOnScreen(roundRoot)||!isVisibleOnScreen(backNotifRel))return null;return computeRect(roundRoot,backNotifRel,owner.roundParams);}
/**
 * Views at alpha 0.01 or less count as hidden, so a view faded to 0 by hideView is never reported
 * as visible. Any exception also means hidden.
 */
public static boolean isVisibleOnScreen(View v){try{return v!=null&&v.isAttachedToWindow()&&v.getVisibility()==View.VISIBLE&&v.getAlpha()>0.01f&&v.isShown();}catch(Throwable t){return false;}}
/**
 * Before the first layout getWidth is 0, so the measured size is used instead; relayout fills it
 * in early. The walk adds each ancestor's left and top minus scroll until islandRoot, giving the
 * anchor's offset inside the window.
 */
public static RectF getRootRect(){View source=anchorView!=null?anchorView:islandRoot;if(source==null||!source.isAttachedToWindow())return null;try{int targetWidth=source.getWidth()>0?source.getWidth():source.getMeasuredWidth();int targetHeight=source.getHeight()>0?source.getHeight():source.getMeasuredHeight();if(targetWidth<=0||targetHeight<=0)return null;int relativeLeft=0,relativeTop=0;View walker=source;while(walker!=null&&walker!=islandRoot){relativeLeft+=walker.getLeft()-walker.getScrollX();relativeTop+=walker.getTop()-walker.getScrollY();ViewParent parent=walker.getParent();walker=parent instanceof View?(View)parent:null;}int rootWidth=islandRoot.getWidth()>0?islandRoot.getWidth():islandRoot.getMeasuredWidth(),rootHeight=islandRoot.getHeight()>0?islandRoot.getHeight():islandRoot.getMeasuredHeight();if(rootWidth<=0||rootHeight<=0||islandParams==null)return null;int screenWidth=islandRoot.getResources().getDisplayMetrics().widthPixels,screenHeight=islandRoot.getResources().getDisplayMetrics().heightPixels;int absoluteGravity=Gravity.getAbsoluteGravity(islandParams.gravity,islandRoot.getLayoutDirection());int horizontalAlignment=absoluteGravity&Gravity.HORIZONTAL_GRAVITY_MASK,verticalAlignment=absoluteGravity&Gravity.VERTICAL_GRAVITY_MASK;int x=horizontalAlignment==Gravity.CENTER_HORIZONTAL?(screenWidth-rootWidth)/2+islandParams.x:horizontalAlignment==Gravity.RIGHT?screenWidth-rootWidth-islandParams.x:islandParams.x;int y=verticalAlignment==Gravity.CENTER_VERTICAL?(screenHeight-rootHeight)/2+islandParams.y:verticalAlignment==Gravity.BOTTOM?screenHeight-rootHeight-islandParams.y:islandParams.y;
// Window origin follows the gravity. Centred horizontally on a 1080 px screen with a 400 px root
// and x of 20 gives 340+20 = 360, and RIGHT gives 1080-400-20 = 660; anything else takes x as is.
// An anchor 50 px in and 300 px wide then spans 410 to 710.
return new RectF(x+relativeLeft,y+relativeTop,x+relativeLeft+targetWidth,y+relativeTop+targetHeight);}catch(Throwable t){return null;}}
/**
 * Uses the same geometry as getRootRect for any window, but returns null when target is not under
 * root, since the walk then ends at null instead of root. CENTER_VERTICAL and BOTTOM map y the
 * same way CENTER_HORIZONTAL and RIGHT map x.
 */
public static RectF computeRect(View root,View target,WindowManager.LayoutParams layoutParams){if(root==null||target==null||layoutParams==null||!root.isAttachedToWindow())return null;try{int targetWidth=target.getWidth()>0?target.getWidth():target.getMeasuredWidth(),targetHeight=target.getHeight()>0?target.getHeight():target.getMeasuredHeight(),rootWidth=root.getWidth()>0?root.getWidth():root.getMeasuredWidth(),rootHeight=root.getHeight()>0?root.getHeight():root.getMeasuredHeight();if(targetWidth<=0||targetHeight<=0||rootWidth<=0||rootHeight<=0)return null;int relativeLeft=0,relativeTop=0;View walker=target;while(walker!=null&&walker!=root){relativeLeft+=walker.getLeft()-walker.getScrollX();relativeTop+=walker.getTop()-walker.getScrollY();ViewParent parent=walker.getParent();walker=parent instanceof View?(View)parent:null;}if(walker!=root)return null;int screenWidth=root.getResources().getDisplayMetrics().widthPixels,screenHeight=root.getResources().getDisplayMetrics().heightPixels;int absoluteGravity=Gravity.getAbsoluteGravity(layoutParams.gravity,root.getLayoutDirection());int horizontalAlignment=absoluteGravity&Gravity.HORIZONTAL_GRAVITY_MASK,verticalAlignment=absoluteGravity&Gravity.VERTICAL_GRAVITY_MASK;int x=horizontalAlignment==Gravity.CENTER_HORIZONTAL?(screenWidth-rootWidth)/2+layoutParams.x:horizontalAlignment==Gravity.RIGHT?screenWidth-rootWidth-layoutParams.x:layoutParams.x;int y=verticalAlignment==Gravity.CENTER_VERTICAL?(screenHeight-rootHeight)/2+layoutParams.y:verticalAlignment==Gravity.BOTTOM?screenHeight-rootHeight-layoutParams.y:layoutParams.y;return new RectF(x+relativeLeft,y+relativeTop,x+relativeLeft+targetWidth,y+relativeTop+targetHeight);}catch(Throwable t){return null;}}

/**
 * Up to seven windows: the shield view and four notch layouts, any of which may be null, plus the
 * charging alert and stopwatch roots only when they exist.
 */
public static View[] collectIslandViews(){NativeWindowOwner owner=requireOwner();ArrayList<View> views=new ArrayList<>(7);
NotchViews notchViews=owner.views;
Collections.addAll(views,owner.shieldView,notchViews.bigLayout,notchViews.emptySmallLayout,notchViews.realSmallLayout,notchViews.roundedSmallLayout);
NativeScene helper=owner.featureController;
View actualChargingRoot=helper!=null&&helper.sourceOwner!=null&&helper.sourceOwner.alertPresenter.ownedWindow!=null?(View)helper.sourceOwner.alertPresenter.ownedWindow.primary:null;
View stopwatchRoot=helper!=null&&helper.stopwatchOwner!=null?helper.stopwatchOwner.rootView:null;
if(actualChargingRoot!=null)views.add(actualChargingRoot);
if(stopwatchRoot!=null)views.add(stopwatchRoot);
return views.toArray(new View[0]);
}
/**
 * Falls back to the view itself if getRootView returns null or throws.
 */
private static View getPrimaryRoot(View view){try{if(view==null)return null;View root=view.getRootView();return root!=null?root:view;}catch(Throwable t){return view;}}
/**
 * Fades the window root of each collected view, skipping the default island's window and anything
 * inside it, so showIsland or suppressForCamera alone decide that window. islandRoot must be
 * resolved first, or nothing is excluded.
 */
public static void hideRootViews(){for(View view:collectIslandViews()){View root=getPrimaryRoot(view);if(root!=null&&!isIslandView(view)&&!isIslandView(root))hideView(root);}}
/**
 * Acts only while suppressed. It records no original state in hiddenViews, so restoreOriginal
 * restores the root only from an entry made by showIsland or suppressForCamera.
 */
public static void hideIslandRoot(){if(suppressed&&islandRoot!=null)try{drawAllowed=false;watchPreDraw(islandRoot);islandRoot.animate().cancel();islandRoot.clearAnimation();islandRoot.setAlpha(0f);islandRoot.setVisibility(View.INVISIBLE);}catch(Throwable ignored){}}
/**
 * True for islandRoot, its window root, or any descendant found by walking parents; false whenever
 * islandRoot is unset.
 */
public static boolean isIslandView(View view){
if(view==null||islandRoot==null)return false;
if(view==islandRoot)return true;
try{if(view==islandRoot.getRootView())return true;}catch(Throwable ignored){}
ViewParent current=view.getParent();
while(current instanceof View){
if(current==islandRoot)return true;
current=current.getParent();
}
return false;
}
public static void hideView(View view){
// Only window roots, whose parent is not a View, get a pre-draw guard.
try{if(!(view.getParent() instanceof View))watchPreDraw(view);
// Detached or already non-visible views are left alone and not recorded, so restoreOriginal will
// not touch them.
if(!view.isAttachedToWindow()||view.getVisibility()!=View.VISIBLE)return;
// The first recorded state wins, so a repeat hide cannot overwrite the original alpha with 0.
if(!hiddenViews.containsKey(view))hiddenViews.put(view,new IndexedWeight(view.getVisibility(),view.getAlpha()));
// Visibility stays unchanged; only alpha drops to 0, after cancelling running animations that
// could fade it back.
view.animate().cancel();view.clearAnimation();view.setAlpha(0f);}catch(Throwable t){}
}
public static void reapplySuppression(){
// Repeats the hiding and showing of suppressDefault without resetting the recorded originals.
if(!suppressed)return;
hideRootViews();
showIsland();
}
public static void showIsland(){
CookOrientationRootLayout root=islandRoot;
if(root==null)return;
// Records the root's pre-suppression state once, before forcing it VISIBLE at full alpha.
if(!hiddenViews.containsKey(root))hiddenViews.put(root,new IndexedWeight(root.getVisibility(),root.getAlpha()));
// drawAllowed goes back to true here, reversing hideIslandRoot and suppressForCamera.
try{drawAllowed=true;root.animate().cancel();root.clearAnimation();root.setAlpha(1f);root.setVisibility(View.VISIBLE);root.requestLayout();root.invalidate();}catch(Throwable t){}
}

// A failed lookup counts as active content, so the default island stays hidden.
private static boolean hasVisibleActualDisplayContent(){try{CookOrientationRootLayout actualRoot=requireOwner().views.realSmallLayout;return actualRoot!=null&&actualRoot.isScrollerActive();}catch(Throwable ignored){return true;}}
// True when a hidden view was visible while the default island itself had been hidden.
private static boolean defaultHiddenBehindVisibleView(){
for(Map.Entry<View,IndexedWeight> entry:hiddenViews.entrySet()){
View view=entry.getKey();
IndexedWeight original=entry.getValue();
if(view==islandRoot||original==null)continue;
// Skips detached views and those that were not VISIBLE with alpha above 0.01 before suppression.
try{if(!view.isAttachedToWindow()||original.index!=View.VISIBLE||!(original.weight>0.01f))continue;}catch(Throwable ignored){continue;}
if(islandRoot==null)return false;
IndexedWeight rootOriginal=hiddenViews.get(islandRoot);
// The first qualifying view decides. The answer is whether islandRoot was recorded as not VISIBLE,
// or at alpha 0.01 or less.
return rootOriginal!=null&&(rootOriginal.index!=View.VISIBLE||rootOriginal.weight<=0.01f);
}
return false;
}
public static void restoreOriginal(){
if(!suppressed)return;
// Show the default island again only when it was hidden behind content that is no longer active.
boolean recoverHiddenDefault=defaultHiddenBehindVisibleView()&&!hasVisibleActualDisplayContent();
if(recoverHiddenDefault)Log.d("CookSiriIsland","default island kept visible: content it was hidden behind is gone");
// Clearing suppressed first makes checkFirstDraw and reapplySuppression stop fading views from
// here on.
suppressed=false;drawAllowed=true;
// Each guard is removed from its captured observer and from the view's current one, which may
// differ after reattachment. Errors are ignored per entry so one bad view cannot stop the rest.
for(Map.Entry<View,ObserverPair> entry:preDrawGuards.entrySet())try{ObserverPair pair=entry.getValue();boolean alive=pair.observer.isAlive();PreDrawDispatcher listener=pair.listener;ViewTreeObserver preservedObserver=pair.observer;if(alive)preservedObserver.removeOnPreDrawListener(listener);
ViewTreeObserver current=entry.getKey().getViewTreeObserver();if(current!=preservedObserver&&current.isAlive())current.removeOnPreDrawListener(listener);}catch(Throwable t){}
preDrawGuards.clear();
for(Map.Entry<View,IndexedWeight> entry:hiddenViews.entrySet()){
View key=entry.getKey();IndexedWeight value=entry.getValue();
// Alpha comes back for every recorded view, but visibility only for islandRoot, the only view
// whose visibility this class changes. For example, a root recorded INVISIBLE at alpha 0, with the
// content it hid behind now gone, gets alpha 1 and VISIBLE instead.
try{key.setAlpha(key==islandRoot&&recoverHiddenDefault?1f:value.weight);if(key==islandRoot)key.setVisibility(recoverHiddenDefault?View.VISIBLE:value.index);}catch(Throwable t){}
}
Log.d("CookSiriIsland","original island content restored views="+hiddenViews.size()+" keepDefault="+recoverHiddenDefault);
// The root binding is dropped, so the next suppression resolves it again.
hiddenViews.clear();islandRoot=null;anchorView=null;islandParams=null;
NotchFocusController.dispatchClearOverlay();NotchOrientation.bumpGeneration();mainHandler.post(new SessionOptions(6));}

/**
 * On a repeat call the recorded originals are kept and only the hiding is redone. The first call
 * clears stale records and resolves islandRoot before hideRootViews, which needs it to spare the
 * default island.
 */
public static void suppressDefault(Context context){
NotchUtils.dismissIsland(null,null);
// The event is logged only for an unreleased owner whose feature controller reports its service
// active.
NativeWindowOwner actualOwner=owner;if(actualOwner!=null&&!actualOwner.released&&actualOwner.featureController.isActiveService(actualOwner.service))actualOwner.featureController.logEvent("siri-default-suppression");
if(suppressed){hideRootViews();showIsland();getRootRect();return;}suppressed=true;hiddenViews.clear();resolveIslandRoot(context);mainHandler.post(new SessionOptions(6));hideRootViews();showIsland();Log.d("CookSiriIsland","original island content hidden views="+hiddenViews.size());getRootRect();}
/**
 * Like suppressDefault, but the default island is hidden too: its original state is recorded,
 * drawAllowed goes false and the root becomes INVISIBLE at alpha 0. Unlike suppressDefault, a
 * repeat call still runs the full hide.
 */
public static void suppressForCamera(Context context){
NotchUtils.dismissIsland(null,null);
NativeWindowOwner actualOwner=owner;if(actualOwner!=null&&!actualOwner.released&&actualOwner.featureController.isActiveService(actualOwner.service))actualOwner.featureController.logEvent("siri-camera-suppression");
if(!suppressed){
suppressed=true;hiddenViews.clear();resolveIslandRoot(context);
mainHandler.post(new SessionOptions(6));
}
hideRootViews();
CookOrientationRootLayout root=islandRoot;
if(root!=null){
if(!hiddenViews.containsKey(root))hiddenViews.put(root,new IndexedWeight(root.getVisibility(),root.getAlpha()));
try{drawAllowed=false;watchPreDraw(islandRoot);root.animate().cancel();root.clearAnimation();root.setAlpha(0f);root.setVisibility(View.INVISIBLE);}catch(Throwable t){}
}
}
public static void refreshAfterHandoff(AccessibilityService service){
// Restores the island first, which also clears islandRoot; a null service stops there. Otherwise
// requireOwner throws when no owner is bound, then the presenter is asked to present and a
// RebindTask is queued on the main thread.
restoreOriginal();
if(service==null)return;
NativeScene controller=requireOwner().featureController;
NotificationSession.requireMainThread();
controller.presenter.present(null,null,new ActionCallback3(controller,0));
Log.d("CookSiriIsland","source notification refresh dispatched behind compact handoff");
NativeWindowOwner residentOwner=requireOwner();
Context ctx=service.getApplicationContext();
NotificationSession.requireMainThread();
WeatherController.runOnMain(new RebindTask(ctx,5));}
/**
 * Measures and lays out the attached island root at once, so getRootRect has its sizes before the
 * next frame. The window's own width and height are used when fixed; otherwise the screen bounds.
 */
public static void relayout(AccessibilityService service){
CookOrientationRootLayout root=islandRoot;
if(root==null||!root.isAttachedToWindow())return;
android.util.DisplayMetrics metrics=service.getResources().getDisplayMetrics();
WindowManager.LayoutParams params=islandParams;
// A window width of 400 gives an EXACTLY 400 spec. WRAP_CONTENT or MATCH_PARENT are negative, so
// they give AT_MOST the screen width.
int widthSpec=params!=null&&params.width>0?View.MeasureSpec.makeMeasureSpec(params.width,View.MeasureSpec.EXACTLY):View.MeasureSpec.makeMeasureSpec(metrics.widthPixels,View.MeasureSpec.AT_MOST);
int heightSpec=params!=null&&params.height>0?View.MeasureSpec.makeMeasureSpec(params.height,View.MeasureSpec.EXACTLY):View.MeasureSpec.makeMeasureSpec(metrics.heightPixels,View.MeasureSpec.AT_MOST);
root.measure(widthSpec,heightSpec);
// Laid out at 0,0 because only the size is read; the on-screen position comes from islandParams in
// getRootRect.
root.layout(0,0,root.getMeasuredWidth(),root.getMeasuredHeight());}
public static void release(NativeWindowOwner owner){
checkMainThread();
// Only the currently bound owner is released. The finally block clears every binding even if
// restoreOriginal throws.
if(IslandSuppressor.owner!=owner)return;
try{restoreOriginal();}finally{hiddenViews.clear();islandRoot=null;anchorView=null;islandParams=null;IslandSuppressor.owner=null;}}
}
