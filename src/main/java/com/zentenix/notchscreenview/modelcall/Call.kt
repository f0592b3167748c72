package com.zentenix.notchscreenview.modelcall

/**
 * One entry of the call history: who ([name], [number]), [type] (one of the TYPE_ values), when it
 * started ([timestamp], epoch ms) and how long it lasted ([duration], seconds).
 */
data class Call(
    val id: Int,
    val name: String,
    val number: String,
    val type: Int,
    val timestamp: Long,
    val duration: Long,
) {
    companion object {
        const val TYPE_INCOMING = 1
        const val TYPE_OUTGOING = 2
        const val TYPE_MISSED = 3
    }
}
