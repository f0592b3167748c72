/*
 * Holds two static tables of pairs, each pairing a package-name string with a
 * notification-channel-id string, and every entry is an instance of this same mutable class. Both
 * tables live in the companion object, so one copy is shared across the process and is built once,
 * when the class is initialized. During that step the two property initializers run first. Then
 * the init block appends six more pairs to list by replacing it with a new mutable list, so list
 * ends with 38 entries and listOfSave with 15. Both properties and both fields of every entry are
 * var, so any code can reassign the tables or edit entries afterwards.
 */
package com.zentenix.notchscreenview.Models

/**
 * This is a plain class rather than a data class, so equals and hashCode compare identity. A new
 * instance built with the same two strings is not equal to a table entry, and contains or indexOf
 * on these lists will not find it. Matching has to compare pkgname and channelid directly.
 */
class ScreenRecordingNotifiDataClass(
    var pkgname: String,
    var channelid: String
) {
    /**
     * Companion members behave as statics: list and listOfSave are reached through the class name
     * and hold no per-instance state.
     */
    companion object {
        /**
         * Each pair gives a package name and one channel id. One channel id can serve several
         * packages; "001" appears for four of them. One package has a channel ending in ".start"
         * here and ".stop" in listOfSave. String comparison is case-sensitive, so the name
         * beginning "com.Screen" only matches that exact capitalisation.
         */
        var list: MutableList<ScreenRecordingNotifiDataClass> = mutableListOf(
            ScreenRecordingNotifiDataClass(
                "com.screenrecorder.recordgame.screencapture.video",
                "record_channel"
            ),
            ScreenRecordingNotifiDataClass(
                "com.quantum.videoeditor.videorecorder.screenrecorder.teleprompter.voicechanger.voiceavatar",
                "bubble_service"
            ),
            ScreenRecordingNotifiDataClass("screen.recorder.ul", "001"),
            ScreenRecordingNotifiDataClass("com.nbow.screenrecorder", "channel_id"),
            ScreenRecordingNotifiDataClass("com.nkd.screenrecorder", "service_channel_id"),
            ScreenRecordingNotifiDataClass("us.rec.screen", "default_rec_chanel"),
            ScreenRecordingNotifiDataClass("com.systweak.ssr", "test_channel_01"),
            ScreenRecordingNotifiDataClass("glip.gg", "channel_01"),
            ScreenRecordingNotifiDataClass("screenrecorder.screenshot.videorecorder", "channel_1"),
            ScreenRecordingNotifiDataClass(
                "com.allstar.pie.recorder",
                "Default Channel"
            ),
            ScreenRecordingNotifiDataClass(
                "com.linuxauthority.screenrecorder",
                "foreground_services",
            ),
            ScreenRecordingNotifiDataClass(
                "com.ichi.videoeditor.videorecorder.screenrecorder",
                "001"
            ),
            ScreenRecordingNotifiDataClass("com.online.dnscreenrecorder", "001"),
            ScreenRecordingNotifiDataClass(
                "com.vtool.screenrecorder.screenrecording.videoeditor",
                "NOTIFICATION_CHANNEL_ID"
            ),
            ScreenRecordingNotifiDataClass(
                "com.ido.screen.recordgp",
                "idoRecordingService"
            ),
            ScreenRecordingNotifiDataClass(
                "incredible.apps.screen.recorder.hd",
                "status"
            ),
            ScreenRecordingNotifiDataClass(
                "screenrecorder.android.app",
                "channel_recording"
            ),
            ScreenRecordingNotifiDataClass(
                "recorder.screenrecorder.videorecorder",
                "channelId"
            ),
            ScreenRecordingNotifiDataClass(
                "videoeditor.screenrecorder.offscreen.recorder.facecam.videorecorder.lite.videomaker",
                "foreground_channel_id"
            ),
            ScreenRecordingNotifiDataClass(
                "com.screencam.recorder",
                "foreground_services"
            ),
            ScreenRecordingNotifiDataClass(
                "com.videorecorder.screenrecorder.videoeditor",
                "bundle_channel_id"
            ),
            ScreenRecordingNotifiDataClass(
                "com.phonescreenrecorder.videorecordereditor",
                "notify_001"
            ),
            ScreenRecordingNotifiDataClass(
                "com.Screen.Recorder.Audio.Video.Recorder",
                "001"
            ),
            ScreenRecordingNotifiDataClass(
                "com.softin.recgo",
                "softinRecgo"
            ),
            ScreenRecordingNotifiDataClass(
                "com.miui.screenrecorder",
                "com.miui.screenrecorder.start"
            ),
            ScreenRecordingNotifiDataClass(
                "screenrecorder.screenshot",
                "channel_1"
            ),
            ScreenRecordingNotifiDataClass(
                "com.rec.screen.screenrecorder",
                "CHANNEL_ID"
            ),
            ScreenRecordingNotifiDataClass(
                "nu.screen.recorder",
                "Recording"
            ),
            ScreenRecordingNotifiDataClass(
                "screen.recorder",
                "sc channel"
            ),
            ScreenRecordingNotifiDataClass(
                "com.oneplus.screenrecord",
                "high_channel_id"
            ),
            ScreenRecordingNotifiDataClass(
                "com.transsion.screenrecorder",
                "screen_record"
            ),
            ScreenRecordingNotifiDataClass(
                "com.samsung.android.app.smartcapture",
                "CHANNEL_ID_RECORDING_SCREEN"
            ),
        )

        /**
         * This is a separate table from list and holds 15 pairs. Some packages appear twice with
         * different channels, such as com.vivo.smartshot with "SmartShotDone" and "SmartShot". Two
         * pairs, the softinRecgo one and the smartcapture one, are identical in both tables, so a
         * lookup by both fields finds them in either table.
         */
        var listOfSave: MutableList<ScreenRecordingNotifiDataClass> = mutableListOf(
            ScreenRecordingNotifiDataClass("com.android.systemui", "screen_record"),
            ScreenRecordingNotifiDataClass(
                "com.vivo.smartshot",
                "SmartShotDone"
            ),
            ScreenRecordingNotifiDataClass("com.vivo.smartshot", "SmartShot"),
            ScreenRecordingNotifiDataClass("com.oneplus.screenrecord", "ChannelID"),
            ScreenRecordingNotifiDataClass(
                "com.miui.screenrecorder",
                "com.miui.screenrecorder.stop"
            ),
            ScreenRecordingNotifiDataClass(
                "screenshot.screenrecorder.video.audio",
                "channel01"
            ),
            ScreenRecordingNotifiDataClass(
                "screenrecorder.android.app",
                "channel_finished"
            ),
            ScreenRecordingNotifiDataClass(
                "incredible.apps.screen.recorder.hd",
                "Completed"
            ),
            ScreenRecordingNotifiDataClass(
                "com.ido.screen.recordgp",
                "idoRecordingCompleteService"
            ),
            ScreenRecordingNotifiDataClass(
                "glip.gg",
                "application_notification"
            ),
            ScreenRecordingNotifiDataClass(
                "com.blogspot.byterevapps.lollipopscreenrecorder",
                "com.blogspot.byterevapps.lollipopscreenrecorder.RECORDING_SERVICE_ON_SCREEN"
            ),
            ScreenRecordingNotifiDataClass(
                "com.rec.screen",
                "screen-recorder-channel-1"
            ),
            ScreenRecordingNotifiDataClass(
                "com.softin.recgo",
                "softinRecgo"
            ),
            ScreenRecordingNotifiDataClass(
                "com.oplus.screenrecorder",
                "complete_record_chanel_id"
            ),
            ScreenRecordingNotifiDataClass(
                "com.samsung.android.app.smartcapture",
                "CHANNEL_ID_RECORDING_SCREEN"
            ),
        )

        /**
         * The companion's property initializers and init blocks execute in source order. This
         * block runs after both tables are built and relies on list already holding its 32
         * entries.
         */
        init {
            // Six more pairs, all with the channel id "record"; none of them is added to
            // listOfSave.
            val additionalList = listOf(
                ScreenRecordingNotifiDataClass("com.coloros.screenrecorder", "record"),
                ScreenRecordingNotifiDataClass("com.oppo.screenrecorder", "record"),
                ScreenRecordingNotifiDataClass("com.vivo.screenrecorder", "record"),
                ScreenRecordingNotifiDataClass("com.huawei.screenrecorder", "record"),
                ScreenRecordingNotifiDataClass("com.hihonor.screenrecorder", "record"),
                ScreenRecordingNotifiDataClass("com.honor.screenrecorder", "record")
            )

            // list + additionalList builds a new read-only list with the 32 original pairs
            // followed by the 6, and toMutableList copies it. list then refers to a different
            // 38-entry MutableList, while the entry objects themselves are the same ones.
            list = (list + additionalList).toMutableList()
        }
    }
}
