/*
 * Caches one shopping-mall row's title, price, image and city views, found by id when the holder
 * is built; construction fails if the inflated layout lacks any of these ids.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class ShoppingMallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.title)
    var price: TextView = view.findViewById(R.id.price)
    var thumb: ImageView = view.findViewById(R.id.thumb)
    var city: TextView = view.findViewById(R.id.city)

}
