/*
 * Lists an area's hospitals by company name. Tapping one passes that hospital to the picker's
 * listener and then closes the picker through smartDismiss.
 */
package com.dorvezo.android.customize

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.ui.common.holder.PickerHospitalViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp

class HospitalPickerAdapter(val context: HospitalPicker, val dataList: List<AreaHospital.DataItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "HospitalPickerAdapter"
    }
    override fun getItemCount(): Int = dataList.size
    override fun getItemViewType(position: Int): Int = RecyclerViewHelp.getItemViewType(dataList[position])
    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int):RecyclerView.ViewHolder=RecyclerViewHelp.getViewHolder(parent,viewType)

    override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position:Int) {
        val data = dataList[position]
        // Only PickerHospitalViewHolder rows are bound. Holders of any other type stay as created.
        when (holder) {
            is PickerHospitalViewHolder -> {
                holder.name.text = data.companyname
                holder.name.setOnClickListener {
                    // When listener is null, setHospital is skipped, but smartDismiss still runs.
                    context.listener?.setHospital(data)
                    context.smartDismiss()
                }
            }
        }
    }
}
