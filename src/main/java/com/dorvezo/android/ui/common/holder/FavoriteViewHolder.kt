/*
 * Holds the views of one favorite row, inflated from item_favorite for view type 33. Each field is
 * found by id once, when the holder is created, and is then reused on every bind.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.collect_title)
    val addtime: TextView = view.findViewById(R.id.collect_addtime)
    val description: TextView = view.findViewById(R.id.collect_description)
    val thumb: ImageView = view.findViewById(R.id.collect_thumb)
    val cancel_collect: ImageView = view.findViewById(R.id.cancel_collect)
}
