package app.notch;

import android.content.Intent;
import android.os.Bundle;

/** Intent helpers. */
public abstract class IntentUtils {
    /** Copies every extra of source into target; a null source or one without extras adds nothing. */
    public static void copyExtras(Intent source, Intent target) {
        Bundle extras = source == null ? null : source.getExtras();
        if (extras != null) {
            target.putExtras(extras);
        }
    }
}
