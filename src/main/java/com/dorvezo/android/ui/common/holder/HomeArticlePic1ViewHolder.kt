/*
 * Holds the views of an article row with one image, view type 25. RecyclerViewHelp picks this
 * holder for every Article item whose img_type is not exactly "3".
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class HomeArticlePic1ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    val img1: ImageView = view.findViewById(R.id.home_list_img1)
    val avatar: ImageView = view.findViewById(R.id.home_list_avatar)
    val nickname: TextView = view.findViewById(R.id.home_list_nickname)
    val date: TextView = view.findViewById(R.id.home_list_date)
    val viewNumber: TextView = view.findViewById(R.id.view_num)
    val remove: ImageView = view.findViewById(R.id.article_remove)
}
