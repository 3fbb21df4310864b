/*
 * Caches a licenses row's title and image views, found by id once at construction so an adapter
 * can rebind them without further lookups.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R

class RelatedLicensesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.licenses_title)
    var thumb: ImageView = view.findViewById(R.id.licenses_url)

}
