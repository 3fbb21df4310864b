/*
 * Has no members; DorvezoDatabase creates one and returns it from getShoppingDao().
 */
package com.dorvezo.android.logic.dao

class ShoppingDao
