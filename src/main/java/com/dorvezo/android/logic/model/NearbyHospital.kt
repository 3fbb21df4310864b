/*
 * Response listing nearby hospitals; the list may be null, alongside login state.
 */
package com.dorvezo.android.logic.model

data class NearbyHospital(
    val err_code: String,
    val msg: String,
    val data: List<DataItem>?,
    val is_login: Boolean
) : Model(){

    /**
     * Latitude and longitude are kept as strings, so callers must parse them.
     */
    data class DataItem(
        val id: String,
        val companyname: String,
        val address: String,
        val logo: String,
        val lat: String,
        val lng: String
    )
}
