/*
 * Binds article search results from the list it shares with the activity to one of two holder
 * types, which RecyclerViewHelp chooses for each item. Both types show "#title#description" with
 * the "#title#" part colored, load images, avatar, nickname, date and view count, and open
 * ArticleDetailActivity when the title or an image is tapped. The remove button takes the item out
 * of the shared list, refreshes the list and asks the activity to load another page when 4 or
 * fewer rows are left. It then reports the id through setNoInterest.
 */
package com.dorvezo.android.ui.science.search_result

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.ui.common.holder.HomeArticlePic1ViewHolder
import com.dorvezo.android.ui.common.holder.HomeArticlePic3ViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity

/**
 * dataList is the same list the activity's observer clears and fills, so every change to it must
 * be followed by a notify call on this adapter.
 */
class ArticleSearchResultAdapter(
    val activity: ArticleSearchResultActivity,
    val dataList: MutableList<Article.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "ArticleAdapter"
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder passes this type to the same helper, and onBindViewHolder binds only
        // the two holder classes it checks.
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is HomeArticlePic3ViewHolder) {
            val spannable = SpannableString("#" + item.title + "#" + item.description)
            val colorSpan = ForegroundColorSpan(Color.rgb(253, 156, 12))
            // Example: for title "AB" the text is "#AB#desc" and the span runs from 0 to 4,
            // covering "#AB#". With INCLUSIVE_EXCLUSIVE, text inserted at the start takes the
            // color but text inserted at the end does not.
            spannable.setSpan(colorSpan, 0, item.title.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            holder.tvTitle.text = spannable
            // This holder indexes imgs 0 to 2, so imgs needs at least three entries; each slot is
            // loaded only when it is not null or blank.
            if (!item.img_info.imgs[0].isNullOrBlank()) {
                holder.img1.load(item.img_info.imgs[0], 5F)
            }
            if (!item.img_info.imgs[1].isNullOrBlank()) {
                holder.img2.load(item.img_info.imgs[1], 5F)
            }
            if (!item.img_info.imgs[2].isNullOrBlank()) {
                holder.img3.load(item.img_info.imgs[2], 5F)
            }
            holder.avatar.load(item.avatar, 10F)
            holder.nickname.text = item.nickname
            holder.date.text = item.date
            // view_num is joined as a String with the "人阅读" suffix.
            holder.viewNumber.text = item.view_num + "人阅读"

            setOnClickListener(holder.tvTitle, holder.img1, holder.img2, holder.img3) {
                ArticleDetailActivity.start(activity, item.id)
            }
            holder.remove.setOnClickListener {
                // remove takes out the first element equal to item and does not go by position.
                dataList.remove(item)
                "收到反馈，将减少类似推荐".showToast()
                notifyItemRemoved(position)
                notifyDataSetChanged()
                // Example: with 5 rows, a dismissal leaves 4, so activity.loadMore starts a
                // pull-up load and the next page is appended.
                if (dataList.size <= 4) {
                    activity.loadMore()
                }
                activity.setNoInterest(item.id)
            }
        } else if (holder is HomeArticlePic1ViewHolder) {
            val spannable = SpannableString("#" + item.title + "#" + item.description)
            val colorSpan = ForegroundColorSpan(Color.rgb(253, 156, 12))
            spannable.setSpan(colorSpan, 0, item.title.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            holder.tvTitle.text = spannable
            // Unlike the three-image holder, this one loads imgs[0] without checking it for blank.
            holder.img1.load(item.img_info.imgs[0], 5F)
            holder.avatar.load(item.avatar, 10F)
            holder.nickname.text = item.nickname
            holder.date.text = item.date
            holder.viewNumber.text = item.view_num + "人阅读"

            setOnClickListener(holder.tvTitle, holder.img1) {
                ArticleDetailActivity.start(activity, item.id)
            }

            holder.remove.setOnClickListener {
                dataList.remove(item)
                "收到反馈，将减少类似推荐".showToast()
                notifyItemRemoved(position)
                notifyDataSetChanged()
                if (dataList.size <= 4) {
                    activity.loadMore()
                }
                activity.setNoInterest(item.id)
            }
        }
    }

}
