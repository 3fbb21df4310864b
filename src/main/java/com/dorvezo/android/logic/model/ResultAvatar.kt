package com.dorvezo.android.logic.model

/**
 * The answer to an avatar upload; avatar_url is where the uploaded picture can be loaded from.
 */
data class ResultAvatar(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model() {
    data class DataItem(val avatar_url: String)
}
