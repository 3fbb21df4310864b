/*
 * Caches the views of one treatment-record row: five text fields for time, reason, hospital,
 * method and price, plus edit and delete icons. All are found by id once in the constructor and
 * declared val, so the references cannot be replaced later.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TreatRecordViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    /**
     * R is written with its full package name because this file does not import it.
     */
    val treat_record_time: TextView = view.findViewById(com.dorvezo.android.R.id.treat_record_time)
    val treat_record_reason: TextView = view.findViewById(com.dorvezo.android.R.id.treat_record_reason)
    val treat_record_see_hospital_name: TextView = view.findViewById(com.dorvezo.android.R.id.treat_record_see_hospital)
    val treat_record_see_method: TextView = view.findViewById(com.dorvezo.android.R.id.treat_record_see_method)
    val treat_record_price: TextView = view.findViewById(com.dorvezo.android.R.id.treat_record_price)
    val treat_record_edit: ImageView = view.findViewById(com.dorvezo.android.R.id.treat_record_edit)
    val treat_record_delete: ImageView = view.findViewById(com.dorvezo.android.R.id.treat_record_delete)
}
