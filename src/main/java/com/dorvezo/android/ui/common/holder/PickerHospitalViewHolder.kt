/*
 * Picker row for an AreaHospital item, view type 32, inflating item_picker_item, the same layout
 * as types 31 and 37.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class PickerHospitalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.picker_name)
    val selected_image: ImageView = view.findViewById(R.id.image_selected)
}
