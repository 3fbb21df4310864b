/*
 * Gson-mapped area reply holding a list of regions, the located province and city, recommended
 * areas, and login and status fields.
 */
package com.dorvezo.android.logic.model

data class Area(
    val err_code: String,
    val msg: String,
    val is_login: Boolean,
    val data: List<DataItem>,
    val location_area: LocationArea,
    val recommend_area: List<RecommendArea>
) : Model() {
    data class DataItem(
        val name: String,
        val linkageid: String,
        val type: String,
        val level: Int,
        val child: String,
        val has_hospital: String
    )

    /**
     * Each recommended area carries its parent's id and name alongside its own.
     */
    data class RecommendArea(
        val parentid: String,
        val linkageid: String,
        val parent_name: String,
        val name: String
    )

    data class LocationArea(val province: AreaItem, val city: AreaItem)

    data class AreaItem(val linkageid: String, val name: String)
}
