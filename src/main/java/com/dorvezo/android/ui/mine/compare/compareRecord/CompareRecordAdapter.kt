/*
 * Binds a list of compare records into a RecyclerView, with RecyclerViewHelp choosing view types
 * and creating holders, and only CompareRecordViewHolder rows being filled. Each row shows two
 * hospital names and logos plus a date. Tapping the vs area opens CompareDetailActivity with the
 * record id. The delete button asks for confirmation before removing the item. The list is the
 * same object the caller passed in, so removals here also change the caller's list, and the server
 * delete is handed to CompareRecordActivity.deleteOneRecord.
 */
package com.dorvezo.android.ui.mine.compare.compareRecord

import android.app.AlertDialog
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.logic.model.CompareRecord
import com.dorvezo.android.ui.common.holder.CompareRecordViewHolder
import com.dorvezo.android.ui.common.holder.RecyclerViewHelp
import com.dorvezo.android.ui.mine.compare.CompareDetailActivity

/**
 * Des:  compare record
 */
class CompareRecordAdapter(
    val activity: CompareRecordActivity,
    val dataList: MutableList<CompareRecord.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the item through the same helper that builds holders in
        // onCreateViewHolder.
        return RecyclerViewHelp.getItemViewType(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecyclerViewHelp.getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        // Holders of any other type are left unbound.
        when (holder) {
            is CompareRecordViewHolder -> {
                holder.hospital_name1.text = item.hospital_name1
                holder.hospital_name2.text = item.hospital_name2
                holder.hospital_logo1.load(item.hospital_logo1,7f)
                holder.hospital_logo2.load(item.hospital_logo2,7f)
                holder.date.text = item.date
                setOnClickListener(holder.compare_record_vs) {
                    // go to detail page
                    CompareDetailActivity.start(activity, item.id, null, null)
                }
                holder.compare_record_delete.setOnClickListener {
                    val dialog: AlertDialog = AlertDialog.Builder(activity)
                        .setMessage("\u786e\u5b9a\u8981\u5220\u9664\u5417?")
                        .setPositiveButton("确定") { dialog, which ->
                            // confirm delete and then send delete request
                            dataList.remove(item)
                            // The item is removed and the view notified before the delete request
                            // is sent, so the row disappears without waiting for a reply.
                            notifyItemRemoved(position)
                            notifyDataSetChanged()
                            activity.deleteOneRecord(item.id)
                        }
                        .setNegativeButton("取消", null)
                        .create()
                    dialog.show()
                }
            }
        }
    }
}
