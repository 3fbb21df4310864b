/*
 * Binds a mutable list of related articles into a RecyclerView on ArticleDetailActivity.
 * RecyclerViewHelp picks the view type from each item and creates the matching holder. Only
 * RelatedArticlePic1ViewHolder rows are filled. Tapping a title opens another article detail
 * screen. The remove button deletes the item from dataList and, once the list is empty, asks the
 * activity to hide the related-article section.
 */
package com.dorvezo.android.ui.science.article_detail

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.common.holder.RelatedArticlePic1ViewHolder

class ArticleDetailRelatedArticleAdapter(
    private val activity: ArticleDetailActivity,
    val dataList: MutableList<ArticleDetail.ArticleRelated>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "NewDetailRelatedArticleAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The type is derived from the item itself, so onCreateViewHolder gets a holder that matches
     * the data bound at this position.
     */
    override fun getItemViewType(position: Int): Int {
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val related = dataList[position]
        when (holder) {
            is RelatedArticlePic1ViewHolder -> {
                // Visibility is set on both branches because holders are recycled. Without the
                // else branch, a holder reused from the last row would keep its divider hidden.
                if (position == dataList.lastIndex) {
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                }

                // Highlight the "#title#" prefix
                val spannableString = SpannableString("#" + related.title + "#" + related.description)
                // The span end is the title length plus the two '#' marks. For example, title
                // "abc" gives "#abc#desc", and indices 0 to 5 are coloured, which is exactly
                // "#abc#".
                spannableString.setSpan(
                    ForegroundColorSpan(Color.rgb(253, 156, 12)), 0,
                    related.title.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                holder.tvTitle.text = spannableString

                holder.img1.load(related.thumb, 5f)
                holder.avatar.load(related.avatar, 10f)
                holder.nickname.text = related.nickname
                holder.date.text = related.date
                holder.viewNumber.text = "${related.view_num}人阅读"
                setOnClickListener(holder.tvTitle) {
                    ArticleDetailActivity.start(it.context, related.id)
                }
                holder.remove.setOnClickListener {
                    // The element is removed from the same list object passed into the
                    // constructor, so any other holder of that reference sees it shrink.
                    dataList.remove(related)
                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    // The section is hidden only when the last remaining item has been removed.
                    if (dataList.isEmpty()) {
                        activity.hideRelatedActicle()
                    }
                }
            }
        }
    }
}
