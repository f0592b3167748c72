/*
 * Static pass-through that points a MediaMetadataRetriever at a custom MediaDataSource.
 */
package app.notch;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

public abstract class MediaRetrieverHelper {
    public static void setDataSource(MediaMetadataRetriever metadataRetriever, MediaDataSource dataSource) {
        metadataRetriever.setDataSource(dataSource);
    }
}
