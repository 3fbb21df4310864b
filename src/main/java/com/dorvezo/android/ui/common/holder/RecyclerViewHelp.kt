/*
 * Maps list items to integer view types and maps those types back to holders with inflated
 * layouts, so an adapter can call getItemViewType when it reports a type and getViewHolder when it
 * creates a view. The numbers 24 to 38 are the only link between the two halves: an overload
 * returns a number, and the when branch with that number builds the matching holder, so both sides
 * must change together. The compiler chooses the overload from the item's static type.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R
import com.dorvezo.android.extension.inflate
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.logic.model.CompareRecord
import com.dorvezo.android.logic.model.Favorite
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.logic.model.RelatedLicenses
import com.dorvezo.android.logic.model.Shopping
import com.dorvezo.android.logic.model.TreatRecord

object RecyclerViewHelp {

    /**
     * Inflates the layout for viewType against parent and wraps it in the matching holder. A
     * number outside 24 to 38 falls to the else branch, which returns an EmptyViewHolder around a
     * new plain View, so an unknown type shows an empty row instead of failing.
     */
    fun getViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        when (viewType) {
            24 -> HomeArticlePic3ViewHolder(
                R.layout.item_home_article_list_pic_3.inflate(
                    parent
                )
            )
            25 -> HomeArticlePic1ViewHolder(
                R.layout.item_home_article_list_pic_1.inflate(
                    parent
                )
            )
            26 -> ShoppingMallViewHolder(
                R.layout.item_shopping.inflate(
                    parent
                )
            )
            27 -> RelatedHospitalViewHolder(
                R.layout.item_related_hospital_list.inflate(
                    parent
                )
            )
            28 -> RelatedArticlePic1ViewHolder(
                R.layout.item_related_article_list_pic_1.inflate(
                    parent
                )
            )
            29 -> HospitalPageViewHolder(
                R.layout.item_hospital_page.inflate(
                    parent
                )
            )
            30 -> PickerIndexViewHolder(
                R.layout.item_picker_index.inflate(
                    parent
                )
            )
            31 -> PickerItemViewHolder(
                R.layout.item_picker_item.inflate(
                    parent
                )
            )
            // Types 31, 32 and 37 all inflate item_picker_item and differ only in holder class;
            // 37's holder never touches image_selected.
            32 -> PickerHospitalViewHolder(
                R.layout.item_picker_item.inflate(
                    parent
                )
            )
            33 -> FavoriteViewHolder(
                R.layout.item_favorite.inflate(
                    parent
                )
            )
            34 -> CompareRecordViewHolder(
                R.layout.item_compare_record.inflate(
                    parent
                )
            )
            35 -> TreatRecordViewHolder(
                R.layout.item_treat_record_list.inflate(
                    parent
                )
            )
            36 -> RelatedLicensesViewHolder(
                R.layout.item_related_licenses.inflate(
                    parent
                )
            )
            37 -> PickerItemGrayViewHolder(
                R.layout.item_picker_item.inflate(
                    parent
                )
            )
            38 -> NoMoreDataViewHolder(
                R.layout.item_no_more_data.inflate(
                    parent
                )
            )
            else -> EmptyViewHolder(View(parent.context))
        }


    /**
     * The test is an exact string comparison, so only "3" gives 24, and any other value, such as
     * "1", gives 25.
     */
    fun getItemViewType(item: Article.Item): Int {
        return if (item.img_info.img_type == "3") 24 else 25
    }

    /**
     * This overload and the other fixed ones return one constant per model type and ignore the
     * item's contents.
     */
    fun getItemViewType(item: Shopping.Item): Int {
        return 26
    }

    fun getItemViewType(item: ArticleDetail.HospitalRelated): Int {
        return 27
    }

    fun getItemViewType(item: ArticleDetail.ArticleRelated): Int {
        return 28
    }

    /**
     * The footer comes in the same list as the hospital data, so each item becomes either a
     * hospital row or the footer.
     */
    fun getItemViewType(item: HospitalPage.Item): Int {
        // alert_type 1 marks the "no more data" footer item
        if (item.alert_type == 1) {
            return 38
        }
        return 29
    }

    /**
     * The checks run in order, so type "index" gives 30 even when has_hospital is "1". Otherwise
     * has_hospital "1" gives 31, and any other value, for example "0", gives 37.
     */
    fun getItemViewType(item: Area.DataItem): Int {
        return if (item.type == "index") {
            30
        } else if (item.has_hospital == "1") {
            31
        } else {
            37
        }
    }

    fun getItemViewType(item: AreaHospital.DataItem): Int {
        return 32
    }

    fun getItemViewType(item: Favorite.Item): Int {
        return 33
    }

    fun getItemViewType(item: CompareRecord.Item): Int {
        return 34
    }

    fun getItemViewType(item: TreatRecord.Item): Int {
        return 35
    }

    fun getItemViewType(item: RelatedLicenses.Item):Int {
        return 36
    }
}
