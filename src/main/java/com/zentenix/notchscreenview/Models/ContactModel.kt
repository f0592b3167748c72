package com.zentenix.notchscreenview.Models

/**
 * A favourite contact of the quick controls. [clearLevel] marks an empty slot that clears the
 * selection instead of standing for a contact.
 */
data class ContactModel(
    val id: String = "",
    val name: String = "",
    val phoneNumber: String = "",
    val photoUri: String? = null,
    val clearLevel: Boolean = false
)
