/*
 * Picker row for a non-index Area whose has_hospital equals "1", view type 31; it also exposes the
 * image_selected view.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class PickerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.picker_name)
    val selected_image: ImageView = view.findViewById(R.id.image_selected)
}
