/*
 * Text watcher with two modes set by the constructor. Mode 0 turns each change into a lower-case
 * search filter on an app selection adapter and shows a view only while results exist. Mode 1,
 * after each edit, greys the reply send button while the text is blank and clears the tint once it
 * has content. The private helpers and beforeTextChanged do nothing.
 */
package app.notch;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.telrevia.cook.R;

import java.util.Locale;

public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final Object target;
    public final Object owner;

    public SearchTextWatcher(SingleNotifController singleNotifController, Context context) {
        mode = 1;
        this.target = singleNotifController;
        this.owner = context;
    }

    public SearchTextWatcher(AppSelectionAdapter appSelectionAdapter, View view) {
        mode = 0;
        this.owner = appSelectionAdapter;
        this.target = view;
    }

    private final void onEdited(Editable editable) {
    }

    private final void onBeforeChange(int start, int before, int count, CharSequence s) {
    }

    private final void onChanged(int start, int before, int count, CharSequence s) {
    }

    private final void onChangeDone(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                break;
            default:
                SingleNotifController sc = (SingleNotifController) target;
                // Nothing happens while the controller is inactive or the send button is absent.
                if (!sc.isActive()) return;
                ImageView send = (ImageView) sc.findView(R.id.imgSingleNotifButtonSendReply, ImageView.class);
                if (send == null) return;
                String trimmed = null;
                if (s != null) {
                    String text = s.toString();
                    int i = 0;
                    int n = text.length();
                    // Trims both ends of characters that are whitespace or Unicode space
                    // characters, so a no-break space is stripped too; for example, two spaces,
                    // then hi, then a no-break space gives hi.
                    while (i < n) {
                        char c = text.charAt(i);
                        if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) break;
                        i++;
                    }
                    while (n > i) {
                        char c = text.charAt(n - 1);
                        if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) break;
                        n--;
                    }
                    trimmed = text.substring(i, n);
                }
                // Null or blank text applies the text_lite colour filter.
                if (trimmed != null && !trimmed.isEmpty()) {
                    send.clearColorFilter();
                } else {
                    int textLite = ContextCompat.getColor((Context) owner, R.color.text_lite);
                    send.setColorFilter(textLite);
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                String raw = s.toString();
                AppSelectionAdapter ad = (AppSelectionAdapter) owner;
                // The root locale keeps lower-casing independent of the device language.
                String q = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
                ad.filterText = q;
                ad.rebuild();
                View emp = (View) target;
                if (emp != null) {
                    // The view is GONE when the filtered adapter is empty and VISIBLE otherwise.
                    emp.setVisibility(ad.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }
}
