/*
 * Wraps an input connection so that content an input method commits is turned into a clip payload
 * and offered first to the listening edit text. Only when that receiver hands back a leftover
 * payload does the wrapped connection handle the commit itself. If the low flag bit is set, read
 * permission is requested and the content info is added to a copy of the extras. When that request
 * fails, the commit falls back to the wrapped connection. The payload is built by one of two
 * builders, chosen by platform level.
 */
package app.notch;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final MultiActionAdapter commitListener;

    public ContentCommitConnection(InputConnection inputConnection, MultiActionAdapter multiActionAdapter) {
        super(inputConnection, false);
        this.commitListener = multiActionAdapter;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        HostBridge hostBridge;
        if (inputContentInfo == null) {
            hostBridge = null;
        } else {
            hostBridge = new HostBridge(new ConfigSource(inputContentInfo, 4), 11);
        }
        MultiActionAdapter commitListener = this.commitListener;
        Bundle bundle2;
        // Bit 0 of the flags asks for permission to read the content URI before it is used.
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((ConfigSource) hostBridge.target).value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((ConfigSource) hostBridge.target).value;
            // The caller's bundle is copied rather than changed, so the added key never ends up in
            // the input method's own extras.
            bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            // Without the permission flag the original extras pass through unchanged.
            bundle2 = bundle;
        }
        ConfigSource wrapper = (ConfigSource) hostBridge.target;
        // The clip holds one item, the content URI, labelled with the info's description.
        ClipData clipData = new ClipData(((InputContentInfo) wrapper.value).getDescription(), new ClipData.Item(((InputContentInfo) wrapper.value).getContentUri()));
        PlaybackCallbacks z;
        // API level 31 and above uses one builder; older levels fill the other builder's fields
        // directly. Both use source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            z = new NotifController(clipData, 2);
        } else {
            ContentBuilder builder = new ContentBuilder();
            z = builder;
            builder.clip = clipData;
            builder.source = 2;
        }
        z.setLinkUri(((InputContentInfo) wrapper.value).getLinkUri());
        z.setExtras(bundle2);
        ContentPayload2 payload = z.build();
        // A null result means the receiver used all of the content, so the commit is reported as
        // handled.
        if (ViewTagCache.receiveContent((ContentEditText) commitListener.target, payload) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
