/*
 * Data classes for a response that carries filter options: an error code, a message, a login flag
 * and one DataItem. Most filter groups share one shape, a name, a value and a flat list of
 * name/value Child options. Regions are the exception: they form a tree of id and parent-id nodes.
 */
package com.dorvezo.android.logic.model

data class TopConditions(
    val err_code: String,
    val msg: String,
    val is_login: Boolean,
    var data: DataItem

) : Model() {
    data class DataItem(   //顶部信息
        val order: Order,   //排序
        val distance: Distance, //距离
        val level: Level,   //级别
        val type: Type, //类型
        val service: Service,   //服务
        val city_info: List<City_info>, //区域
        val chain: Chain,   //连锁
        val price: PriceRange,      //价格区间
        val item: List<Item>,   //筛选项
    )

    /**
     * Order through Item all have the same three fields, so each is a labelled group whose child
     * list holds the selectable options.
     */
    data class Order(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //排序

    data class Distance(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //距离

    data class Level(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //级别

    data class Type(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //类型

    data class Service(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //服务

    data class Chain(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //连锁

    data class PriceRange(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //价格区间

    data class Item(
        var name: String,
        var value: String,
        var child: List<Child>
    )  //筛选项

    /**
     * The top level of the region tree; each node's parentid refers to another node's linkageid.
     */
    data class City_info(
        var linkageid: String,
        var name: String,
        var parentid: String,
        var child: List<City_child>
    )  //区域

    /**
     * Refers to itself through child, so the region tree can nest to any depth and ends where a
     * child list is empty.
     */
    data class City_child(
        var linkageid: String,
        var name: String,
        var parentid: String,
        var child: List<City_child>
    )

    /**
     * The single option type shared by every non-region group.
     */
    data class Child(
        var name: String,
        var value: String
    )

}
