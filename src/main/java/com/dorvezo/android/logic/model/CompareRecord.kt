/*
 * Describes a response with an error code, message, login flag and an optional page of records,
 * each pairing two hospitals by id, name and logo.
 */
package com.dorvezo.android.logic.model

data class CompareRecord(val err_code: String, val msg: String,  val data: DataItem?,val is_login:Boolean): Model() {
    /**
     * Paging data: has_next is kept as a String, and next_url may be null.
     */
    data class DataItem(val has_next: String, val list: List<Item>, val next_url: String?)
    data class Item(
        val id: String,
        val userid: String,
        val add_time: String,
        val hospital_id1: String,
        val hospital_id2: String,
        val hospital_name1: String,
        val hospital_name2: String,
        val hospital_logo1: String,
        val hospital_logo2: String,
        val date: String
    )
}
