/*
 * Shows shop listings in a two-column grid, loaded page by page through ShoppingViewModel and
 * narrowed by city, distance, category item, price, sort order and the search box. The filter
 * choices live in mutable properties, and every change goes through startLoading, which turns them
 * into a query string with SplicingUrlParam and asks the view model to refresh. onActivityCreated
 * wires the views, registers the two LiveData observers and then requests the filter conditions.
 * The first conditions result fills the bean lists and only then builds the drop-down menu. That
 * menu's callbacks update the filters and show removable chips, including a clear-all chip.
 */
package com.dorvezo.android.ui.shopping

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.customize.CityPicker
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.extension.logW
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.ui.shopping.dropdownmenuplus.DropMenuAdapter
import com.dorvezo.android.ui.hospital.menu.demobean.AreaBean
import com.dorvezo.android.ui.hospital.menu.demobean.CityBean
import com.dorvezo.android.ui.hospital.menu.demobean.FilterBean
import com.dorvezo.android.ui.hospital.menu.demobean.InstitutionPriceBean
import com.dorvezo.android.ui.hospital.menu.demobean.LinkageSonBean
import com.dorvezo.android.ui.hospital.menu.demobean.ProvinceBean
import com.dorvezo.android.ui.hospital.menu.demobean.SortTitleBean
import com.dorvezo.android.ui.hospital.menu.filter.DropDownMenu
import com.dorvezo.android.ui.hospital.menu.filter.FilterTypeBean
import com.dorvezo.android.ui.hospital.menu.filter.interfaces.OnFilterDoneListener
import com.dorvezo.android.util.GlobalUtil
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.net.URLEncoder

/**
 * Passed as the listener to DropMenuAdapter in initFilterDropDownView, so a finished pick comes
 * back through onFilterDone.
 */
class ShoppingMallFragment : BaseFragment(), OnFilterDoneListener {

    /**
     * Created on first access from the injected factory and scoped to this fragment, so the view
     * model and its dataList outlive view recreation within the fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getShoppingViewModelFactory())[ShoppingViewModel::class.java]
    }
    /**
     * Assigned in onActivityCreated before observe registers the observers, because both observers
     * use it to send change notifications.
     */
    private lateinit var adapter: ShoppingAdapter
    /**
     * Assigned only in initFilterDropDownView, which runs once, when the first conditions result
     * carries data.
     */
    private lateinit var dropMenuAdapter: DropMenuAdapter

    /**
     * These lists are created empty in initView and stay empty until the first conditions result
     * fills them in observe. initData hands the price and province lists to filterBean before that
     * happens.
     */
    private var sortListData: ArrayList<SortTitleBean>? = null
    private var provinceBeans: ArrayList<ProvinceBean>? = null
    private var cityBeans: ArrayList<CityBean>? = null
    private var areaBeans: ArrayList<AreaBean>? = null
    private var priceBeans: ArrayList<InstitutionPriceBean>? = null
    private var filterTypeBeans: ArrayList<FilterTypeBean>? = null
    private lateinit var filterBean: FilterBean
    /**
     * Holds the last query string built by startLoading. Pull-to-refresh builds its own string and
     * leaves this field unchanged.
     */
    var urlParams: String? = ""

    /**
     * Stays true until a conditions result carries data. It gates the one-time building of the
     * filter lists, and lets a retry from loadFailed request the conditions again.
     */
    private var isFirstLoading = true
    /**
     * Holds the linkage id of the city picked in CityPicker and is 0 until one is picked.
     * clearCondition does not reset it, so the chosen city survives a clear.
     */
    var current_city_linkageid=0;
    /**
     * These defaults are the same values clearCondition restores. A chip tap restores only its own
     * field.
     */
    var price="0"
    var distance=0
    var linkageItem="0"
    var order=""
    /**
     * Written on an IME search and on a retry, but SplicingUrlParam reads the search box directly
     * instead of this field.
     */
    var search=""
    /**
     * Holds the four tab titles for the drop-down menu, in the order DropMenuAdapter receives
     * them.
     */
    val titleList = arrayOf("受欢迎度", "位置距离", "价格排序", "筛 选")

    companion object {
        fun newInstance(): ShoppingMallFragment {
            return ShoppingMallFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container. BaseFragment's
        // onCreateView(View) decides which view is returned.
        val view = inflater.inflate(R.layout.fragment_shopping_mall, container, false)

        return super.onCreateView(view)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<EditText>(R.id.listSearch).setOnEditorActionListener(EditorActionListener())
        if(DorvezoApplication.city.toString().isNotEmpty()){
            view!!.findViewById<TextView>(R.id.currentCity).text=DorvezoApplication.city.toString()
        }
        // All four chips start hidden. A chip appears only after its filter is chosen through the
        // drop-down callbacks.
        view!!.findViewById<TextView>(R.id.option_range).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_price).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_item).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_clear).visibility = View.GONE
        // Resets every filter except the city and search text, hides all chips, and reloads.
        view!!.findViewById<TextView>(R.id.option_clear).setOnClickListener {
           clearCondition()
            startLoading()
        }
        // Each chip resets only its own filter, hides itself and reloads. It hides the clear chip
        // only when neither of the other two chips is visible. Example: with the range and price
        // chips shown, tapping range keeps the clear chip because price is still visible.
        view!!.findViewById<TextView>(R.id.option_range).setOnClickListener {
            distance=0
            if(view!!.findViewById<TextView>(R.id.option_item).visibility != View.VISIBLE&&view!!.findViewById<TextView>(R.id.option_price).visibility != View.VISIBLE)
                view!!.findViewById<TextView>(R.id.option_clear).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.option_range).visibility = View.GONE
            startLoading()
        }
        view!!.findViewById<TextView>(R.id.option_price).setOnClickListener {
            price="0"
            if(view!!.findViewById<TextView>(R.id.option_item).visibility != View.VISIBLE&&view!!.findViewById<TextView>(R.id.option_range).visibility != View.VISIBLE)
                view!!.findViewById<TextView>(R.id.option_clear).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.option_price).visibility = View.GONE
            startLoading()
        }
        view!!.findViewById<TextView>(R.id.option_item).setOnClickListener {
            linkageItem="0"
            if(view!!.findViewById<TextView>(R.id.option_range).visibility != View.VISIBLE&&view!!.findViewById<TextView>(R.id.option_price).visibility != View.VISIBLE)
                view!!.findViewById<TextView>(R.id.option_clear).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.option_item).visibility = View.GONE
            startLoading()
        }
        // The arrow turns up while the picker is open. setArrow only turns it back down, while
        // setCity also records the city and reloads.
        view!!.findViewById<LinearLayout>(R.id.city_select).setOnClickListener{

            view!!.findViewById<ImageView>(R.id.select_city_arrow).setImageDrawable(ContextCompat.getDrawable(
                activity!!, R.drawable.white_arrow_up))
            XPopup.Builder(context)
                .asCustom(CityPicker(
                    activity!!,
                    object :CityPicker.CitySelectedListener{
                        override fun setCity(city: Area.AreaItem) {
                            view!!.findViewById<ImageView>(R.id.select_city_arrow).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.white_arrow_down))
                            view!!.findViewById<TextView>(R.id.currentCity).text=city.name
                            // Parsed with toInt, which throws NumberFormatException for
                            // non-numeric text. Picking a city then resets distance, price, item
                            // and order before reloading.
                            current_city_linkageid=city.linkageid.toInt()
                            clearCondition()
                            startLoading()
                        }

                        override fun setArrow() {
                            view!!.findViewById<ImageView>(R.id.select_city_arrow).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.white_arrow_down))
                        }

                    }
                )).show()

        }
        // initView must run first, because initData reads filterBean and the lists that initView
        // creates. In the other order the lateinit filterBean would throw.
        initView()
        initData()
        // The adapter shares viewModel.dataList, and observe edits that same list before sending
        // each notification.
        adapter = ShoppingAdapter(this, viewModel.dataList)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 2)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // With no item animator, full reloads and appended pages show without change animations.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // Pull-to-refresh calls the view model directly with a fresh query. That skips
        // BaseFragment.startLoading and leaves urlParams as it was.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.onRefresh(SplicingUrlParam())
        }
        // Load-more passes no query. observe stores each page's next_url in viewModel.nextPageUrl
        // before the page is merged.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { viewModel.onLoadMore() }

        observe()
        viewModel.onInitConditions()
    }
    inner class EditorActionListener : TextView.OnEditorActionListener {

        /**
         * Returns true for every action, so the editor action is always consumed, even when it is
         * not a search.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search=view!!.findViewById<EditText>(R.id.listSearch)?.text.toString()
                startLoading()
                hideSoftKeyboard()
            }
            return true
        }
    }
    /**
     * 隐藏软键盘
     */
    private fun hideSoftKeyboard() {
        // Hides the keyboard only when some view in the activity has focus. A null activity or any
        // other exception is logged rather than thrown.
        try {
            val currentFocus = activity!!.currentFocus
            if (currentFocus != null) {
                val inputMethodManager = (activity!!
                    .getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: java.lang.Exception) {
            logW(TAG, e.message, e)
        }
    }

    /**
     * Creates a new FilterBean and fresh empty lists each time onActivityCreated runs.
     */
    private fun initView() {

        filterBean = FilterBean()
        /**省份**/
        provinceBeans = ArrayList()
        /**分类**/
        filterTypeBeans = ArrayList<FilterTypeBean>()
        /**城市**/
        cityBeans = ArrayList()

        /**县城**/
        areaBeans = ArrayList()

        /**价格**/
        priceBeans = ArrayList()
        /**排序**/
        sortListData = ArrayList()
    }
    private fun initData() {

        filterBean.price = priceBeans
        filterBean.province = provinceBeans
    }
    /**
     * Runs once, after the lists are filled. Each callback stores one filter value, reloads, and
     * shows the matching chip. The sort callback shows no chip.
     */
    private fun initFilterDropDownView() {

        dropMenuAdapter = DropMenuAdapter(activity!!, titleList,this)
        dropMenuAdapter.setSortListData(sortListData)
        dropMenuAdapter.setFilterBean(filterBean)
        dropMenuAdapter.setFilterTypeBeanList(filterTypeBeans)

        // If the menu view is missing, the adapter is not attached, but the callbacks are still
        // registered.
        var menu:DropDownMenu?=view!!.findViewById<DropDownMenu>(R.id.dropDownMenu)
        menu?.setMenuAdapter(dropMenuAdapter)
        dropMenuAdapter.setOnPlaceCallbackListener {
                provinceName,
                value,
                weizhiName,
                areaName
            ->
            distance=value
            startLoading()
            showRange(weizhiName)
        }
        // 监听选择分类
        dropMenuAdapter.OnPlaceDoubleCallbackListener{
                categoryName,
                itemName,
                value
            ->
            linkageItem=value.toString()
            startLoading()
            showItem(itemName)
        }

        // 监听选择价格
        dropMenuAdapter.setOnPriceCallbackListener{priceId: String,
                                                          priceText: String
            ->
            price=priceId.replace("元","")
            startLoading()
            showPrice(priceText)
        }
        // 排序点击事件
        dropMenuAdapter.setOnSortCallbackListener { sortId ->

            order=sortId
            startLoading()
        }
    }

    /**
     * Sets the indicator text on the tab at position and closes the menu. urlValue is not used.
     */
    override fun onFilterDone(position: Int, positionTitle: String?, urlValue: String?) {
        view!!.findViewById<DropDownMenu>(R.id.dropDownMenu).setPositionIndicatorText(
            position,
            positionTitle)
        view!!.findViewById<DropDownMenu>(R.id.dropDownMenu).close()
    }

    /**
     * Starts the first load through the same path as every filter change.
     */
    override fun loadDataOnce() {

        super.loadDataOnce()
        startLoading()
    }
    /**
     * Calls super first, then rebuilds the query from the current filters, stores it in urlParams
     * and asks for the first page.
     */
    override fun startLoading() {
        super.startLoading()
         urlParams=SplicingUrlParam()
        viewModel.onRefresh(urlParams)
    }

     /**
      * Keeps current_city_linkageid and the search box text, so a clear still returns results for
      * the chosen city and search term.
      */
     fun clearCondition(){

        price="0"
        distance=0
        linkageItem="0"
        order=""
        view!!.findViewById<TextView>(R.id.option_range).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_price).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_item).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.option_clear).visibility = View.GONE
    }

    /*
    随着条件的变化而变化的请求参数由这个函数拼接
     */
    private fun SplicingUrlParam():String{

        // Builds the query fragment with a leading "&" so it can be appended to a base URL. With
        // the defaults, city 12 and the search box holding "tea", it gives
        // "&price=0&distance=0&item=0&order=&linkageid=12&search=tea". The search value is read
        // from the EditText at call time, not from the search property, and is URL-encoded; the
        // other values are inserted as-is.
        return "&price=$price&distance=$distance&item=$linkageItem&order=$order&linkageid=${current_city_linkageid}&search=${URLEncoder.encode(view!!.findViewById<EditText>(R.id.listSearch)?.text.toString(), "UTF-8")}"
    }

    override fun loadFailed(msg: String?) {
        // Passes msg to BaseFragment before showing the error view with a retry action.
        super.loadFailed(msg)
        // Retrying re-reads the search box before reloading, and asks for the filter conditions
        // again while none have arrived.
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
            if (isFirstLoading) viewModel.onInitConditions()
            search=view!!.findViewById<EditText>(R.id.listSearch)?.text.toString()
            startLoading() }
    }
    /**
     * Only a RefreshEvent for this exact class is handled. Events for other classes are ignored.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is RefreshEvent -> if (javaClass == messageEvent.activityClass) {
                // autoRefresh runs the header refresh, which calls the refresh listener set in
                // onActivityCreated.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                // A null adapter counts as 0 items, and the list scrolls to the top only when
                // something is shown.
                if (view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0 > 0) {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                }
            }
        }
    }

    /**
     * showItem, showPrice and showRange each set the chip text and make both that chip and the
     * clear chip visible.
     */
    private fun showItem(itemName: String) {
        view!!.findViewById<TextView>(R.id.option_item).text=itemName
        view!!.findViewById<TextView>(R.id.option_item).visibility = View.VISIBLE
        if(view!!.findViewById<TextView>(R.id.option_clear).visibility != View.VISIBLE)
            view!!.findViewById<TextView>(R.id.option_clear).visibility = View.VISIBLE
    }
    private fun showPrice(itemName: String) {
        view!!.findViewById<TextView>(R.id.option_price).text=itemName
        view!!.findViewById<TextView>(R.id.option_price).visibility = View.VISIBLE
        if(view!!.findViewById<TextView>(R.id.option_clear).visibility != View.VISIBLE)
            view!!.findViewById<TextView>(R.id.option_clear).visibility = View.VISIBLE
    }
    private fun showRange(itemName: String) {
        view!!.findViewById<TextView>(R.id.option_range).text=itemName
        view!!.findViewById<TextView>(R.id.option_range).visibility = View.VISIBLE
        if(view!!.findViewById<TextView>(R.id.option_clear).visibility != View.VISIBLE)
            view!!.findViewById<TextView>(R.id.option_clear).visibility = View.VISIBLE
    }
    private fun observe() {
        // Each page result is merged into viewModel.dataList according to the refresh layout's
        // state, then the adapter is notified.
        viewModel.dataListLiveData.observe(viewLifecycleOwner) { result ->
            val data = result.getOrNull()
            // A failed page result shows the error view when nothing is listed; with items shown,
            // only a toast, and the items stay.
            if (data == null) {
                if (viewModel.dataList.isNotEmpty()) ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                else loadFailed("没有数据!")
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                return@observe
            }

            // Runs for every successful result, including an empty one. The next-page URL is
            // stored before the list is merged.
            loadFinished()
            viewModel.nextPageUrl = data.data.next_url
            // An empty first page with nothing listed closes the header or footer and shows the
            // no-data view.
            if (data.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()){
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                viewModel.dataList.clear()
                adapter.notifyDataSetChanged()
                loadFailed("没有数据!")
                return@observe
            }

            // An empty reload while items are shown clears the list and shows the no-data view. An
            // empty load-more page appends nothing below, and paging ends.
            if (data.data.list.isNullOrEmpty() && viewModel.dataList.isNotEmpty() && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state != RefreshState.Loading) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                viewModel.dataList.clear()
                adapter.notifyDataSetChanged()
                loadFailed("没有数据!")
                return@observe
            }


            // None and Refreshing replace the whole list, while Loading appends. Example: with 20
            // items shown, a load-more page of 10 gives notifyItemRangeInserted(20, 10). Any other
            // state leaves the list unchanged.
            when (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                RefreshState.None, RefreshState.Refreshing -> {
                    viewModel.dataList.clear()
                    viewModel.dataList.addAll(data.data.list)
                    adapter.notifyDataSetChanged()
                }
                RefreshState.Loading -> {
                    val oldCount = viewModel.dataList.size
                    viewModel.dataList.addAll(data.data.list)
                    adapter.notifyItemRangeInserted(oldCount, data.data.list.size)
                }
                else -> {}
            }

            // An empty or null next_url shows the no-more-data footer. Otherwise load-more is
            // enabled again, which matters after an earlier page had ended paging.
            if (data.data.next_url.isNullOrEmpty()) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
            }

        }

        // Handles the filter conditions requested by onInitConditions and by retries.
        viewModel.dataListItem.observe(viewLifecycleOwner) { result ->
            var conditions = result.getOrNull()
            if (conditions != null) {

                if (isFirstLoading) {



                    /**处理数据**/
                    /**分类处理**/
                    var opList = conditions!!.data.item.toMutableList()
                    for (i in 0 until opList.size) {
                        val bean = FilterTypeBean()

                        bean.desc = opList[i].name
                        val beans = ArrayList<LinkageSonBean>()

                        for (j in 0 until opList[i].child.size) {
                            val sonBean = LinkageSonBean()
                            sonBean.id = opList[i].child[j].value.toInt()
                            sonBean.name = opList[i].child[j].name
                            beans.add(sonBean)
                        }

                        bean.child = beans
                        filterTypeBeans?.add(bean)
                    }

                    // Copies every sort option except those whose name contains the string on the
                    // check line. Each kept option's value becomes the sort id.
                    var sortList = conditions!!.data.order
                    for (i in 0 until sortList.child!!.size) {



                        if (!sortList.child[i].name.contains("销量优先")) {
                            var sortBean = SortTitleBean()

                            sortBean.name = sortList.child[i].name
                            sortBean.id = sortList.child[i].value
                            sortListData?.add(sortBean)
                        }
                    }

                    // Each price child keeps its value as the id, and that id is later passed to
                    // the price callback.
                    var priceList = conditions!!.data.price
                    /**价格**/
                    for (i in 0 until priceList.child.size) {
                        var priceBean = InstitutionPriceBean()


                        priceBean.name = priceList.child[i].name
                        priceBean.id = priceList.child[i].value
                        priceBeans?.add(priceBean)
                    }

                    // The distance options become CityBean children of a single ProvinceBean,
                    // which is named after the distance group. So the place menu lists distances,
                    // and a pick there sets distance.
                    var chengShiList = conditions!!.data.distance
                    for(i in 0 until chengShiList.child!!.size){
                        val cityItem=CityBean()
                        cityItem.id=chengShiList!!.child!![i].value.toInt()
                        cityItem.name=chengShiList!!.child!![i].name
                                cityBeans?.add(cityItem)
                    }
                        val provinceBean = ProvinceBean()
                        provinceBean.name=chengShiList.name
                        provinceBeans?.add(provinceBean)

                    provinceBean.setChild(cityBeans)



                    // Built only after all four lists are filled, so the adapter receives them
                    // complete.
                    initFilterDropDownView()
                }
            }
            // Cleared after the first conditions result that carried data, so later results never
            // rebuild the filter lists or the drop-down menu.
            if (conditions != null) isFirstLoading = false
                // A failed conditions result leaves isFirstLoading true, so the next retry asks
                // for the conditions again. It shows the error view when nothing is listed, and
                // only a toast otherwise.
                if (conditions == null) {
                    val msg = ResponseHandler.getFailureTips(result.exceptionOrNull())
                    if (viewModel.dataList.isNullOrEmpty()) {
                        loadFailed(msg)
                    } else {
                        msg.showToast()
                    }
                }

        }

    }

}
