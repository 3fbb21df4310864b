package com.dorvezo.android.logic.model

/**
 * The user's treatment records, one page at a time; next_url is null or empty on the last page.
 */
data class TreatRecord(
    val err_code: String,
    val msg: String,
    val is_login: Boolean,
    val data: DataItem
) : Model() {
    data class DataItem(
        val has_next: String,
        val list: List<Item>,
        val next_url: String?
    )

    data class Item(
        val id: String,
        val reason: String,
        val seeing_time: String,
        val hospital_name: String,
        val hospital_id: String,
        val method: String,
        val expenses: String
    )
}
