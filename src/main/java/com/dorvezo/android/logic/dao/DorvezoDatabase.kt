package com.dorvezo.android.logic.dao

/**
 * Hands out the DAOs the repositories are built with. The app keeps no local data of its own, so
 * the DAOs have no members.
 */
object DorvezoDatabase {

    private val mainPageDao = MainPageDao()
    private val shoppingDao = ShoppingDao()
    private val hospitalPageDao = HospitalPageDao()

    fun getMainPageDao(): MainPageDao = mainPageDao

    fun getShoppingDao(): ShoppingDao = shoppingDao

    fun getHospitalPageDao(): HospitalPageDao = hospitalPageDao
}
