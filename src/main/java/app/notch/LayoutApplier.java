/*
 * Consumer that applies a setting from a NotchMorePage to the NotchAutoHideController passed in,
 * with the mode chosen at construction. Modes 0, 1 and 3 copy the multiple-notch flag into the
 * small scroller's cache. Modes 1 and 3 also post a RunnableTask2 while the notch is not
 * displayed. Mode 2 turns the auto-hide size slider into a circle size percent and may resize the
 * empty icon. Any other mode moves both overlay windows to the page's notch offset. No mode does
 * anything when auto-hide is unavailable.
 */
package app.notch;

import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import cook.display.CookOrientationRootLayout;

import java.util.function.Consumer;

public final class LayoutApplier implements Consumer {
    public final int mode;
    public final NotchMorePage source;
    public LayoutApplier(NotchMorePage page, int value) {
        mode = value;
        source = page;
    }

    @Override
    public void accept(Object service) {
        switch (mode) {
            case 0 -> {
                NotchMorePage page = source;NotchAutoHideController controller = (NotchAutoHideController) service;
                boolean enabled=page.isMultipleNotchEnabled();
                if(controller.isAutoHideAvailable())controller.notchState.views.smallScroller.setMultipleNotchCache(enabled);
            }
            case 1 -> {
                NotchMorePage page = source;NotchAutoHideController controller = (NotchAutoHideController) service;
                boolean enabled=page.isMultipleNotchEnabled();
                // Availability is checked again before posting, and a task is only created while
                // the notch is not displayed; a visible notch just gets the cached flag.
                if(controller.isAutoHideAvailable()){NativeWindowOwner state=controller.notchState;state.views.smallScroller.setMultipleNotchCache(enabled);if(controller.isAutoHideAvailable()&&state.isNotDisplayed()){MainThreadSubscriber task=controller.createTask();task.post(new RunnableTask2(controller,task,0));}}
            }
            case 2 -> {
                NotchMorePage page = source;NotchAutoHideController controller = (NotchAutoHideController) service;
                float progress=page.seekAutoHideSizeChanger.getValue();
            if(!controller.isAutoHideAvailable())return;
            // The percent is 0.5 plus 0.005 per slider unit, so slider 0 gives 0.5 and slider 100
            // gives 1.0. needsSync is set even when no resize follows.
            Float percent=0.5f+progress*0.005f;NativeWindowOwner state=controller.notchState;state.circleSizePercent=percent;controller.needsSync=true;
            // The icon is resized only while the notch is hidden and orientationState is -1. The
            // size is computed from the configured notch width, the screen density and the new
            // percent.
            if(state.isNotDisplayed()&&state.orientationState==-1){float density=state.service.getResources().getDisplayMetrics().density;NotchInfo info=state.configuration;int baseWidth=info.width;int size=CompatHelper.computeNotchMaxWidth(state.preferences,info,density,baseWidth,percent);
                NativeScene scene=controller.notchManager;
                ViewGroup.LayoutParams layout=scene.views.emptyIcon.getLayoutParams();
                layout.width=size;
                // The same size goes to width and height, so the icon stays square.
                layout.height=size;
                scene.views.emptyIcon.setLayoutParams(layout);
                controller.needsSync=true;}
            }
            case 3 -> {
                NotchMorePage page = source;NotchAutoHideController controller = (NotchAutoHideController) service;
                boolean enabled=page.isMultipleNotchEnabled();
                if(controller.isAutoHideAvailable()){NativeWindowOwner state=controller.notchState;state.views.smallScroller.setMultipleNotchCache(enabled);if(controller.isAutoHideAvailable()&&state.isNotDisplayed()){MainThreadSubscriber task=controller.createTask();task.post(new RunnableTask2(controller,task,0));}}
            }
            default -> {
                NotchMorePage page = source;NotchAutoHideController controller = (NotchAutoHideController) service;
                int x=page.notchX,y=page.notchY;
            if(!controller.isAutoHideAvailable())return;
            NativeWindowOwner state=controller.notchState;
            // Offsets are written only while the notch is hidden and the logical rotation is even,
            // that is 0 or 2. Odd rotations return without moving anything.
            if(!state.isNotDisplayed()||(state.logicalRotation&1)!=0)return;
            // Смещение окна пересчитывается по повороту экрана.
            int windowX=switch(state.logicalRotation){case 1,3->y;case 2->-x;default->x;},windowY=switch(state.logicalRotation){case 1->-x;case 3->x;default->y;};
            // Both the empty and the real window get the same offset, so the two layers stay
            // aligned.
            state.emptyParams.x=windowX;
            state.emptyParams.y=windowY;
            state.realParams.x=windowX;
            state.realParams.y=windowY;
            NativeScene scene=controller.notchManager;
            CookOrientationRootLayout emptyRoot=scene.views.emptySmallLayout;
            ViewManager manager=state.windowManager;
            manager.updateViewLayout(emptyRoot,state.emptyParams);
            manager.updateViewLayout(scene.views.realSmallLayout,state.realParams);
            // autoHidden is set only after both updateViewLayout calls return; if either throws,
            // it stays unchanged.
            controller.autoHidden=true;
            }

        }
    }
}
