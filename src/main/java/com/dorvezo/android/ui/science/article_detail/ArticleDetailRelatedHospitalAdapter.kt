/*
 * Binds related hospitals into a RecyclerView on the article detail screen. RecyclerViewHelp
 * supplies the view types and holders, and only RelatedHospitalViewHolder rows are filled. Each
 * row shows a logo, a name, optional category and type labels, an address, a score and a review
 * count. It also shows up to five diamond icons, chosen from the first character of the rank
 * string. Tapping anywhere on the row opens HospitalDetailActivity for that hospital's id.
 */
package com.dorvezo.android.ui.science.article_detail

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

class ArticleDetailRelatedHospitalAdapter(
    private val activity: ArticleDetailActivity,
    val dataList: MutableList<ArticleDetail.HospitalRelated>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "NewDetailRelatedHospitalAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The type comes from the item through RecyclerViewHelp, the same helper that builds the
     * holder for that type.
     */
    override fun getItemViewType(position: Int): Int {
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val related = dataList[position]
        when (holder) {
            is RelatedHospitalViewHolder -> {
                // The divider is set explicitly in both cases because a recycled holder keeps
                // whatever visibility it had before. Only the final row hides it.
                if (position == dataList.lastIndex) {
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                }
                holder.thumb.load(related.logo, 7f)
                holder.tvTitle.text = related.companyname

                // Nullable labels fall back to empty text, so a reused holder never keeps the
                // previous hospital's category or type. The address is assigned as it stands.
                holder.category.text = related.category ?: ""
                holder.grandparent_type.text = related.grandparent_type ?: ""
                holder.type.text = related.type ?: ""
                holder.address.text = related.address
                // rank is used as a string here and again below for its first character. Both
                // numbers get a text suffix rather than being formatted.
                holder.hospital_rank.text = "${related.rank}分"
                holder.hospital_dianping_count.text = "${related.dianping_count}条点评"

                // All five icons are reset to the diamond drawable and hidden before every bind,
                // so a recycled holder starts with none showing. INVISIBLE rather than GONE keeps
                // their space, and the row layout does not shift between hospitals.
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
                // Show as many diamonds as the leading digit of the rank
                when (related.rank.substring(0, 1)) {
                    "5" -> {
                        // Each branch reveals icons from the first one up to the digit. For
                        // example, rank "4.8" yields "4", and xing_one to xing_four become
                        // visible. A first character outside 1 to 5 matches no branch and leaves
                        // all five hidden.
                        holder.xing_five.visibility = View.VISIBLE
                        holder.xing_four.visibility = View.VISIBLE
                        holder.xing_three.visibility = View.VISIBLE
                        holder.xing_two.visibility = View.VISIBLE
                        holder.xing_one.visibility = View.VISIBLE
                    }
                    "4" -> {
                        holder.xing_four.visibility = View.VISIBLE
                        holder.xing_three.visibility = View.VISIBLE
                        holder.xing_two.visibility = View.VISIBLE
                        holder.xing_one.visibility = View.VISIBLE
                    }
                    "3" -> {
                        holder.xing_three.visibility = View.VISIBLE
                        holder.xing_two.visibility = View.VISIBLE
                        holder.xing_one.visibility = View.VISIBLE
                    }
                    "2" -> {
                        holder.xing_two.visibility = View.VISIBLE
                        holder.xing_one.visibility = View.VISIBLE
                    }
                    "1" -> {
                        holder.xing_one.visibility = View.VISIBLE
                    }
                }

                // The click is attached to the whole item view, not only the title. Each bind
                // replaces the listener, so the captured id always belongs to the hospital
                // currently shown.
                setOnClickListener(holder.item) {
                    HospitalDetailActivity.start(it.context, related.id)
                }
            }
        }
    }
}
