/*
 * Picker row for a non-index Area whose has_hospital is not "1", view type 37; it binds only the
 * name view.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class PickerItemGrayViewHolder(view: View):RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.picker_name)
}
