/*
 * Picker index header row, view type 30, chosen for Area items whose type is "index".
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class PickerIndexViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.picker_name)
}
