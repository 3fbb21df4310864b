/*
 * Binds favorite items into rows whose view types and holders both come from RecyclerViewHelp.
 * Only FavoriteViewHolder rows are filled in; other holder types are left unbound. Tapping a row
 * opens a detail screen chosen by modelid. The cancel button asks for confirmation, removes the
 * item from the list it shares with the view model, and then hands the id to the activity.
 */
package com.dorvezo.android.ui.mine.favorite

import android.app.AlertDialog
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.Favorite
import com.dorvezo.android.ui.common.holder.FavoriteViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity

class FavoriteAdapter(
    val activity: FavoriteActivity,
    val dataList: MutableList<Favorite.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "TestAdapter"
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type is derived from the item, and onCreateViewHolder passes it back to the same
        // helper, so the two helper calls must agree on the type values.
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        when (holder) {
            is FavoriteViewHolder -> {
                holder.title.text = item.title
                holder.addtime.text = item.addtime
                // The description holds HTML markup, which fromHtml turns into styled text.
                holder.description.text = Html.fromHtml(item.description)
                holder.thumb.load(item.thumb)

                // One click handler is shared by the title, description and thumbnail; the array
                // allows null views.
                arrayOf<View?>(holder.title, holder.description, holder.thumb).setOnClickListener {
                    //是科普文章
                    if (item.modelid == "33")
                        ArticleDetailActivity.start(context, item.article_id)
                    else
                        if (item.modelid == "12")
                            // Items whose modelid is neither "33" nor "12" open nothing when
                            // tapped.
                            HospitalDetailActivity.start(context, item.article_id)
                }
                holder.cancel_collect.setOnClickListener {
                    val dialog = AlertDialog.Builder(activity)
                        .setMessage("确定要取消收藏吗?")
                        .setPositiveButton("确定") { _, _ ->
                            dataList.remove(item)
                            "取消收藏".showToast()
                            notifyItemRemoved(position)
                            notifyDataSetChanged()
                            // Removal is done by equality on the item, then the server request is
                            // sent through the activity; the list changes even if that request
                            // later fails.
                            activity.cancelCollect(item.article_id, item.modelid)
                        }
                        .setNegativeButton("取消", null)
                        .create()
                    dialog.show()
                }
            }
        }
    }
}
