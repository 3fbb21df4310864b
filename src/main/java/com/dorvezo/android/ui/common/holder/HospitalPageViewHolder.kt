/*
 * Holds the views of one hospital row, view type 29, inflated from item_hospital_page for each
 * HospitalPage item whose alert_type is not 1. Every field stores a findViewById result in a
 * non-null Kotlin type, so a layout that lacks one of these ids throws when the holder is built,
 * not later during binding.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class HospitalPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var item: View = view.findViewById(R.id.hospital_item)
    var title: TextView = view.findViewById(R.id.title)
    var logo: ImageView = view.findViewById(R.id.logo)
    var rank: TextView = view.findViewById(R.id.rank)
    var grandparent_type: TextView = view.findViewById(R.id.grandparent_type)
    var type: TextView = view.findViewById(R.id.type)
    var category: TextView = view.findViewById(R.id.category)
    var dianping: TextView = view.findViewById(R.id.dian_ping)
    var address: TextView = view.findViewById(R.id.address)
    /**
     * The five xing_ images are separate fields, one to five, so code that sets them by count must
     * name each one in turn.
     */
    var xing_one: ImageView = view.findViewById(R.id.xing_one)
    var xing_two: ImageView = view.findViewById(R.id.xing_two)
    var xing_three: ImageView = view.findViewById(R.id.xing_three)
    var xing_four: ImageView = view.findViewById(R.id.xing_four)
    var xing_five: ImageView = view.findViewById(R.id.xing_five)
    var hospital_distance: TextView = view.findViewById(R.id.hospital_distance)

}
