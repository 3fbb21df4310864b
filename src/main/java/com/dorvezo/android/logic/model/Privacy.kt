package com.dorvezo.android.logic.model

/**
 * content is the privacy policy as HTML.
 */
data class Privacy(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model() {
    data class DataItem(val content: String)
}
