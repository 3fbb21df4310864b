/*
 * Response holding an error code, a message and hot search keywords.
 */
package com.dorvezo.android.logic.model

data class HotSearch(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model() {
    data class DataItem(
        val hot_keywords: List<String>
    )
}
