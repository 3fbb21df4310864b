/*
 * Shows hot-search keywords as a list of clickable rows, and each row opens the hospital search
 * result screen for its keyword using the fragment's context. dataList is read by reference on
 * every bind, so the owner may change its contents in place and then call notifyDataSetChanged.
 */
package com.dorvezo.android.ui.search.hospital

import android.view.ViewGroup
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.R
import com.dorvezo.android.extension.gone
import com.dorvezo.android.extension.inflate
import com.dorvezo.android.ui.hospital.search_result.HospitalSearchResultActivity

class HospitalSearchAdapter(val fragment: HospitalSearchFragment, var dataList: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val HOT_SEARCH_TYPE = 100
        const val TAG = "HotSearchAdapter"
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Only one row type exists, so every holder created here is a HotSearchViewHolder and takes
     * the first branch of onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotSearchViewHolder {
        return HotSearchViewHolder(R.layout.item_search.inflate(parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HotSearchViewHolder) {
            val keyword = dataList[position]
            holder.tvKeywords.text = keyword
            holder.itemView.setOnClickListener {
                HospitalSearchResultActivity.start(fragment.requireContext(), keyword)
            }
        } else {
            holder.itemView.gone()
        }
    }

    /**
     * Every position reports the same type, which matches the single holder kind made in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return HOT_SEARCH_TYPE
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView

        init {
            tvTitle = view.findViewById(R.id.tvTitle)
        }
    }

    inner class HotSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvKeywords: TextView

        init {
            tvKeywords = view.findViewById(R.id.tvKeywords)
        }
    }
}
