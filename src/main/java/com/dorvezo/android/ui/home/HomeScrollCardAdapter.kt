/*
 * Supplies the pages of a banner carousel, one per HomeBanner.BannerProject. The banner library
 * calls getLayoutId and createViewHolder to inflate item_banner_type and wrap it. It then calls
 * onBind, which hands the item to the holder's bindData to load the picture.
 */
package com.dorvezo.android.ui.home

import android.view.View
import android.widget.ImageView
import com.dorvezo.android.R
import com.dorvezo.android.extension.load
import com.dorvezo.android.logic.model.HomeBanner
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeScrollCardAdapter : BaseBannerAdapter<HomeBanner.BannerProject, HomeScrollCardAdapter.ViewHolder>(){

    override fun createViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBind(holder: ViewHolder, data: HomeBanner.BannerProject, position: Int, pageSize: Int) {
        holder.bindData(data, position, pageSize)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_banner_type
    }

    inner class ViewHolder(val view: View) : BaseViewHolder<HomeBanner.BannerProject>(view) {
        override fun bindData(item: HomeBanner.BannerProject, position: Int, pageSize: Int) {
            val ivPicture = findView<ImageView>(R.id.ivPicture)
            // Only thumb is used, and position and pageSize are ignored, so pages differ only in
            // their image.
            ivPicture.load(item.thumb, 8f)
        }
    }
}
