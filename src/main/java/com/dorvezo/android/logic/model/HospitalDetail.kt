/*
 * Holds one response as nested records: a wrapper carrying an error code and message around a
 * single DataItem, which in turn nests image entries, service entries and a rank. Nearly every
 * field is a string; only lat and lng are numbers.
 */
package com.dorvezo.android.logic.model

data class HospitalDetail(
    val err_code: String,
    val msg: String,
    var data: DataItem,
) : Model() {
    /**
     * The generated equals and hashCode compare logo, device and imgs by array reference, not by
     * contents.
     */
    data class DataItem(
        val id: String,
        val userid: String,
        val companyname: String,
        val address: String,
        val status: String,
        val regtime: String,
        val introduce: String,
        val grandparent_type: String,
        val type: String,
        val category: String,
        val areas: String,
        val chair: String,
        val dianping_num: String,
        val time: String,
        val modelid: String,
        val has_favorited: String,
        val logo: Array<String>,
        val device: Array<String>,
        var imgs: Array<DataImgs>,
        var service_info: List<ServiceInfo>,
        var rank: Rank,
        val lat: Double,
        val lng: Double
    )

    /**
     * Each entry pairs a name with an image string, and both can be reassigned.
     */
    data class ServiceInfo(
        var name: String,
        var img: String
    )

    data class Rank(
        var count_rank: String,
        var tag: String
    )

    data class DataImgs(
        val id: String,
        val title: String,
        val thumb: String,
        val inputtime: String
    )
}
