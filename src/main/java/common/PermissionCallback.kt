package common

/** Outcome of a runtime permission request made through [PermissionRequester]; every step is optional. */
interface PermissionCallback {
    /** The system would show a rationale for at least one permission before the request. */
    fun onRationale() {}

    /** Every permission asked for is granted. */
    fun onSuccess() {}

    /** At least one permission was refused; asking again is still possible. */
    fun onDenied() {}

    /** At least one permission was refused with "don't ask again" (or by policy). */
    fun onPermanentlyDenied() {}
}
