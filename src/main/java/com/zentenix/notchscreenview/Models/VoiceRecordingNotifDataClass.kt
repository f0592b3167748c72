/*
 * Keeps a fixed table that pairs app package names with the notification channel ids those apps
 * post under, and checks whether a given channel id belongs to an entry. Each entry keeps all its
 * ids in one "|"-separated string, which matchesChannelId splits again on every call. The table
 * sits in a companion-level mutable list, so every caller shares one instance and it can change at
 * runtime.
 */
package com.zentenix.notchscreenview.Models

/**
 * The two constructor values are stored as given; nothing checks that pkgname or channelid is
 * non-blank.
 */
class VoiceRecordingNotifDataClass(val pkgname: String, val channelid: String) {

    // channelid may hold several ids separated by "|"
    fun matchesChannelId(channelId: String): Boolean {

        // The input is compared only against this entry's ids, and pkgname is never read here. For
        // example, "RecorderService_new_Channel_id|Recorder" splits into two candidates, and the
        // loop stops at the first one that matches.
        for (expected in channelid.split("|")) {
            // The comparison ignores case, so "recorder" matches the candidate "Recorder" and
            // "RECORD" matches "record".
            if (channelId.equals(expected, ignoreCase = true)) return true
        }

        // This is reached only when no candidate matched, including when the split yields a single
        // id that differs.
        return false
    }


    companion object {
        /**
         * The list holds 25 entries, and some package names share the same channel string. Because
         * it is a mutableListOf, code elsewhere can add or remove entries, and every reader sees
         * that change.
         */
        val list = mutableListOf<VoiceRecordingNotifDataClass>(
            VoiceRecordingNotifDataClass("com.splendapps.voicerec", "CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.voicerecorderai.audiomemosnotes", "recording_channel"),
            VoiceRecordingNotifDataClass("com.first75.voicerecorder2", "Voice_Recorder_channel"),
            VoiceRecordingNotifDataClass("com.coffeebeanventures.easyvoicerecorder", "recorder_service"),
            VoiceRecordingNotifDataClass("com.nll.asr", "asr_screen_channel"),
            VoiceRecordingNotifDataClass("myrecorder.voicerecorder.voicememos.audiorecorder.recordingapp", "my_recorder"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voicenote.voicememo", "VOICE_RECORDER_CHANNEL"),
            VoiceRecordingNotifDataClass("com.recorder.voice.nonstop", "RecorderState"),
            VoiceRecordingNotifDataClass("bls.ai.voice.recorder.audioeditor", "RecorderChannal"),
            VoiceRecordingNotifDataClass("com.splendapps.vox", "CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.eco.voicerecorder.audiorecorder.recorder", "VoiceVox"),
            VoiceRecordingNotifDataClass("com.sec.android.app.voicenote", "voice_note_notification_channel|voice_note_notification_channel_id"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voice", "record_channelId"),
            VoiceRecordingNotifDataClass("com.google.android.apps.recorder", "Record"),
            VoiceRecordingNotifDataClass("com.oneplus.soundrecorder", "RecorderService_new_Channel_id|Recorder"),
            VoiceRecordingNotifDataClass("com.coloros.soundrecorder", "RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.android.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.miui.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.android.bbksoundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.vivo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.oplus.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.oppo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.huawei.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.hihonor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"),
            VoiceRecordingNotifDataClass("com.honor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id")

        )
    }
}
