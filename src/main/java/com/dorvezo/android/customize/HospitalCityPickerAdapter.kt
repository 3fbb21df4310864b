/*
 * Shows one level of a hospital area picker as a list of index rows, selectable item rows and gray
 * rows, with RecyclerViewHelp choosing each row's view type and holder from its data item. Tapping
 * an item row marks it selected, redraws the list and asks the owning HospitalPicker to load the
 * next level for that item's name, level and linkageid.
 */
package com.dorvezo.android.customize

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.ui.common.holder.PickerIndexViewHolder
import com.dorvezo.android.ui.common.holder.PickerItemGrayViewHolder
import com.dorvezo.android.ui.common.holder.PickerItemViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp

class HospitalCityPickerAdapter(val context: HospitalPicker,val dataList: List<Area.DataItem>,val position:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "TestAdapter"
    }

    /**
     * Row index that shows the check image. It starts at the constructor position and moves to
     * whichever row is tapped.
     */
    var selected = position

    override fun getItemCount(): Int = dataList.size
    override fun getItemViewType(position: Int): Int = RecyclerViewHelp.getItemViewType(dataList[position])
    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int):RecyclerView.ViewHolder=RecyclerViewHelp.getViewHolder(parent,viewType)

    override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position:Int) {
        val data = dataList[position]
        when (holder) {
            is PickerIndexViewHolder -> holder.name.text = data.name
            is PickerItemViewHolder -> {
                holder.name.text = data.name
                // The else branch matters because a recycled holder keeps the visibility it had
                // for its previous row.
                if (selected == position) {
                    holder.selected_image.visibility = View.VISIBLE
                } else {
                    holder.selected_image.visibility = View.GONE
                }
                holder.name.setOnClickListener {
                    // The position is captured when the row is bound.
                    selected=position
                    // Rebinds every row so the previously selected row hides its image.
                    notifyDataSetChanged()
                    // The last argument is false when child equals "1" and true for any other
                    // value.
                    if (data.child== "1") {
                        context.loadNextLevel(data.name,data.level,data.linkageid,false)
                    }else{
                        context.loadNextLevel(data.name,data.level,data.linkageid,true)
                    }
                }
            }
            is PickerItemGrayViewHolder -> {
                holder.name.text = data.name
                // Gray rows get no click listener.
                holder.name.setTextColor(Color.LTGRAY)
            }
        }

    }
}
