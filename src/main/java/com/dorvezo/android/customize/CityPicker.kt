/*
 * Shows a bottom sheet for picking a city in two levels, fetching each level's list through
 * MainPageService on an IO thread and touching views only on the main thread. onCreate loads the
 * first level and fills the location row and up to eleven recommended-city chips. Tapping a
 * first-level row that has children calls loadNextLevel, which swaps in the second list and shows
 * the chosen parent as a header that switches back. A final choice goes to the listener's setCity,
 * then smartDismiss, and onDismiss calls setArrow.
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
import com.dorvezo.android.logic.model.Area.AreaItem
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.layout_area_picker.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * listener may be null; every callback goes through ?. so the picker still works and dismisses
 * without one.
 */
class CityPicker(context: Context, var listener: CitySelectedListener?) : BottomPopupView(context) {

    private var data_level1: List<Area.DataItem>?=null
    val mainPageService = ServiceCreator.create(MainPageService::class.java)
    /**
     * Used only for picker_level_1; loadNextLevel builds its own manager for picker_level_2,
     * because a LayoutManager can be attached to only one RecyclerView.
     */
    val layoutManager=LinearLayoutManager(context)
    private lateinit var recommendArea:List<Area.RecommendArea>
    private lateinit var locationArea:Area.LocationArea
    override fun getImplLayoutId(): Int {
        return R.layout.layout_area_picker
    }

    override fun getPopupHeight(): Int {
        // Fixed height from dp2px(540f), whatever the length of the list.
        return dp2px(540f)
    }

    override fun onCreate() {
        super.onCreate()
        piker_title.text="请选择城市"
        // The header holding the chosen first-level name returns to the first list; the second
        // list is only hidden, so its adapter stays until the next drill-down replaces it.
        picker_level_1_selected.setOnClickListener {
            picker_level_2.visibility=View.GONE
            picker_level_1.visibility= View.VISIBLE
        }
        // Launched on Dispatchers.Main so views can be changed here; loadArea moves the request
        // itself to Dispatchers.IO. A null result leaves the first list without an adapter and
        // adds no chips.
        GlobalScope.launch(Dispatchers.Main) {
            val areaList= loadArea("")
            picker_level_1.layoutManager=layoutManager
            if(areaList!=null){
                picker_level_1.adapter=CityPickerAdapter(this@CityPicker,areaList.data,-1)
                data_level1=areaList.data
                recommendArea=areaList.recommend_area
                locationArea=areaList.location_area
                var city=locationArea.city
                // The location row is hidden when either the id or the name is blank; otherwise it
                // shows the name.
                if(city.linkageid==""||city.name==""){
                    location_layout.visibility=View.GONE
                }else{
                    location.text=city.name
                }
                // Indexes 0 to 3 fill the first row, 4 to 7 the second and 8 to 10 the third,
                // since index 7 is taken by the second branch first; with 12 items the last one
                // gets no chip.
                recommendArea.forEachIndexed { i, item->

                    val textView=TextView(context)
                    textView.layoutParams = LinearLayout.LayoutParams(dp2px(54f), dp2px(24f))
                    textView.setTextSize(13f)
                    textView.setTextColor(Color.GRAY)
                    textView.gravity=Gravity.CENTER

                    val params=textView.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(dp2px(0f), dp2px(0f), dp2px(8f), dp2px(0f))
                    textView.setPadding(dp2px(9f), dp2px(1f), dp2px(9f), dp2px(1f))
                    textView.setBackgroundResource(R.drawable.shape_radius_gray_10dp_bg)
                    // Only the chip label loses the 市 character; setCity still receives the full
                    // item name.
                    textView.text=item.name.replace("市","")
                    textView.setOnClickListener {
                        listener?.setCity(AreaItem(item.linkageid,item.name))
                        smartDismiss()
                    }
                    if(i<4){
                        recommend_layout.addView(textView)
                    }else if(i>=4&&i<8){
                        recommend_layout2.addView(textView)
                    }else if(i in 7..10){
                        recommend_layout3.addView(textView)
                    }
                }
            }
        }
        // locationArea is lateinit and is assigned only after a successful load; a tap before that
        // does nothing.
        location.setOnClickListener {
            if (!::locationArea.isInitialized) return@setOnClickListener
            listener?.setCity(locationArea.city)
            smartDismiss()
        }
    }

    /**
     * Returns null instead of throwing when the request fails, so callers only need a null check.
     */
    private suspend fun loadArea(linkageid:String): Area?{
        var result: Area?=null
        withContext(Dispatchers.IO){
            try {
                result = mainPageService.getAreaList(linkageid)
            } catch (e: Exception) {
                // a failed request leaves the result null
            }
        }
        return result
    }

    fun loadNextLevel(name:String,level:Int,id:String,loadHospital:Boolean){
        // The header changes at once, before the request; the list swap waits for the response.
        if(level==1){
            picker_level_2_selected.visibility=View.GONE
            picker_divider_1.visibility=View.GONE
            picker_divider_2.visibility=View.GONE
            picker_level_1_selected.text=name
            picker_level_1_selected.visibility=View.VISIBLE
        }
        GlobalScope.launch(Dispatchers.Main) {
            // A new manager each time, since the field's manager is already attached to
            // picker_level_1.
            val layoutManager=LinearLayoutManager(context)
            // Only level 1 is handled; for any other level the coroutine does nothing.
            if(level==1){
                picker_level_1.visibility= View.GONE
                picker_level_2.layoutManager=layoutManager
                var areaList= loadArea(id)
                // A failed load shows an empty list, not the cities of a region picked before.
                picker_level_2.adapter=CityPickerAdapter(this@CityPicker,areaList?.data ?: listOf(),-1)
                picker_level_2.visibility= View.VISIBLE

            }
        }
    }
    /**
     * setArrow runs on every dismissal, whether or not a city was chosen.
     */
    override fun onDismiss() {
        super.onDismiss()
        listener?.setArrow()
    }
    interface CitySelectedListener{
        fun setCity(city:AreaItem)
        fun setArrow()
    }
}
