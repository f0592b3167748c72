package com.zentenix.notchscreenview.Models

/** A language the app can be shown in: its locale code and its name in that language. */
data class LanguageModel(val langCode: String, val lanName: String)
