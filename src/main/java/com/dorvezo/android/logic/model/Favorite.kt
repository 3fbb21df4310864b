/*
 * Carries a status code, message, login flag and one page of favorite items with paging data.
 */
package com.dorvezo.android.logic.model

data class Favorite(
    val err_code:String,
    val msg: String,
    val is_login: Boolean,
    val data: DataItem
): Model() {

    data class DataItem(
        val has_next: String,
        val list: List<Item>,
        val next_url: String?
    )
    data class Item(
        val id: String,
        val userid: String,
        val addtime: String,
        val modelid: String,
        var title: String,
        val description: String,
        val url: String,
        val thumb: String,
        val article_id: String
    )
}
