package com.zentenix.notchscreenview.askAI

import android.content.Context
import android.content.Intent

/** Hands text the user selected elsewhere to an AI app of the user's choice. */
object AiAssistant {
    @JvmStatic
    fun answer(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (_: Exception) {
        }
    }
}
