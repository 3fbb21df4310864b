/*
 * Pairs err_code and msg with a DataItem whose info may be null.
 */
package com.dorvezo.android.logic.model

data class ResultFavorite(
    val err_code: String,
    val msg: String,
    val data: DataItem
) : Model()
{
    data class DataItem(
        val info: String?
    )
}
