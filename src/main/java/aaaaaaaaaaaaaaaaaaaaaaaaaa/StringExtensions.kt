package aaaaaaaaaaaaaaaaaaaaaaaaaa

/** The text without surrounding blanks; null becomes empty. */
fun String?.clean(): String = this?.trim() ?: ""
