/*
 * Holds the views of an article row with three images, view type 24, used when an article's
 * img_info.img_type equals "3". It uses the same ids as the one-image holder, such as tv_title and
 * home_list_img1, so binding code can set matching fields the same way for both.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class HomeArticlePic3ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    val img1: ImageView = view.findViewById(R.id.home_list_img1)
    val img2: ImageView = view.findViewById(R.id.home_list_img2)
    val img3: ImageView = view.findViewById(R.id.home_list_img3)
    val avatar: ImageView = view.findViewById(R.id.home_list_avatar)
    val nickname: TextView = view.findViewById(R.id.home_list_nickname)
    val date: TextView = view.findViewById(R.id.home_list_date)
    val viewNumber: TextView = view.findViewById(R.id.view_num)
    val remove: ImageView = view.findViewById(R.id.article_remove)
}
