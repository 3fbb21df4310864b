/*
 * Footer row with a tip text, view type 38, shown in place of a HospitalPage item whose alert_type
 * is 1.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class NoMoreDataViewHolder(view: View) : RecyclerView.ViewHolder(view){
    val tip:TextView = view.findViewById(R.id.tv_no_more_data)
}
