/*
 * A bottom popup for choosing a hospital by drilling down through area levels fetched from
 * MainPageService, with each choice of province or city reported to a listener. onCreate loads the
 * top-level areas into the first list and fills in the location shortcut and up to eleven
 * recommended-city chips. loadNextLevel updates the breadcrumb headers at once, then loads and
 * shows the next list in a main-thread coroutine; loadArea and loadHospital fetch on the IO
 * dispatcher. Jumping straight to a province and city is done in two steps joined by myCallBack,
 * which runs once the province's city list has arrived and been stored in data_level2.
 */
package com.dorvezo.android.customize

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvezo.android.R
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.layout_area_picker.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HospitalPicker(context: Context,private var province : Area.AreaItem?,private var city : Area.AreaItem?,
                     var listener: HospitalSelectedListener?) : BottomPopupView(context) {


    /**
     * Set only after the first area load succeeds; the location click handler checks it before
     * reading.
     */
    private lateinit var locationArea: Area.LocationArea
    /**
     * Top-level list, which loadCityDirectly searches by name; it must be loaded before any direct
     * jump.
     */
    private lateinit var data_level1:List<Area.DataItem>
    /**
     * Children of the province last loaded by loadNextLevel level 1 without hospitals; myCallBack
     * reads it to highlight the city.
     */
    private lateinit var data_level2:List<Area.DataItem>
    private lateinit var recommendArea: List<Area.RecommendArea>
    /**
     * Holds the second step of a direct jump; loadCityDirectly sets it, and it resets itself to a
     * no-op so later manual province picks don't jump again.
     */
    lateinit var myCallBack: () -> Unit
    interface HospitalSelectedListener {
        /**
         * 完成选择.
         */
        fun setHospital(hospital:AreaHospital.DataItem)
        /**
         * Called from loadNextLevel level 2, even when that level's fetch fails.
         */
        fun setCity(city:Area.AreaItem)
        /**
         * Called from loadNextLevel level 1, even when that level's fetch fails.
         */
        fun setProvince(province:Area.AreaItem)
    }
    val mainPageService: MainPageService = ServiceCreator.create(MainPageService::class.java)


    override fun getImplLayoutId(): Int {
        return R.layout.layout_area_picker
    }

    /**
     * Only picker_level_1 uses this one, because a LayoutManager can be attached to only one
     * RecyclerView; loadNextLevel builds a fresh one each time.
     */
    val layoutManager = LinearLayoutManager(context)

    override fun onCreate() {
        super.onCreate()
        piker_title.text = "请选择医院"
        // The header taps only switch which already-filled list is visible; nothing is fetched
        // again.
        picker_level_1_selected.setOnClickListener {
            picker_level_4.visibility = View.GONE
            picker_level_3.visibility = View.GONE
            picker_level_2.visibility = View.GONE
            picker_level_1.visibility = View.VISIBLE
        }
        picker_level_2_selected.setOnClickListener {
            picker_level_4.visibility = View.GONE
            picker_level_3.visibility = View.GONE
            picker_level_1.visibility = View.GONE
            picker_level_2.visibility = View.VISIBLE
        }
        picker_level_3_selected.setOnClickListener {
            picker_level_4.visibility = View.GONE
            picker_level_2.visibility = View.GONE
            picker_level_1.visibility = View.GONE
            picker_level_3.visibility = View.VISIBLE
        }
        GlobalScope.launch(Dispatchers.Main){
            // An empty parent id is what this call passes to get the top-level list.
            val result = loadArea("")
            picker_level_1.layoutManager = layoutManager
            if(result != null){
                picker_level_1.adapter = HospitalCityPickerAdapter(this@HospitalPicker,result.data,-1)
                recommendArea = result.recommend_area
                locationArea = result.location_area
                val city = locationArea.city
                val province = locationArea.province
                // The location shortcut is hidden if either id or the city name is empty, since
                // loadCityDirectly would do nothing with empty ids.
                if(city.linkageid == "" || province.linkageid == "" || city.name == ""){
                    location_layout.visibility = View.GONE
                }else{
                    location.text = city.name
                }
            }
            // A failed load leaves the picker empty.
            data_level1 = result?.data ?: return@launch
            // The province and city declared in the if block above are out of scope here, so these
            // are the constructor's preselection; being var properties, they can't be smart-cast
            // and need !!.
            if(province != null && city != null){
                loadCityDirectly(province!!, city!!)
            }
            // Returning early above also keeps this uninitialized lateinit from being read after a
            // failed load.
            recommendArea.forEachIndexed { index, recommend->
                val item = TextView(context)
                item.layoutParams = LinearLayout.LayoutParams(dp2px(54f),dp2px(24f))
                item.textSize = 13f
                item.setTextColor(Color.GRAY)
                item.gravity = Gravity.CENTER
                (item.layoutParams as LinearLayout.LayoutParams).setMargins(dp2px(0f),dp2px(0f),dp2px(8f),dp2px(0f))
                item.setBackgroundResource(R.drawable.shape_radius_gray_10dp_bg)
                item.setPadding(dp2px(9f),dp2px(2f),dp2px(9f),dp2px(2f))
                // Drops the city suffix to fit the 54dp chip, e.g. "北京市" becomes "北京".
                item.text = recommend.name.replace("市","")
                item.setOnClickListener{
                    // A recommendation carries its parent's id and name, which stand in for the
                    // province.
                    val province = Area.AreaItem(recommend.parentid, recommend.parent_name)
                    val city = Area.AreaItem(recommend.linkageid, recommend.name)
                    loadCityDirectly(province,city)
                }
                // Chips fill rows of four: indices 0–3, 4–7 and 8–10 (index 7 is taken by the
                // second branch), so index 11 and beyond are never shown.
                if(index < 4){
                    recommend_layout.addView(item)
                }else if(4 <= index && index< 8){
                    recommend_layout2.addView(item)
                }else if(7 <= index && index < 11){
                    recommend_layout3.addView(item)
                }
            }
        }
        location.setOnClickListener{
            // locationArea is set once the first area load has come back.
            if (::locationArea.isInitialized) loadCityDirectly(locationArea.province,locationArea.city)
        }
    }

    /**
     * Both ids must be non-empty, or nothing happens. Example: province P and city C queue the
     * city step, start loading P's cities, and highlight P in the first list at once; once P's
     * cities arrive, the queued step loads C's level and highlights C. indexOfFirst gives -1 when
     * no name matches, the same value passed elsewhere for no selection.
     */
    private fun loadCityDirectly(province: Area.AreaItem, city: Area.AreaItem){
        if(province.linkageid != "" && city.linkageid != ""){

            myCallBack = {
                loadNextLevel(city.name, 2, city.linkageid, false)
                val index = data_level2.indexOfFirst {
                    it.name == city.name
                }
                picker_level_2.adapter = HospitalCityPickerAdapter(this@HospitalPicker,data_level2,index)
                myCallBack = {}
            }
            loadNextLevel(province.name,1,province.linkageid,false)
            val index = data_level1.indexOfFirst {
                it.name == province.name
            }
            picker_level_1.adapter = HospitalCityPickerAdapter(this@HospitalPicker,data_level1,index)
        }
    }

    /**
     * 调整页面为下一级别的地址选择列表.
     */
    fun loadNextLevel(name:String, level:Int,id:String,loadHospital:Boolean) {
        // Level N names the level just picked; its children appear in picker_level_(N+1), so level
        // 1 fills picker_level_2 and level 3 fills picker_level_4.
        if(level == 1) {
            // 如果加载的是省级别的列表，则只需要控制省级别的column，其余两个column使用默认态即可
            picker_level_2_selected.visibility = View.GONE
            picker_level_3_selected.visibility = View.GONE
            picker_divider_1.visibility = View.GONE
            picker_divider_2.visibility = View.GONE
            picker_level_1_selected.text = name
            picker_level_1_selected.visibility = View.VISIBLE

        } else if(level == 2) {

            // A city pick clears any deeper header but keeps the province header.
            picker_level_3_selected.visibility = View.GONE
            picker_divider_2.visibility = View.GONE
            picker_level_2_selected.text = name
            picker_level_2_selected.visibility = View.VISIBLE
            picker_divider_1.visibility = View.VISIBLE
        } else if(level == 3) {
            picker_level_3_selected.text = name
            picker_level_3_selected.visibility = View.VISIBLE
            picker_divider_2.visibility = View.VISIBLE
        }
        GlobalScope.launch(Dispatchers.Main){
            // Fresh per call so no LayoutManager is shared between lists.
            val layoutManager = LinearLayoutManager(context)
            when(level){

                1 -> {
                    picker_level_4.visibility = View.GONE
                    picker_level_3.visibility = View.GONE
                    picker_level_1.visibility = View.GONE
                    val recyclerView = picker_level_2
                    recyclerView.layoutManager = layoutManager
                    // With loadHospital the next list is hospitals rather than sub-areas.
                    if(loadHospital){
                        val result = loadHospital(id)
                        if(result != null) {
                            recyclerView.adapter = HospitalPickerAdapter(this@HospitalPicker, result.data)
                        }
                    }else {
                        val result = loadArea(id)
                        if(result != null) {
                            // Stored before the callback runs, since the callback searches this
                            // list.
                            data_level2 = result.data
                            recyclerView.adapter =
                                HospitalCityPickerAdapter(this@HospitalPicker, result.data, -1)
                            // myCallBack is lateinit and only assigned by loadCityDirectly, so a
                            // plain province tap must skip it.
                            if (this@HospitalPicker::myCallBack.isInitialized) {
                                myCallBack()
                            }
                        }
                    }
                    // Shown even when the fetch failed, in which case it keeps its previous
                    // adapter.
                    recyclerView.visibility = View.VISIBLE

                    listener?.setProvince(Area.AreaItem(id,name))
                }
                2 -> {
                    picker_level_4.visibility = View.GONE
                    picker_level_2.visibility = View.GONE
                    picker_level_1.visibility = View.GONE
                    val recyclerView = picker_level_3
                    recyclerView.layoutManager = layoutManager
                    if(loadHospital){
                        val result = loadHospital(id)
                        if(result != null) {
                            recyclerView.adapter =  HospitalPickerAdapter(this@HospitalPicker, result.data)
                        }

                    }else {
                        val result = loadArea(id)
                        if (result != null) {
                            recyclerView.adapter = HospitalCityPickerAdapter(this@HospitalPicker, result.data,-1)
                        }
                    }
                    recyclerView.visibility = View.VISIBLE
                    listener?.setCity(Area.AreaItem(id,name))
                }
                3 -> {
                    picker_level_2.visibility = View.GONE
                    picker_level_3.visibility = View.GONE
                    picker_level_1.visibility = View.GONE
                    val recyclerView = picker_level_4
                    recyclerView.layoutManager = layoutManager
                    if(loadHospital){
                        val result = loadHospital(id)
                        if(result != null) {
                            recyclerView.adapter =  HospitalPickerAdapter(this@HospitalPicker, result.data)
                        }
                    }else {
                        val result = loadArea(id)
                        if (result != null) {
                            recyclerView.adapter = HospitalCityPickerAdapter(this@HospitalPicker, result.data,-1)
                        }
                    }
                    recyclerView.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Fixed height of 540dp, converted to pixels.
     */
    override fun getPopupHeight(): Int {
        return dp2px(540f)
    }


    /**
     * Runs the request on the IO dispatcher and turns any exception into null; every caller skips
     * its UI update on null.
     */
    private suspend fun loadArea(idParent : String): Area? {
        return withContext(Dispatchers.IO) {
            try {
                mainPageService.getAreaList(idParent)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Same pattern as loadArea, for the hospitals under the given area id.
     */
    private suspend fun loadHospital(idParent : String): AreaHospital? {
        return withContext(Dispatchers.IO) {
            try {
                mainPageService.getAreaHospital(idParent)
            } catch (e: Exception) {
                null
            }
        }
    }
}
