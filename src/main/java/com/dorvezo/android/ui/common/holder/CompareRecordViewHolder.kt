/*
 * Caches the views of one compare-record row, which RecyclerViewHelp builds for view type 34 from
 * item_compare_record. Each field is looked up by id once, in the constructor, so binding code can
 * set it without searching again.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class CompareRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Fields ending in 1 are bound to the left-side ids and fields ending in 2 to the right-side
     * ids.
     */
    var hospital_name1: TextView = view.findViewById(R.id.record_left_title)
    var hospital_name2: TextView = view.findViewById(R.id.record_right_title)
    var hospital_logo1: ImageView = view.findViewById(R.id.hospital_left_logo)
    var hospital_logo2: ImageView = view.findViewById(R.id.hospital_right_logo)
    var date: TextView = view.findViewById(R.id.date)
    var compare_record_vs: ImageView = view.findViewById(R.id.compare_record_vs)
    var compare_record_delete: ImageView = view.findViewById(R.id.compare_record_delete)
}
