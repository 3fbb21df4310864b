/*
 * Holds the data of a side-by-side comparison of two hospitals, nested under a response that also
 * carries err_code, msg and is_login. Every metric type pairs a hospital1 entry with a hospital2
 * entry.
 */
package com.dorvezo.android.logic.model

data class CompareDetail(val err_code: String,val msg:String,val is_login:Boolean, val data:DataItem) : Model() {
        data class DataItem(
            val rank: RankItem,
            val doctor_num: DoctorNumber,
            val hospital_name: StringItem,
            val thumb: StringItem,
            val areas: AreaItem,
            val chair_num: ChairNumber,
            val device_info: DeviceInfo,
            val level: Level,
            val type: HospitalType,
            val chain_type: ChainType
        )
        /**
         * The rank is the only metric held as a Float; the other numeric-looking metrics use
         * String values.
         */
        data class RankItem(val hospital1 :FloatValue,val hospital2:FloatValue)
        data class DoctorNumber(val hospital1:StringValue,val hospital2 :StringValue)
        data class ChairNumber(val hospital1:StringValue, val hospital2: StringValue)
        data class FloatValue(val value:Float,val percent: Int)
        data class StringValue(val value:String,val percent: Int)
        /**
         * Used for hospital_name and thumb, which have plain strings with no percent.
         */
        data class StringItem(val hospital1:String,val hospital2:String)
        data class AreaItem(val hospital1: StringValue, val hospital2:StringValue)
        data class DeviceInfo(val hospital1: DeviceItem, val hospital2: DeviceItem)
        /**
         * info is nullable, so readers must handle a missing device list even when count is set.
         */
        data class DeviceItem(val count: Int, val info: List<String>?, val percent: Int)
        data class Level(val hospital1:StringValue,val hospital2: StringValue)
        data class HospitalType(val hospital1: StringValue, val hospital2:StringValue)
        data class ChainType(val hospital1: StringValue, val hospital2: StringValue)
}
