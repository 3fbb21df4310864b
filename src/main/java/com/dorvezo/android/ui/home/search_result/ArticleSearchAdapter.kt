/*
 * Shows search results as article cards in a RecyclerView, choosing a three-image or one-image
 * card for each item and filling it from the matching Article.Item in dataList. Both card kinds
 * show the title as a highlighted #title# prefix before the description, load the images and
 * author details, and open the detail screen when the title or an image is tapped. The remove
 * button deletes the item from the shared list, refreshes the view, asks the activity to load more
 * once four or fewer items remain, and then passes the item's id to activity.setNoInterest.
 */
package com.dorvezo.android.ui.home.search_result

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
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
 * The adapter renders dataList and also removes items from it, so code that adds to the same list
 * must notify the adapter itself.
 */
class ArticleSearchAdapter(
    val activity: ArticleSearchActivity,
    val dataList : MutableList<Article.Item>
    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "ArticleAdapter"
    }

    override fun getItemCount() = dataList.size

    /**
     * The view type comes from the item and is passed back to onCreateViewHolder, so the holder
     * class checked in onBindViewHolder depends on that mapping; a type that yields neither holder
     * class leaves the row unbound.
     */
    override fun getItemViewType(position: Int)  = RecyclerViewHelp.getItemViewType(dataList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)  = RecyclerViewHelp.getViewHolder(parent, viewType)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        if(holder is HomeArticlePic3ViewHolder) {
            data.apply {
                // "#title#" is highlighted in front of the description
                val builder = SpannableString("#" + title + "#" + description)
                val span = ForegroundColorSpan(Color.rgb(253,156,12))
                // The span covers the title and both # marks: for title "abc" the text is
                // "#abc#..." and the span runs from index 0 to 5.
                builder.setSpan(span, 0, title.length + 2,SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tvTitle.text = builder
                // Null or blank image entries are skipped instead of loaded, and their slot cleared.
                if(!img_info.imgs[0].isNullOrBlank()){
                    holder.img1.load(img_info.imgs[0], roundCorners = 5f)
                } else holder.img1.setImageDrawable(null)
                if(!img_info.imgs[1].isNullOrBlank()){
                    holder.img2.load(img_info.imgs[1], roundCorners = 5f)
                } else holder.img2.setImageDrawable(null)
                if(!img_info.imgs[2].isNullOrBlank()){
                    holder.img3.load(img_info.imgs[2], roundCorners = 5f)
                } else holder.img3.setImageDrawable(null)
                holder.avatar.load(avatar,roundCorners = 10f)
                holder.nickname.text = nickname
                holder.date.text = date
                holder.viewNumber.text = "${view_num}人阅读"

                // One shared handler on the title and all three images opens the detail screen for
                // this item's id.
                setOnClickListener(
                    holder.tvTitle,
                    holder.img1,
                    holder.img2,
                    holder.img3
                ) {
                    ArticleDetailActivity.start(activity, data.id)
                }
                holder.remove.setOnClickListener{
                    // The item leaves the local list first, so the card disappears at once, before
                    // activity.setNoInterest is called.
                    dataList.remove(data)
                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    // This is the refill threshold: removing one of five items leaves four, which
                    // triggers activity.loadMore.
                    if(dataList.size <= 4){
                        activity.loadMore()
                    }
                    activity.setNoInterest(data.id)
                }
            }
        }else if(holder is HomeArticlePic1ViewHolder) {
            data.apply {
                val builder = SpannableString("#" + title + "#" + description)
                val span = ForegroundColorSpan(Color.rgb(253,156,12))
                builder.setSpan(span, 0, title.length + 2,SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tvTitle.text = builder
                holder.img1.load(img_info.imgs[0], roundCorners = 5f)
                holder.avatar.load(avatar,roundCorners = 10f)
                holder.nickname.text = nickname
                holder.date.text = date
                holder.viewNumber.text = "${view_num}人阅读"

                setOnClickListener(
                    holder.tvTitle,
                    holder.img1
                ) {
                    ArticleDetailActivity.start(activity, data.id)
                }
                holder.remove.setOnClickListener{
                    dataList.remove(data)
                    "收到反馈，将减少类似推荐".showToast()
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                    if(dataList.size <= 4){
                        activity.loadMore()
                    }
                    activity.setNoInterest(data.id)
                }
            }
        }
    }
}
