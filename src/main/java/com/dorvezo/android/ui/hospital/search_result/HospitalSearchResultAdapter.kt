/*
 * Binds the search-result list that the activity owns to RecyclerView rows, with the holder type
 * for each position chosen by RecyclerViewHelp from the item. Hospital rows get text fields, a
 * logo and up to five rating icons worked out from the score text, and a tap opens the detail
 * screen for that item's id. No-more-data rows show the item's alert message. The adapter never
 * changes the list; the activity edits it and sends the notify calls.
 */
package com.dorvezo.android.ui.hospital.search_result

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

class HospitalSearchResultAdapter(
    val activity: HospitalSearchResultActivity,
    val dataList: List<HospitalPage.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "ArticleAdapter"
    }

    override fun getItemCount() = dataList.size

    /**
     * onCreateViewHolder passes this same type to RecyclerViewHelp, so the holder class that comes
     * back matches the item at that position.
     */
    override fun getItemViewType(position: Int) = RecyclerViewHelp.getItemViewType(dataList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecyclerViewHelp.getViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        when (holder) {
            is HospitalPageViewHolder -> {
                holder.title.text = item.companyname
                holder.rank.text = item.rank.all
                holder.dianping.text  = item.rank.count.dianping_count
                holder.logo.load(item.logo, 10f)
                holder.category.text = item.category
                holder.grandparent_type.text = item.grandparent_type
                holder.type.text = item.type
                holder.address.text = item.address
                holder.hospital_distance.text = item.distance
                // Holders are reused, so every icon is reset and hidden first; otherwise a row
                // that once showed five icons would keep them after being rebound to a lower
                // score.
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
                // Uses the first character of the score with "分" removed. For example "4.5分"
                // becomes "4.5" and then "4", so four icons are shown. A first character outside 1
                // to 5 leaves all five hidden.
                when (item.rank.all.replace("分","").substring(0,1)) {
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
                // Registered again on each bind, so the tap always uses the item now bound to this
                // holder.
                setOnClickListener(holder.item) {
                    HospitalDetailActivity.start(context, item.id)
                }
            }
            is NoMoreDataViewHolder -> {
                holder.tip.text = item.alert_msg
            }
        }
    }
}
