/*
 * Exposes a payload's clip data, flags and source, and its ContentInfo form.
 */
package app.notch;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentPayload {
    ClipData getClipData();

    int getFlags2();

    ContentInfo toContentInfo();

    int getSource2();
}
