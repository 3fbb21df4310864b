/*
 * Holds four integer counters and implements Parcelable by hand, so instances can pass through a
 * Parcel.
 */
package com.dorvezo.android.logic.model

import android.os.Parcel
import android.os.Parcelable

data class Consumption(
    val collectionCount: Int,
    val realCollectionCount: Int,
    val replyCount: Int,
    val shareCount: Int
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Field order here must match the read order in createFromParcel, because Parcel values are
     * positional and unlabelled.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(collectionCount)
        parcel.writeInt(realCollectionCount)
        parcel.writeInt(replyCount)
        parcel.writeInt(shareCount)
    }

    class Creator : Parcelable.Creator<Consumption> {
        override fun createFromParcel(parcel: Parcel) =
            Consumption(parcel.readInt(), parcel.readInt(),parcel.readInt(),parcel.readInt())

        override fun newArray(size: Int): Array<Consumption?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Consumption> = Creator()
    }
}
