/*
 * Holds a list of text-and-URL banners plus a nullable next page URL.
 */
package com.dorvezo.android.logic.model

data class HomePage(
    val itemList: List<Banner>,
    val nextPageUrl: String?
):Model() {
    data class Banner(
        val text: String,
        val url: String
    )
}
