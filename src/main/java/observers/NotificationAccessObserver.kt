package observers

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

/** Runs [onChange] on [handler] whenever the observed setting (the enabled notification listeners) changes. */
class NotificationAccessObserver(
    handler: Handler,
    context: Context,
    private val onChange: () -> Unit,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        onChange.invoke()
    }
}
