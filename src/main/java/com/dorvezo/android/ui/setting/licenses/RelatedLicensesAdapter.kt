/*
 * Renders the license entries for RelatedLicensesActivity and leaves view types and holder
 * creation to RecyclerViewHelp. dataList is the same list the view model fills, so the item count
 * and positions follow its current contents after each notifyDataSetChanged.
 */
package com.dorvezo.android.ui.setting.licenses

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.extension.load
import com.dorvezo.android.logic.model.RelatedLicenses
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.common.holder.RelatedLicensesViewHolder

class RelatedLicensesAdapter(val activity: RelatedLicensesActivity, val dataList : List<RelatedLicenses.Item>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    companion object {
        const val TAG = "TestAdapter"
    }
    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) = dataList[position].let { data ->
        RecyclerViewHelp.getItemViewType(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = RecyclerViewHelp.getViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        holder.apply {
            when(this) {
                is RelatedLicensesViewHolder -> {
                    title.text = item.title
                    thumb.load(item.url)
                }
                else-> {}
            }
        }
    }
}
