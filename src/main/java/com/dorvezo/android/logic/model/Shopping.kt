/*
 * Wraps err_code and msg around a page of Item entries, and data can be reassigned.
 */
package com.dorvezo.android.logic.model

data class Shopping(
    val err_code: String,
    val msg: String,
    var data: DataItem
) : Model() {

    /**
     * has_next is a String, not a Boolean, and next_url may be null.
     */
    data class DataItem(
        val has_next: String,
        val list: List<Item>,
        val next_url: String?
    )

    data class Item(
        var title: String,
        val thumb: String,
        val price: String,
        val id: Int,
        val city: String
    )
}
