/*
 * Holds an error code, message, login flag and a list of entries, each with id, company name and
 * logo.
 */
package com.dorvezo.android.logic.model

data class AreaHospital(val err_code: String,val msg: String,val is_login:Boolean,val data: List<DataItem>):Model(){
    data class DataItem(val id:String,val companyname:String,val logo:String)
}
