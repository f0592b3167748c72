/*
 * A DropdownPopup that builds MenuListView lists with itself as their hover listener. It forwards
 * each onEnter and onExit menu item event to an optional NotifController delegate and drops the
 * events when no delegate is set. A static block looks up PopupWindow's hidden
 * setTouchModal(boolean) by reflection only on API 28 and older.
 */
package app.notch;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class MenuPopupWindow extends DropdownPopup implements TransitionListener {
   /**
    * Null on API levels above 28 or when the lookup fails, so any use must check for null.
    */
   public static final Method touchModalMethod;
   public NotifController delegate;

   @Override
   public final void onEnter(MenuBuilder menu, MenuItemImpl item) {
      NotifController listener = this.delegate;
      if (listener != null) {
         listener.onEnter(menu, item);
      }

   }

   @Override
   public final void onExit(MenuBuilder menu, MenuItemImpl item) {
      NotifController listener = this.delegate;
      if (listener != null) {
         listener.onExit(menu, item);
      }

   }

   @Override
   public final DrawableView createPopupWindow(Context context, boolean flag) {
      MenuListView listView = new MenuListView(context, flag);
      listView.setHoverListener(this);
      return listView;
   }

   public MenuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   static {
      // The method is only looked up reflectively up to API 28
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
         Class[] parameterTypes = new Class[]{Boolean.TYPE};

         Method method;
         try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", parameterTypes);
         } catch (NoSuchMethodException e) {
            // A missing method is only logged at info level, and class loading continues.
            Log.i("MenuPopupWindow", "Could not find method setTouchModal() on PopupWindow. Oh well.");
            method = null;
         }

         touchModalMethod = method;
      } else {
         touchModalMethod = null;
      }
   }
}
