/*
 * Binds a list of Article.Item to one of two holders, a three-image holder or a single-image
 * holder, both supplied by RecyclerViewHelp. Each item's title is shown as "#title#description"
 * with the tag part highlighted. Tapping the title or an image opens ArticleDetailActivity for the
 * item's id. The remove button drops the item from the shared list, refreshes the view and tells
 * the fragment about it. When four or fewer items remain, it also asks the fragment to load more.
 */
package com.dorvezo.android.ui.science.article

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
 * dataList is the caller's mutable list and is changed in place by the remove buttons, so the
 * fragment sees those removals.
 */
class ArticleAdapter(
    val fragment: ArticleFragment,
    val dataList: MutableList<Article.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "ArticleAdapter"
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * The view type comes from the item's content, and onCreateViewHolder hands that same type
     * back to RecyclerViewHelp, so the two helper methods must agree.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return RecyclerViewHelp.getItemViewType(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is HomeArticlePic3ViewHolder) {
            // For example, title "Tips" and description "Care" give "#Tips#Care". The span runs
            // from 0 to 4+2=6, so it colours "#Tips#" orange. Text inserted at the start takes the
            // colour, but text inserted at the end does not.
            val spannableString = SpannableString("#" + item.title + "#" + item.description)
            spannableString.setSpan(
                ForegroundColorSpan(Color.rgb(253, 156, 12)),
                0,
                item.title.length + 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            holder.tvTitle.text = spannableString
            // Each of the three image slots is loaded only when it is non-null and non-blank,
            // otherwise that ImageView is left as it was.
            item.img_info.imgs[0]?.also {
                if (!it.isBlank()) holder.img1.load(item.img_info.imgs[0], 5f)
            }
            item.img_info.imgs[1]?.also {
                if (!it.isBlank()) holder.img2.load(item.img_info.imgs[1], 5f)
            }
            item.img_info.imgs[2]?.also {
                if (!it.isBlank()) holder.img3.load(item.img_info.imgs[2], 5f)
            }

            holder.avatar.load(item.avatar, 10f)
            holder.nickname.text = item.nickname
            holder.date.text = item.date
            holder.viewNumber.text = "${item.view_num}人阅读"

            // One listener is shared by the title and the three images.
            setOnClickListener(
                holder.tvTitle, holder.img1, holder.img2, holder.img3
            ) { ArticleDetailActivity.start(it.context, item.id) }

            // Setting the listener during each bind replaces the old one, so a recycled holder
            // acts on the item it currently shows.
            holder.remove.setOnClickListener {
                dataList.remove(item)
                "收到反馈，将减少类似推荐".showToast()
                notifyItemRemoved(position)
                notifyDataSetChanged()
                // For example, with 5 items, one removal leaves 4, which triggers
                // fragment.loadMore().
                if (dataList.size <= 4) fragment.loadMore()
                fragment.setNoInterest(item.id)
            }

        } else if (holder is HomeArticlePic1ViewHolder) {
            val spannableString = SpannableString("#" + item.title + "#" + item.description)
            spannableString.setSpan(
                ForegroundColorSpan(Color.rgb(253, 156, 12)),
                0,
                item.title.length + 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            holder.tvTitle.text = spannableString
            // This single-image holder loads imgs[0] without a null or blank check.
            holder.img1.load(item.img_info.imgs[0], 5f)

            holder.avatar.load(item.avatar, 10f)
            holder.nickname.text = item.nickname
            holder.date.text = item.date
            holder.viewNumber.text = "${item.view_num}人阅读"

            setOnClickListener(
                holder.tvTitle, holder.img1
            ) { ArticleDetailActivity.start(it.context, item.id) }

            // Follows the same removal flow as the three-image branch.
            holder.remove.setOnClickListener {
                dataList.remove(item)
                "收到反馈，将减少类似推荐".showToast()
                notifyItemRemoved(position)
                notifyDataSetChanged()
                if (dataList.size <= 4) fragment.loadMore()
                fragment.setNoInterest(item.id)
            }
        }
    }
}
