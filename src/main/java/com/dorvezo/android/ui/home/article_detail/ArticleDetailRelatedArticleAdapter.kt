/*
 * Feeds a RecyclerView with the related-article entries of an article detail screen, leaving
 * holder creation and view-type choice to RecyclerViewHelp keyed on each item. Only
 * RelatedArticlePic1ViewHolder gets bound; any other holder is left as created. The list is shared
 * with the caller and shrinks when the user dismisses an entry, and once it is empty the owning
 * ArticleDetailActivity is told to hide the related-article section.
 */
package com.dorvezo.android.ui.home.article_detail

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

class ArticleDetailRelatedArticleAdapter(private val activity: ArticleDetailActivity, val dataList:MutableList<ArticleDetail.ArticleRelated>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "NewDetailRelatedArticleAdapter"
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
            is RelatedArticlePic1ViewHolder -> {
                // Both branches set visibility because holders are recycled, so a holder that was
                // last in an earlier binding would otherwise keep its divider hidden at a middle
                // position.
                if (position == dataList.lastIndex) {   //如果是最后一个条目, 则不显示底部的横线
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                }
                // The span end title.length + 2 covers the title plus both '#' marks: for title
                // "abc" and description "desc" the text is "#abc#desc", indices 0 to 5 get the
                // fixed colour, and the description keeps the default colour.
                val styledText = SpannableString("#" + item.title + "#" + item.description)
                styledText.setSpan(ForegroundColorSpan(Color.rgb(253,156,12)),0,item.title.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tvTitle.text = styledText
                holder.img1.load(item.thumb, 5f)
                holder.avatar.load(item.avatar, 10f)
                holder.nickname.text = item.nickname
                holder.date.text = item.date
                holder.viewNumber.text = "${item.view_num}人阅读"

                // Tapping the title opens another article detail screen for this entry's id.
                setOnClickListener(holder.tvTitle) {
                    ArticleDetailActivity.start(context, item.id)
                }

                // Dismissing removes the item from the shared dataList itself, so getItemCount and
                // later bindings see the shorter list.
                holder.remove.setOnClickListener {
                    dataList.remove(item)
                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    if (dataList.isEmpty()) {
                        activity.hideRelatedActicle()
                    }
                }
            }
            else -> {}
        }
    }








}
