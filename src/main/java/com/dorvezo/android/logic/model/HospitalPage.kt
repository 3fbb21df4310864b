/*
 * Data classes for a response: err_code and msg wrap a DataItem that holds a list of Item entries,
 * has_next and next_url strings, and a Condition of level and item options. Every field is
 * non-null except next_url.
 */
package com.dorvezo.android.logic.model

data class HospitalPage(
    val err_code: String, val msg: String,
    var data:DataItem
): Model() {
    data class DataItem(
        val has_next: String,
        val list: List<Item>,
        val next_url: String?,
        val select_static_data: Condition
        )

    /**
     * Numeric-looking fields such as min_price and distance are held as Strings; only alert_type
     * is an Int.
     */
    data class Item(
        var id: String,
        var companyname: String,
        var logo: String,
        var grandparent_type: String,
        var type: String,
        val category: String,
        var min_price: String,
        var min_price_item_name: String,
        var rank: Rank,
        var address: String,
        var distance: String,
        var alert_type:Int,
        var alert_msg:String

    )
    data class Rank(var all: String, var count: Count
    )
    data class Count(var dianping_count: String
    )

    data class Condition(
        val level: List<LevelItem>,
        val item: List<ProjectItem>
    )
    data class LevelItem(
        val name: String,
        val value: String
    )
    /**
     * Options nest one level deep: each ProjectItem carries its own list of ProjectItemChild
     * name/value pairs.
     */
    data class ProjectItem(
        val name: String,
        val value:String,
        val child: List<ProjectItemChild>
    )
    data class ProjectItemChild(
        val name: String,
        val value: String
    )

}
