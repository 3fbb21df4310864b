/*
 * Shows a list of hospital entries in a RecyclerView and sends a tap on an entry to its detail
 * screen. RecyclerViewHelp picks each row's view type from the item and builds the matching holder
 * for that type. onBindViewHolder then fills a HospitalPageViewHolder from the item's fields and
 * shows rating icons based on its score. A NoMoreDataViewHolder only shows the item's alert
 * message.
 */
package com.dorvezo.android.ui.hospital

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.ui.common.holder.HospitalPageViewHolder
import com.dorvezo.android.ui.common.holder.NoMoreDataViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity

/**
 * 医院适配器
 */
class HospitalPageAdapter(val fragment: HospitalPageFragment, val dataList: List<HospitalPage.Item>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The no-more-data row is also an entry in dataList, since its bind branch reads from
     * dataList, so the count is simply the list size.
     */
    override fun getItemCount() = dataList.size

    /**
     * The type comes from the item itself, and onCreateViewHolder passes that same type back to
     * RecyclerViewHelp to build the matching holder.
     */
    override fun getItemViewType(position: Int): Int = RecyclerViewHelp.getItemViewType(dataList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = RecyclerViewHelp.getViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item = dataList[position]
        // Holders are recycled, so every field is set on each bind and no value from a previous
        // row is left behind.
        if (holder is HospitalPageViewHolder) {
            holder.title.text = item.companyname
            holder.rank.text = item.rank.all
            holder.dianping.text = item.rank.count.dianping_count
            holder.logo.load(item.logo, 10f)
            holder.category.text = item.category
            holder.grandparent_type.text = item.grandparent_type
            holder.type.text = item.type
            holder.address.text = item.address
            holder.hospital_distance.text = item.distance

            // Reset all five icons to the diamond drawable and hide them before the score decides
            // how many to show, because a recycled holder may still show another row's icons.
            holder.xing_one.setImageResource(R.drawable.diamond)
            holder.xing_two.setImageResource(R.drawable.diamond)
            holder.xing_three.setImageResource(R.drawable.diamond)
            holder.xing_four.setImageResource(R.drawable.diamond)
            holder.xing_five.setImageResource(R.drawable.diamond)
            holder.xing_one.visibility = View.INVISIBLE
            holder.xing_two.visibility = View.INVISIBLE
            holder.xing_three.visibility = View.INVISIBLE
            holder.xing_four.visibility = View.INVISIBLE
            holder.xing_five.visibility = View.INVISIBLE
            // The first character of the score picks how many icons show. For example, "4.5分"
            // becomes "4.5", then "4", so four icons show. A value outside 1-5 leaves all five
            // hidden, as does an empty rank.all.
            when (item.rank.all.replace("分", "").take(1)) {
                "1" -> {
                    holder.xing_one.visibility = View.VISIBLE
                }
                "2" -> {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                }
                "3" -> {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                }
                "4" -> {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                    holder.xing_four.visibility = View.VISIBLE
                }
                "5" -> {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                    holder.xing_four.visibility = View.VISIBLE
                    holder.xing_five.visibility = View.VISIBLE
                }
            }

            // The listener is set again on each bind, so a recycled row opens the item now bound
            // to it and not an earlier one.
            setOnClickListener(holder.item) {
                HospitalDetailActivity.start(context, item.id)
            }
        } else if (holder is NoMoreDataViewHolder) {
            // The end-of-list row shows only the message its item carries; no click handling is
            // attached here.
            holder.tip.text = item.alert_msg
        }
    }

    companion object {
        const val TAG = "TestAdapter"
    }

}
