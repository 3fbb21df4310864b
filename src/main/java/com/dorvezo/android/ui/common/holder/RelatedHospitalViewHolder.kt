/*
 * Holds the child views of one related-hospital row for a RecyclerView adapter. Each view is found
 * by id once when the holder is built, so binding a recycled row only sets text and images on
 * these references.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

/**
 * @package com.dorvezo.android.ui.common.holder
 * @des 相关医院viewHolder
 */
class RelatedHospitalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Every lookup runs in the constructor, and each property has a non-null type, so building the
     * holder fails if the inflated layout lacks any of these ids.
     */
    val item: View = view.findViewById(R.id.hospital_item)
    val tvTitle: TextView = view.findViewById(R.id.hospital_name)
    val thumb: ImageView = view.findViewById(R.id.hospital_thumb)
    val divider: View = view.findViewById(R.id.related_divider)
    /**
     * The properties from here down are var and can be reassigned after construction, unlike the
     * four val properties above.
     */
    var grandparent_type: TextView = view.findViewById(R.id.hospital_grandparent_type)
    var type: TextView = view.findViewById(R.id.hospital_type)
    var category: TextView = view.findViewById(R.id.hospital_category)
    var address: TextView = view.findViewById(R.id.hospital_address)
    var hospital_rank: TextView = view.findViewById(R.id.hospital_rank)
    var hospital_dianping_count: TextView = view.findViewById(R.id.hospital_dianping_num)
    /**
     * xing_one to xing_five are five separate image views rather than a list, so binding code must
     * set each one by name.
     */
    var xing_one: ImageView = view.findViewById(R.id.xing_one)
    var xing_two: ImageView = view.findViewById(R.id.xing_two)
    var xing_three: ImageView = view.findViewById(R.id.xing_three)
    var xing_four: ImageView = view.findViewById(R.id.xing_four)
    var xing_five: ImageView = view.findViewById(R.id.xing_five)

}
