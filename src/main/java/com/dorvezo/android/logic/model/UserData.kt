/*
 * Nested data classes hold one response: an error code, message and login flag, the user's
 * details, a status block with pushed content, an optional treatment record and an optional pair
 * of hospitals.
 */
package com.dorvezo.android.logic.model

data class UserData(
    val err_code: String, val msg: String, val is_login: Boolean,
    val user_info: UserInfo, val data: DataItem, val dialog_url: String
) : Model() {

    /**
     * Both seeing_doctor and hospital_pk are nullable, so readers must null-check them.
     */
    data class DataItem(val status: Status, val seeing_doctor: TreatRecord?, val hospital_pk: HospitalPk?)

    /**
     * user is the only var here and can be replaced after construction.
     */
    data class Status(var user: User, val content: Content)

    data class TreatRecord(val reason: String, val seeing_time: String, val hospital_name: String,
                           val method: String, val expenses: String)

    /**
     * Each field pairs values as hospital1 and hospital2, so one hospital's data is spread across
     * five parallel classes.
     */
    data class HospitalPk(val hospital_name: HospitalName, val hospital_id: HospitalId, val thumb: Thumb,
                          val rank: Rank, val chair_num: ChairNumber)

    data class HospitalName(val hospital1: String, val hospital2: String)

    data class HospitalId(val hospital1: String, val hospital2: String)

    data class Thumb(val hospital1: String, val hospital2: String)

    data class Rank(val hospital1: ValueItem1, val hospital2: ValueItem1)

    data class ChairNumber(val hospital1: ValueItem2, val hospital2: ValueItem2)

    /**
     * ValueItem1 stores its value as a Float, while ValueItem2 stores it as a String; both carry
     * an Int percent.
     */
    data class ValueItem1(val value: Float, val percent: Int)

    data class ValueItem2(val value: String, val percent: Int)

    data class User(val tag: String)

    data class Content(val push_content: String, val suggest: String)

    data class UserInfo(val userid: String, val username: String, val nickname: String, val avatar: String)
}
