package com.dorvezo.android.logic.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of a CommonTabLayout. The icons are drawable ids; 0 means no icon.
 */
class TabEntity(
    val title: String,
    val selectedIcon: Int = 0,
    val unSelectedIcon: Int = 0
) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
