package com.dorvezo.android.logic.model

/**
 * content is the user agreement as HTML.
 */
data class UserAgreement(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model() {
    data class DataItem(val content: String)
}
