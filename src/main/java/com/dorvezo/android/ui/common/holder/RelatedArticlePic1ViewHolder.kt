/*
 * Holds the views of a related-article row with one image, view type 28 for
 * ArticleDetail.ArticleRelated items. It reuses the home article ids and adds a related_divider
 * view.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class RelatedArticlePic1ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    val img1: ImageView = view.findViewById(R.id.home_list_img1)
    val avatar: ImageView = view.findViewById(R.id.home_list_avatar)
    val nickname: TextView = view.findViewById(R.id.home_list_nickname)
    val divider: View = view.findViewById(R.id.related_divider)
    var date: TextView = view.findViewById(R.id.home_list_date)
    var viewNumber: TextView = view.findViewById(R.id.view_num)
    val remove: ImageView = view.findViewById(R.id.article_remove)
}
