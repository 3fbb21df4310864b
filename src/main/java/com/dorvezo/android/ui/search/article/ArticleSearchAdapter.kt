package com.dorvezo.android.ui.search.article

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.R
import com.dorvezo.android.extension.inflate
import com.dorvezo.android.ui.science.search_result.ArticleSearchResultActivity

/**
 * The hot keywords of the article search. dataList is the view model's list, refilled in place by
 * the fragment, so notifyDataSetChanged is enough after a refill. Tapping a keyword searches it.
 */
class ArticleSearchAdapter(val fragment: ArticleSearchFragment, var dataList: List<String>) :
    RecyclerView.Adapter<ArticleSearchAdapter.HotSearchViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotSearchViewHolder {
        return HotSearchViewHolder(R.layout.item_search.inflate(parent))
    }

    override fun onBindViewHolder(holder: HotSearchViewHolder, position: Int) {
        val keyword = dataList[position]
        holder.tvKeywords.text = keyword
        holder.itemView.setOnClickListener {
            ArticleSearchResultActivity.start(fragment.requireContext(), keyword)
        }
    }

    class HotSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvKeywords: TextView = view.findViewById(R.id.tvKeywords)
    }
}
