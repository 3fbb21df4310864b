/*
 * Holds five strings, two of them nullable, and implements Parcelable by hand so a Cover can pass
 * through a Parcel.
 */
package com.dorvezo.android.logic.model

import android.os.Parcel
import android.os.Parcelable

data class Cover(
    val blurred: String, val detail: String,
    val feed: String, val homepage: String?, val sharing: String?
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Write order must match the read order in createFromParcel; homepage and sharing may be
     * written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(blurred)
        parcel.writeString(detail)
        parcel.writeString(feed)
        parcel.writeString(homepage)
        parcel.writeString(sharing)
    }

    class Creator : Parcelable.Creator<Cover> {
        /**
         * The first three reads assert non-null with !!, so a null in blurred, detail or feed
         * throws here.
         */
        override fun createFromParcel(parcel: Parcel) =
            Cover(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString(), parcel.readString()
            )

        override fun newArray(size: Int): Array<Cover?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cover> = Creator()
    }
}
