/*
 * Binds a mutable list of article items to a RecyclerView, letting RecyclerViewHelp pick the
 * holder per item and filling either a three-image or a one-image holder. Each row gets a title
 * with a coloured prefix, author details and a view count. Clicking the title or images opens the
 * detail screen by item id. The remove button deletes the item from the list, refreshes the
 * adapter, asks the fragment to load more when few remain, and reports the id to the fragment.
 */
package com.dorvezo.android.ui.home.article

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
import com.dorvezo.android.ui.home.article_detail.ArticleDetailActivity

/**
 * dataList is the same list object the caller passed in, so removals made by the remove buttons
 * change it for the caller too.
 */
class ArticleAdapter(val fragment: ArticleFragment, val dataList: MutableList<Article.Item>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "ArticleAdapter"
    }

    override fun getItemCount() = dataList.size

    /**
     * The type returned here is handed back to onCreateViewHolder, so the holder class matches the
     * item; onBindViewHolder then branches on that class.
     */
    override fun getItemViewType(position: Int): Int {
        //这里根据数据的变化返回不同的view type值
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is HomeArticlePic3ViewHolder) {
            // With title "Cat" and description "Nice" the text is "#Cat#Nice", and the span covers
            // 0 until 3+2=5, so "#Cat#" is coloured, including both hash marks.
            val spannableString = SpannableString("#${item.title}#${item.description}")
            val span = ForegroundColorSpan(Color.rgb(253, 156, 12))//设置文字的前景色
            spannableString.setSpan(span, 0, item.title.length+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvTitle.text = spannableString
            // Each of the three slots loads only when its URL is neither null nor blank.
            if (!item.img_info.imgs[0].isNullOrBlank()) {
                holder.img1.load(item.img_info.imgs[0], 5f)
            }
            if (!item.img_info.imgs[1].isNullOrBlank()) {
                holder.img2.load(item.img_info.imgs[1], 5f)
            }
            if (!item.img_info.imgs[2].isNullOrBlank()) {
                holder.img3.load(item.img_info.imgs[2], 5f)
            }
            holder.avatar.load(item.avatar, 10f)
            holder.nickname.run {
                text = item.nickname
            }
            holder.date.run {
                text = item.date
            }
            holder.viewNumber.run {
                text = "${item.view_num}人阅读"
            }
            holder.run {
                // The title and all three images share one handler that opens the detail screen
                // for this item's id.
                setOnClickListener(tvTitle, img1, img2, img3) {
                    ArticleDetailActivity.start(it.context, item.id)
                }

                // The handler keeps the item and position from this bind. After removal it loads
                // more when four or fewer items are left, then reports the id.
                remove.setOnClickListener{
                    dataList.remove(item)

                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    if (dataList.size <= 4){
                        fragment.loadMore()
                    }
                    fragment.setNoInterest(item.id)
                }
            }
        } else if (holder is HomeArticlePic1ViewHolder) {
            val spannableString = SpannableString("#${item.title}#${item.description}")
            val span = ForegroundColorSpan(Color.rgb(253, 156, 12))//设置文字的前景色
            spannableString.setSpan(span, 0, item.title.length+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvTitle.text = spannableString
            // The one-image row loads the first URL without a blank check.
            holder.img1.load(item.img_info.imgs[0], 5f)
            holder.avatar.load(item.avatar, 10f)
            holder.nickname.run {
                text = item.nickname
            }
            holder.date.run {
                text = item.date
            }
            holder.viewNumber.run {
                text = "${item.view_num}人阅读"
            }
            holder.run {
                setOnClickListener(tvTitle, img1) {
                    ArticleDetailActivity.start(it.context, item.id)
                }

                // Same removal flow as the three-image row, with the same threshold of four.
                remove.setOnClickListener{
                    dataList.remove(item)

                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    if (dataList.size <= 4){
                        fragment.loadMore()
                    }
                    fragment.setNoInterest(item.id)
                }
            }
        }
    }


}
