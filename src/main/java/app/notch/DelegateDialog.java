package app.notch;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telrevia.cook.R;

/**
 * Content, title, menu and key handling all go through a PopupController delegate that is created
 * on first use.
 */
public abstract class DelegateDialog extends ComponentDialogBase implements DelegateCallback {
    public PopupController delegate;
    public final DialogKeyDispatcher contextHelper = new DialogKeyDispatcher(this);

    public DelegateDialog(Context context, int themeResId) {
        // The theme is resolved twice, for the dialog and for the delegate, so both get the same
        // id.
        super(context, resolveTheme(context, themeResId));
        WindowDelegate f = getDelegate();
        ((PopupController) f).themeResId = resolveTheme(context, themeResId);
        // Runs from the constructor, before subclass fields are set. onCreate() calls create()
        // again.
        f.create();
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        initViewTreeOwners();
        PopupController appCompatDelegate = (PopupController) getDelegate();
        // The sub-decor must exist before android.R.id.content can be found in it.
        appCompatDelegate.ensureSubDecor();
        ((ViewGroup) appCompatDelegate.subDecor.findViewById(android.R.id.content)).addView(view, layoutParams);
        // The window callback is told about the change only after the view is added.
        appCompatDelegate.callbackWrapper.notifyContentChanged(appCompatDelegate.window.getCallback());
    }

    public final WindowDelegate getDelegate() {
        // Created lazily because the constructor already needs the delegate.
        if (delegate == null) {
            DelegateExecutor executor = WindowDelegate.defaultExecutor;
            delegate = new PopupController(getContext(), getWindow(), this, this);
        }
        return delegate;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The delegate is destroyed after the dialog itself is dismissed.
        getDelegate().destroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decor = getWindow().getDecorView();
        // Keys go through the dispatcher first. superDispatchKeyEvent gives access to the base
        // dispatch.
        return CompatHelper.dispatchKeyEventCompat(contextHelper, decor, this, keyEvent);
    }

    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final View findViewById(int i) {
        PopupController appCompatDelegate = (PopupController) getDelegate();
        // Forces the sub-decor so views added through the delegate can be found.
        appCompatDelegate.ensureSubDecor();
        return appCompatDelegate.window.findViewById(i);
    }

    @Override
    public final void invalidateOptionsMenu() {
        PopupController appCompatDelegate = (PopupController) getDelegate();
        // The panel menu is invalidated only when an action bar exists.
        if (appCompatDelegate.actionBar != null) {
            appCompatDelegate.initActionBar();
            appCompatDelegate.invalidatePanelMenu(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The view factory must be installed before super.onCreate() inflates anything.
        getDelegate().installViewFactory();
        super.onCreate(bundle);
        getDelegate().create();
    }

    @Override
    public final void onStop() {
        super.onStop();
        PopupController appCompatDelegate = (PopupController) getDelegate();
        appCompatDelegate.initActionBar();
        DialogActionBar actionBar = appCompatDelegate.actionBar;
        if (actionBar != null) {
            // On stop, show and hide animation is turned off and any running animation is
            // cancelled.
            actionBar.showHideAnimationEnabled = false;
            ViewAnimatorSet animation = actionBar.currentAnimation;
            if (animation != null) {
                animation.cancel();
            }
        }
    }

    @Override
    public void setContentView(int i) {
        initViewTreeOwners();
        getDelegate().setContentView(i);
    }

    @Override
    public void setContentView(View view) {
        initViewTreeOwners();
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        initViewTreeOwners();
        getDelegate().setContentView(view, layoutParams);
    }

    @Override
    public final void setTitle(int i) {
        super.setTitle(i);
        // The delegate gets the resolved string, not the resource id.
        getDelegate().setTitle(getContext().getString(i));
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        getDelegate().setTitle(charSequence);
    }

    // A theme id of 0 falls back to the theme's dialogTheme attribute.
    private static int resolveTheme(Context context, int themeResId) {
        if (themeResId != 0) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
        // If the attribute does not resolve, resourceId stays 0.
        return outValue.resourceId;
    }
}
