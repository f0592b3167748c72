/*
 * Holds the pieces of an alert dialog: title, icon, list and adapter, custom views, and three
 * buttons, each with its text and a click Message. The constructor reads layout resource ids and
 * the showTitle flag from the AlertDialog styled attributes under alertDialogStyle. It then asks
 * the dialog's delegate for window feature 1 (Window.FEATURE_NO_TITLE). setButton turns a listener
 * into a Message built by buttonHandler and stores it by button code. The static helpers check a
 * view tree for text editors and choose between a custom panel and a default panel.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;

public final class AlertDialogController {
    public CharSequence title;
    public String resourceName;
    public ListView listView;
    public View customView;
    public Button positiveButton;
    public CharSequence positiveText;
    public Message positiveMessage;
    public Button negativeButton;
    public CharSequence negativeText;
    public Message negativeMessage;
    public Button neutralButton;
    public CharSequence neutralText;
    public Message neutralMessage;
    public NestedScrollView scrollView;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public View customPanel;
    public ListAdapter adapter;
    public boolean configured = false;
    public int checkedItem = -1;
    public final ViewClickDispatcher handler = new ViewClickDispatcher(this, 1);
    public final Context context;
    public final AppCompatDialog dialog;
    public final Window window;
    public final ButtonHandler buttonHandler;
    public final int buttonLayoutResId;
    public final int listLayoutResId;
    public final int listItemLayoutResId;
    public final int checkboxLayoutResId;
    public final boolean showTitle;

    public AlertDialogController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // The handler keeps the dialog only through a WeakReference, so pending button messages do
        // not keep a dismissed dialog reachable.
        ButtonHandler buttonHandler = new ButtonHandler();
        buttonHandler.dialogRef = new WeakReference<>(dialog);
        this.buttonHandler = buttonHandler;

        // The AttributeSet is null, so values come only from the theme's alertDialogStyle. Ids
        // that are not set come back as 0.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.buttonLayoutResId = typedArray.getResourceId(R.styleable.AlertDialog_android_layout, 0);
        typedArray.getResourceId(R.styleable.AlertDialog_buttonPanelSideLayout, 0);
        this.listLayoutResId = typedArray.getResourceId(R.styleable.AlertDialog_listLayout, 0);
        typedArray.getResourceId(R.styleable.AlertDialog_multiChoiceItemLayout, 0);
        // listItemLayoutResId is taken from singleChoiceItemLayout, and checkboxLayoutResId from
        // listItemLayout, so go by the styleable index rather than the field name.
        this.listItemLayoutResId = typedArray.getResourceId(R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        this.checkboxLayoutResId = typedArray.getResourceId(R.styleable.AlertDialog_listItemLayout, 0);
        // The title is shown unless the style sets showTitle to false.
        this.showTitle = typedArray.getBoolean(R.styleable.AlertDialog_showTitle, true);
        typedArray.getDimensionPixelSize(R.styleable.AlertDialog_buttonIconDimen, 0);
        // The TypedArray must not be read after recycle, so every lookup above has to stay before
        // this line.
        typedArray.recycle();
        // Window features must be requested before the dialog's content is set.
        dialog.getDelegate().requestWindowFeature(1);
    }

    /**
     * Depth-first search that returns true as soon as the view or any descendant reports itself as
     * a text editor. A non-group view that is not an editor ends that branch with false.
     */
    public static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        // Children are visited from last to first, and the loop stops at the first match.
        while (childCount > 0) {
            childCount--;
            if (containsTextEditor(group.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    // Picks the custom panel when present (detaching the default one), inflating stubs as needed.
    public static ViewGroup resolvePanel(View customPanel, View defaultPanel) {
        // When there is no custom panel, the default is used, inflated first if it is still a
        // ViewStub. If both are null, the result is null.
        if (customPanel == null) {
            return (ViewGroup) (defaultPanel instanceof ViewStub ? ((ViewStub) defaultPanel).inflate() : defaultPanel);
        }
        // The default panel is removed from its parent so that it is not laid out next to the
        // custom one. Nothing is removed when the parent is not a ViewGroup.
        if (defaultPanel != null) {
            ViewParent parent = defaultPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(defaultPanel);
            }
        }
        return (ViewGroup) (customPanel instanceof ViewStub ? ((ViewStub) customPanel).inflate() : customPanel);
    }

    // which: -1 positive, -2 negative, -3 neutral
    public final void setButton(int which, CharSequence text, ButtonClickListener listener) {
        Message message;
        // A null listener stores a null Message, so the button gets its text but no click
        // callback.
        if (listener != null) {
            message = buttonHandler.obtainMessage(which, listener);
        } else {
            message = null;
        }
        // Any code other than -1, -2 or -3 throws. For example, setButton(-2, "Cancel", l) fills
        // only negativeText and negativeMessage, and the positive and neutral fields keep their
        // earlier values.
        if (which != -3) {
            if (which != -2) {
                if (which != -1) {
                    throw new IllegalArgumentException("Button does not exist");
                }
                this.positiveText = text;
                this.positiveMessage = message;
                return;
            }
            this.negativeText = text;
            this.negativeMessage = message;
            return;
        }
        this.neutralText = text;
        this.neutralMessage = message;
    }
}
