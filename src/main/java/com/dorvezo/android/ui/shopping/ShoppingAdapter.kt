/*
 * Fills a RecyclerView with Shopping.Item rows. RecyclerViewHelp picks the view type and creates
 * the holder, and only ShoppingMallViewHolder rows get data bound. Tapping a row's thumbnail or
 * title opens ShoppingDetailActivity for that item.
 */
package com.dorvezo.android.ui.shopping

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.logic.model.Shopping
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.common.holder.ShoppingMallViewHolder
import com.dorvezo.android.ui.shopping.shopping_detail.ShoppingDetailActivity

class ShoppingAdapter(
    val fragment: ShoppingMallFragment,
    val dataList: List<Shopping.Item>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = dataList.size

    /**
     * The type comes from the item itself, so onCreateViewHolder gets whatever RecyclerViewHelp
     * chose for this position.
     */
    override fun getItemViewType(position: Int): Int {
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        // Holders of any other type match no branch and are left as created, with no data bound.
        when (holder) {
            is ShoppingMallViewHolder -> {
                holder.title.text = item.title
                holder.price.text = item.price
                holder.thumb.load(item.thumb)
                holder.city.text = item.city
                // The thumbnail and the title share one click action, which captures this bind's
                // item and passes its id to the detail screen as a string.
                setOnClickListener(holder.thumb, holder.title) {
                    ShoppingDetailActivity.start(context, item.id.toString())
                }
            }
        }
    }
}
