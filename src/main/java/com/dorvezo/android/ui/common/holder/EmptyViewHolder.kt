/*
 * Placeholder holding a bare View, returned for any unrecognised view type.
 */
package com.dorvezo.android.ui.common.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
