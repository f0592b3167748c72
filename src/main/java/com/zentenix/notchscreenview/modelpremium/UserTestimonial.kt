package com.zentenix.notchscreenview.modelpremium

/** One user's testimonial from the remote config: name, video and thumbnail links, country. */
data class UserTestimonial(
    val name: String,
    val userVideo: String,
    val country: String,
    val countryCode: String,
    val thumbnail: String
)
