/*
 * Shows treatment records in a RecyclerView. View types and holders come from RecyclerViewHelp,
 * and fields are filled only when the holder is a TreatRecordViewHolder. The list reference passed
 * in is held, not copied, so removals here also change the caller's list. The edit button passes
 * the item to the activity's showDetail. Confirming the delete dialog removes the item locally and
 * then asks the activity to delete the record by its id.
 */
package com.dorvezo.android.ui.mine.treat

import android.app.AlertDialog
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.logic.model.TreatRecord
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.common.holder.TreatRecordViewHolder

class TreatRecordAdapter(
    activity: TreatRecordActivity,
    dataList: MutableList<TreatRecord.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val activity = activity
    val dataList = dataList;


    override fun getItemViewType(position: Int): Int {
        // Each item supplies its own view type, which onCreateViewHolder then hands back to
        // RecyclerViewHelp to build a matching holder.
        return RecyclerViewHelp.getItemViewType(dataList[position]);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is TreatRecordViewHolder) {
            holder.treat_record_time.text = item.seeing_time
            holder.treat_record_reason.text = item.reason
            holder.treat_record_see_hospital_name.text = item.hospital_name
            holder.treat_record_see_method.text = item.method
            holder.treat_record_price.text = item.expenses
            holder.treat_record_edit.setOnClickListener {
                activity.showDetail(item);
            }

            holder.treat_record_delete.setOnClickListener {
                val dialog = AlertDialog.Builder(activity)
                    .setMessage("确定要删除吗?")
                    .setPositiveButton("确定") { _, _ ->
                        dataList.remove(item);
                        notifyItemRemoved(position)
                        // Rebinding every row after the removal refreshes the position captured in
                        // each remaining row's click listener, which would otherwise stay stale
                        // after the list shrinks.
                        notifyDataSetChanged()
                        activity.deleteRecord(item.id);
                    }
                    .setNegativeButton("取消", null)
                    .create()
                dialog.show();
            }

        }
    }

    override fun getItemCount(): Int {
        return dataList.size;
    }

    companion object {

        const val TAG = "TestAdapter"
    }

}
