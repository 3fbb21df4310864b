/*
 * Binds the related-hospital entries of an article detail screen into a RecyclerView, with holder
 * creation and view type delegated to RecyclerViewHelp. Each RelatedHospitalViewHolder shows the
 * logo, name, category labels, address, rank text and review count, and turns the first character
 * of the rank into zero to five visible rating icons. The list is only read, and tapping the logo
 * or the name opens HospitalDetailActivity for that entry's id.
 */
package com.dorvezo.android.ui.home.article_detail

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.R
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.common.holder.RelatedHospitalViewHolder
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity

class ArticleDetailRelatedHospitalAdapter(private val activity: ArticleDetailActivity, val dataList : List<ArticleDetail.HospitalRelated>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    companion object {
        const val TAG = "NewDetailRelatedHospitalAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        when (holder) {
            is RelatedHospitalViewHolder -> {
                // Set in both branches because a recycled holder may still carry the visibility
                // from its previous position.
                if (position == dataList.lastIndex) {   //如果是最后一个条目, 则不显示底部的横线
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                }

                holder.thumb.load(item.logo,7f)

                holder.tvTitle.text = item.companyname
                // A null category, type or grandparent_type shows as empty.
                holder.category.text = item.category ?: ""
                holder.grandparent_type.text = item.grandparent_type ?: ""
                holder.type.text = item.type ?: ""
                holder.address.text = item.address
                // The rank is shown as text with a suffix here and is also read below to pick how
                // many icons to show.
                holder.hospital_rank.text = "${item.rank}分"
                holder.hospital_dianping_count.text = "${item.dianping_count}条点评"


                // All five icons get the same drawable; how many appear depends only on the
                // visibility set below.
                holder.xing_one.setImageResource(R.drawable.diamond)
                holder.xing_two.setImageResource(R.drawable.diamond)
                holder.xing_three.setImageResource(R.drawable.diamond)
                holder.xing_four.setImageResource(R.drawable.diamond)
                holder.xing_five.setImageResource(R.drawable.diamond)

                // Hiding every icon first resets a recycled holder, so a lower rank never leaves
                // extra icons from an earlier binding.
                holder.xing_one.visibility = View.INVISIBLE
                holder.xing_two.visibility = View.INVISIBLE
                holder.xing_three.visibility = View.INVISIBLE
                holder.xing_four.visibility = View.INVISIBLE
                holder.xing_five.visibility = View.INVISIBLE

                // Only the leading character counts: a rank of "4.5" gives "4" and four icons,
                // with no rounding.
                val start_num = item.rank.substring(0, 1)

                // Each branch shows the first N icons; a leading character other than 1 to 5, such
                // as "0", leaves all five hidden.
                if(start_num == "1") {
                    holder.xing_one.visibility = View.VISIBLE
                } else if (start_num == "2") {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                } else if (start_num == "3") {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                } else if (start_num == "4") {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                    holder.xing_four.visibility = View.VISIBLE
                } else if (start_num == "5") {
                    holder.xing_one.visibility = View.VISIBLE
                    holder.xing_two.visibility = View.VISIBLE
                    holder.xing_three.visibility = View.VISIBLE
                    holder.xing_four.visibility = View.VISIBLE
                    holder.xing_five.visibility = View.VISIBLE
                }
                // Logo and name share one handler, so either tap opens the same hospital detail
                // screen.
                setOnClickListener(holder.thumb, holder.tvTitle) {
                    HospitalDetailActivity.start(context, item.id)
                }
            }
            else -> {}
        }
    }








}
