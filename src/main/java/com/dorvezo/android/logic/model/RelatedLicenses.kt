package com.dorvezo.android.logic.model

/**
 * url is the address of the licence's image.
 */
data class RelatedLicenses(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model() {
    data class DataItem(val list: List<Item>)

    data class Item(val title: String, val url: String)
}
