/*
 * Describes one shopping item response: an error code and a message wrapping a single DataItem,
 * whose fields are all strings except the exhibit array.
 */
package com.dorvezo.android.logic.model

data class ShoppingDetail (

	val err_code : String,
	val msg : String,
    var data : DataItem
) : Model() {
    /**
     * Because exhibit is an Array, the generated equals and hashCode compare it by reference, so
     * two items with equal array contents still compare unequal.
     */
    data class DataItem(
        val id : String,
        val title : String,
        val thumb : String,
        val price : String,
        val marketprice : String,
        val updatetime : String,
        val subject : String,
        val content : String,
        val hospital_logo : String,
        val hospital_id : String,
        val companyname : String,
        val type : String,
        val category : String,
        val city : String,
        val other_name : String,
        val grandparent_type : String,
        val subscription : String,
        val balance : String,
        var exhibit: Array<String>
)
}
