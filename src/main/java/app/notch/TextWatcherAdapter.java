package app.notch;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Reacts to edits of a screen's text field, chosen by kind: 0 filters the app color list, 1 the
 * popup app list, 2 refreshes the feedback form's submit button, 3 searches the shortcut picker.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final Object owner;
    public final int kind;

    public TextWatcherAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                AppColorPanel panel = (AppColorPanel) owner;
                if (panel.closed) {
                    return;
                }
                // the adapter compares the stored query as is, so it is lowercased here
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                panel.searchActive = !query.isEmpty();
                panel.adapter.searchQuery = query;
                panel.adapter.applyFilter();
                panel.refreshViews();
                return;
            }
            case 1:
                ((DisablePopups) owner).applyFilter();
                return;
            case 2:
                ((FeedbackForm) owner).refreshSubmitState();
                return;
            default: {
                QuickControlSheet sheet = (QuickControlSheet) owner;
                // bind() sets the text itself; only the user's edits in search mode start a search
                if (sheet.closed || sheet.closing || sheet.mode != 2) {
                    return;
                }
                Object sink = sheet.listener;
                if (sink instanceof StateResetter) {
                    AppSelectionController controller = ((StateResetter) sink).owner;
                    controller.searchQuery = s.toString();
                    controller.refreshSelector();
                }
                return;
            }
        }
    }
}
