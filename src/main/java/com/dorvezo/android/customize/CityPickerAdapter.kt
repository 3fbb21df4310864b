/*
 * Binds one level of areas for CityPicker, with RecyclerViewHelp choosing a view holder per item.
 * Index rows show a name only, gray rows show a light-gray name, and selectable rows show a name
 * plus a check mark at the selected position. Tapping a selectable row either asks CityPicker to
 * load the next level or reports the city and closes the picker.
 */
package com.dorvezo.android.customize

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.Area.AreaItem
import com.dorvezo.android.ui.common.holder.PickerIndexViewHolder
import com.dorvezo.android.ui.common.holder.PickerItemGrayViewHolder
import com.dorvezo.android.ui.common.holder.PickerItemViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp

class CityPickerAdapter(
    val context: CityPicker, val dataList: List<Area.DataItem>, val position: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "TestAdapter"
    }
    /**
     * Index of the checked row; CityPicker passes -1, so no row starts checked.
     */
    var selected=position

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item=dataList[position]
        // getItemViewType picked the holder type from the item, so each branch gets the holder
        // that matches its item.
        if(holder is PickerIndexViewHolder){
            holder.name.text = item.name
        }else if (holder is PickerItemViewHolder){
            holder.name.text=item.name
            if(selected==position){
                holder.selected_image.visibility=View.VISIBLE
            }else{
                holder.selected_image.visibility=View.GONE
            }
            // position is captured at bind time; notifyDataSetChanged rebinds every row so the
            // check mark moves to the tapped one.
            holder.name.setOnClickListener {
                selected=position
                notifyDataSetChanged()
                // Drills down only for a first-level item whose child flag is "1"; any other item,
                // including every second-level one, is a final pick.
                if(item.child=="1"&&item.level==1){
                    context.loadNextLevel(item.name,item.level,item.linkageid,false)
                }else{
                    val city= AreaItem(item.linkageid,item.name)
                    context.listener?.setCity(city)
                    context.smartDismiss()
                }
            }
        }
        else if(holder is PickerItemGrayViewHolder){
            holder.name.text=item.name
            holder.name.setTextColor(Color.LTGRAY)
        }
    }

}
