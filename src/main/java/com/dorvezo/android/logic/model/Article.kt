/*
 * Holds a paged article list with an error code, message, login flag, user info and a dialog URL.
 */
package com.dorvezo.android.logic.model

data class Article(val err_code: String, val msg: String, val data: DataItem, val is_login:Boolean, val user_info:UserData.UserInfo, val dialog_url:String):Model(){
    data class ImageInfo(val img_type:String, val imgs:List<String>)
    /**
     * Only title and view_num are var, so only these two can be reassigned on an existing item.
     */
    data class Item(var title: String, val description: String, val nickname: String, val avatar: String, val img_info: ImageInfo, val url: String, val id: String, val date: String, var view_num:String)
    /**
     * Only next_url may be null; has_next is a String here, not a Boolean.
     */
    data class DataItem(val has_next: String, val list: List<Item>, val next_url: String?)
}
