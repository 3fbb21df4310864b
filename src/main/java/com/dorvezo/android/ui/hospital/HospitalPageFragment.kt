/*
 * Shows a paged, filterable list of hospitals, with the filter state kept in plain fields, joined
 * into a query string and sent to HospitalPageViewModel. The view model's two LiveData streams
 * feed the list and, once, the drop-down menu. The chips option_range, option_price and
 * option_item mirror the chosen distance, area and item, and option_clear is shown while any chip
 * is shown. Every menu pick, chip tap, search or error retry goes through startLoading, which
 * rebuilds urlParams, requests the conditions again and reloads the first page. The first
 * successful conditions response fills the bean lists shared with filterBean, and only then is
 * DropMenuAdapter built.
 */
package com.dorvezo.android.ui.hospital

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.logW
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.TopConditions
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.ui.hospital.menu.DropMenuAdapter
import com.dorvezo.android.ui.hospital.menu.demobean.AreaBean
import com.dorvezo.android.ui.hospital.menu.demobean.CityBean
import com.dorvezo.android.ui.hospital.menu.demobean.FilterBean
import com.dorvezo.android.ui.hospital.menu.demobean.InstitutionPriceBean
import com.dorvezo.android.ui.hospital.menu.demobean.LinkageSonBean
import com.dorvezo.android.ui.hospital.menu.demobean.ProvinceBean
import com.dorvezo.android.ui.hospital.menu.demobean.SortTitleBean
import com.dorvezo.android.ui.hospital.menu.filter.FilterTypeBean
import com.dorvezo.android.ui.hospital.menu.filter.interfaces.OnFilterDoneListener
import com.dorvezo.android.util.GlobalUtil
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_hospital_page.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

/**
 * Acts as its own OnFilterDoneListener, so the menu reports each finished pick back to
 * onFilterDone.
 */
class HospitalPageFragment : BaseFragment(), OnFilterDoneListener {
    private var aBeans: MutableList<AreaBean>? = null
    private lateinit var adapter: HospitalPageAdapter
    private var areaBeans: MutableList<AreaBean>? = null
    private var cBeans: MutableList<CityBean>? = null
    private var cityBeans: MutableList<CityBean>? = null
    /**
     * Distance filter value; 0 is the no-distance value that the chips reset to, and it is still
     * sent as distance=0.
     */
    var distance = 0
    private lateinit var dropMenuAdapter: DropMenuAdapter
    private var filterBean: FilterBean? = null
    private var filterTypeBeans: MutableList<FilterTypeBean>? = null
    /**
     * Area id from the second-level menu; 0 is the reset value set by option_price and
     * option_clear.
     */
    var linkageid = 0
    /**
     * pBeans, cBeans and aBeans receive the flattened levels of city_info, with each entry's pid
     * pointing at its parent.
     */
    private var pBeans: MutableList<ProvinceBean>? = null
    private var priceBeans: MutableList<InstitutionPriceBean>? = null
    private var provinceBeans: MutableList<ProvinceBean>? = null
    private var sortListData: MutableList<SortTitleBean>? = null
    /**
     * Created on first use, which is the onInitConditions call in initData, with the factory taken
     * from InjectorUtil.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getHospitalPageViewModelFactory()).get(HospitalPageViewModel::class.java) }
    /**
     * Guards the one-time menu build in the conditions observer, because startLoading requests the
     * conditions again on every filter change.
     */
    private var isFirstLoading = true
    /**
     * Starts empty, so the first onRefresh in onActivityCreated runs with no filter parameters
     * until startLoading overwrites it.
     */
    var urlParams: String? = ""
    var level : String = ""
    var service: String = ""
    /**
     * Kept as a String because it goes straight into item=; "0" is the value that the chips reset
     * it to.
     */
    var linkageItem = "0"
    var order : String = ""
    var search: String = ""

    companion object {
        fun newInstance(): HospitalPageFragment {
            return HospitalPageFragment();
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_hospital_page, container, false)
        return super.onCreateView(rootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listSearch.setOnEditorActionListener(EditorActionListener())
        // The app-wide city is shown only when its string form is non-empty; otherwise the
        // layout's own text stays.
        if (DorvezoApplication.city.toString().isNotEmpty()) {
            currentCity.text = DorvezoApplication.city.toString()
        }

        // All four chips start hidden because no filter is active yet.
        option_range.visibility = View.GONE

        option_price.visibility = View.GONE

        option_item.visibility = View.GONE

        option_clear.visibility = View.GONE

        // Resets every filter field except search, so a typed search still applies after the
        // clear.
        option_clear.setOnClickListener {
            level = ""
            service = ""
            distance = 0
            linkageItem = "0"
            linkageid = 0
            order = ""
            option_range.visibility = View.GONE
            option_price.visibility = View.GONE
            option_item.visibility = View.GONE
            option_clear.visibility = View.GONE
            startLoading()
        }

        // Each chip resets only its own fields, and option_clear is hidden only when the other two
        // chips are also gone.
        option_range.setOnClickListener {
            distance = 0
            if (option_item.visibility != View.VISIBLE && option_price.visibility != View.VISIBLE) {
                option_clear.visibility = View.GONE
            }
            option_range.visibility = View.GONE
            startLoading()
        }



        // The area chip also blanks level and service along with linkageid.
        option_price.setOnClickListener {
            level = ""
            service = ""
            linkageid = 0
            if (option_item.visibility != View.VISIBLE && option_range.visibility != View.VISIBLE) {
                option_clear.visibility = View.GONE
            }
            option_price.visibility = View.GONE
            startLoading()
        }


        option_item.setOnClickListener {
            linkageItem = "0"
            if (option_range.visibility != View.VISIBLE && option_price.visibility != View.VISIBLE) {
                option_clear.visibility = View.GONE
            }
            option_item.visibility = View.GONE
            startLoading()
        }

        initView()
        initData()

        adapter = HospitalPageAdapter(this, viewModel.dataList)
        recyclerView.let {
            LinearLayoutManager(activity).let { manager -> it.layoutManager = manager }
            it.adapter = adapter
            // Item animations are off, so replacements and range inserts redraw without animating.
            it.itemAnimator = null
        }
        // Pull-to-refresh reuses the urlParams last built by startLoading; load-more passes
        // nothing here, and the observer stores the next page URL in viewModel.nextPageUrl.
        refreshLayout.setOnRefreshListener { viewModel.onRefresh(urlParams) }
        refreshLayout.setOnLoadMoreListener { viewModel.onLoadMore() }
        observe()
        viewModel.onRefresh(urlParams)
    }

    /**
     * Hides the keyboard only when some view in the activity has focus; any exception, such as one
     * from a missing activity, is logged and ignored.
     */
    private fun hideSoftKeyboard() {
        try {
            val currentFocus = activity.currentFocus
            if (currentFocus != null) {
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            logW(TAG, e.message, e)
        }
    }

    /**
     * Every list starts empty here and is filled only by the conditions observer.
     */
    private fun initView() {
        filterBean = FilterBean()
        filterTypeBeans = ArrayList()
        provinceBeans = ArrayList()
        cityBeans = ArrayList()
        areaBeans = ArrayList()
        pBeans = ArrayList()
        cBeans = ArrayList()
        aBeans = ArrayList()
        priceBeans = ArrayList()
        sortListData = ArrayList()
    }

    private fun initData() {
        viewModel.onInitConditions()
        // filterBean holds references to these lists, not copies, and they are filled later by the
        // observer. The lists must therefore never be replaced, and initView, which creates them,
        // must run first.
        filterBean!!.province = provinceBeans
        filterBean!!.setP(pBeans)
        filterBean!!.setC(cBeans)
        filterBean!!.a = aBeans
        filterBean!!.price = priceBeans
    }

    /**
     * Builds the drop-down filter menu from the loaded conditions.
     */
    private fun initFilterDropDownView() {
        // Runs only from the conditions observer after all the lists are filled, so the menu opens
        // with data already in place.
        dropMenuAdapter = DropMenuAdapter(activity, titleList, this)
        dropMenuAdapter.setSortListData(sortListData)
        dropMenuAdapter.setFilterBean(filterBean)
        dropMenuAdapter.setFilterTypeBeanList(filterTypeBeans)
        dropDownMenu?.setMenuAdapter(dropMenuAdapter)
        // A distance pick stores the distance, reloads, and then shows the range chip; the first
        // and last arguments are ignored.
        dropMenuAdapter.setOnPlaceCallbackListener { _: String?, distance: Int, rangeName: String, _: String? ->
            this.distance = distance
            startLoading()
            showRange(rangeName)
        }
        // An item pick stores itemId as text for item= and shows the item chip.
        dropMenuAdapter.OnPlaceDoubleCallbackListener { _: String?, itemName: String, itemId: Int ->
            linkageItem = itemId.toString()
            startLoading()
            showItem(itemName)
        }
        // When cityId is 0 the first id and label are used. Otherwise the second-level id cityId
        // and its label cityName win.
        dropMenuAdapter.setOnSecondPlaceCallbackListener { provinceName: String, provinceId: Int, cityName: String, cityId: Int ->
            if (cityId == 0) {
                // Example: provinceId 5 with cityId 0 gives linkageid 5 and the province label,
                // while cityId 12 gives linkageid 12 and the city label.
                linkageid = provinceId
                showArea(provinceName)
            } else {
                showArea(cityName)
                linkageid = cityId
            }
            startLoading()
        }

        // The chosen sort value is kept as text for order=; no chip is shown for sorting.
        dropMenuAdapter.setOnSortCallbackListener { sortType: String? ->
            order = sortType.toString()
            startLoading()
        }
    }

    /**
     * Titles of the drop-down menu tabs.
     */
    val titleList = arrayOf("\u53d7\u6b22\u8fce\u5ea6", "\u4f4d\u7f6e\u8ddd\u79bb", "\u9879 \u76ee", "\u5730 \u533a")

    /**
     * Only sets the tab's indicator text and closes the menu; the reload itself comes from the
     * adapter callbacks, and urlValue is not used.
     */
    override fun onFilterDone(position: Int, positionTitle: String?, urlValue: String?) {
        dropDownMenu!!.setPositionIndicatorText(position, positionTitle)
        dropDownMenu!!.close()
    }

    private fun showItem(itemName: String) {
        option_item.text = itemName
        option_item.visibility = View.VISIBLE
        if (option_clear.visibility != View.VISIBLE) {
            option_clear.visibility = View.VISIBLE
        }
    }

    /**
     * The area label goes into option_price, so tapping that chip is what clears linkageid.
     */
    private fun showArea(itemName: String) {
        option_price.text = itemName
        option_price.visibility = View.VISIBLE
        if (option_clear.visibility != View.VISIBLE) {
            option_clear.visibility = View.VISIBLE
        }
    }

    private fun showRange(itemName: String) {
        option_range.text = itemName
        option_range.visibility = View.VISIBLE
        if (option_clear.visibility != View.VISIBLE) {
            option_clear.visibility = View.VISIBLE
        }
    }

    private fun observe() {
        // The observer cannot tell which request produced a result, so it reads
        // refreshLayout.state: Loading appends the rows, while None or Refreshing replaces them.
        viewModel.dataListLiveData.observe(viewLifecycleOwner, Observer { result ->
            val response = result.getOrNull()
            if (response != null) {
                loadFinished()
                // Example: next_url u with 11 rows becomes
                // u&level=&service=&distance=&item=&order=, while with 10 rows or fewer u is kept
                // as it is.
                if (response.data.list.size > 10) {
                    viewModel.nextPageUrl = "${response.data.next_url}&level=&service=&distance=&item=&order="
                } else {
                    viewModel.nextPageUrl = response.data.next_url
                }
                // An empty first page or reload clears the list and shows the error view. An empty
                // load-more page keeps the loaded pages and only ends paging below.
                if (response.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()) {
                    refreshLayout.closeHeaderOrFooter()
                    viewModel.dataList.clear()
                    adapter.notifyDataSetChanged()
                    loadFailed("\u6ca1\u6709\u6570\u636e!")
                    return@Observer
                } else if (response.data.list.isNullOrEmpty() && viewModel.dataList.isNotEmpty() && refreshLayout.state != RefreshState.Loading) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    viewModel.dataList.clear()
                    adapter.notifyDataSetChanged()
                    loadFailed("\u6ca1\u6709\u6570\u636e!")
                    return@Observer
                }
                // In any other state the rows are not added, but the paging state below is still
                // updated.
                when (refreshLayout.state) {
                    RefreshState.None, RefreshState.Refreshing -> {
                        viewModel.dataList.clear()
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyDataSetChanged()
                    }
                    RefreshState.Loading -> {
                        // oldSize is read before addAll so that the inserted range starts at the
                        // first new row; for example, 20 rows plus 10 new ones notifies positions
                        // 20 to 29.
                        val oldSize = viewModel.dataList.size
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyItemRangeInserted(oldSize, response.data.list.size)
                    }
                    else -> {}
                }
                // A missing or empty next_url ends paging; otherwise the footer is closed and the
                // no-more flag is cleared so that load-more can fire again.
                if (response.data.next_url.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.closeHeaderOrFooter()
                    refreshLayout.setNoMoreData(false)
                }
            } else {
                // On failure, an empty list is replaced by the error view, while a list with rows
                // stays on screen and the message is shown as a toast.
                val errMsg = ResponseHandler.getFailureTips(result.exceptionOrNull())
                if (viewModel.dataList == null || viewModel.dataList.isEmpty())
                    loadFailed(errMsg)
                else
                    errMsg.showToast()
                refreshLayout.closeHeaderOrFooter()
            }
        })

        // Turns the conditions response into the lists the menu reads: items go to
        // filterTypeBeans, order to sortListData, distance to one ProvinceBean with CityBean
        // children, and city_info to the flat three-level lists.
        viewModel.dataListItem.observe(viewLifecycleOwner, Observer { result ->
            val response = result.getOrNull()
            if (response != null) {
                if (isFirstLoading) {
                    val list: MutableList<TopConditions.Item> = response.data.item.toMutableList()
                    for (i in list.indices) {
                        val bean = FilterTypeBean()
                        bean.desc = list[i].name
                        val beans: MutableList<LinkageSonBean> = ArrayList()
                        for (j in list[i].child.indices) {
                            val sonBean = LinkageSonBean()
                            // Child values must be numeric strings, because toInt is used with no
                            // fallback.
                            sonBean.id = list[i].child[j].value.toInt()
                            sonBean.name = list[i].child[j].name
                            beans.add(sonBean)
                        }
                        bean.child = beans
                        filterTypeBeans?.add(bean)
                    }
                    val orderBean = response.data.order
                    for (i in orderBean.child.indices) {
                        // Options whose names contain either of two fixed labels are left out of
                        // the sort menu.
                        if (!orderBean.child[i].name.contains("\u9500\u91cf\u4f18\u5148") && !orderBean.child[i].name.contains("\u4ef7\u683c\u4f18\u5148")) {
                            val bean = SortTitleBean()
                            bean.name = orderBean.child[i].name
                            bean.id = orderBean.child[i].value
                            sortListData?.add(bean)
                        }
                    }
                    // This local shadows the distance field, so the loop does not change the
                    // active distance filter.
                    val distance = response.data.distance
                    for (i in distance.child.indices) {
                        val bean = CityBean()
                        bean.id = distance.child[i].value.toInt()
                        bean.name = distance.child[i].name
                        cityBeans?.add(bean)
                    }
                    // All distance options sit under a single ProvinceBean named after the
                    // distance condition, and no id is set on it.
                    val oneDIS = ProvinceBean()
                    oneDIS.name = distance.name
                    provinceBeans?.add(oneDIS)
                    // The cast holds because initView created cityBeans as an ArrayList.
                    oneDIS.child = cityBeans as ArrayList<CityBean>?
                    val cityInfo = response.data.city_info
                    // city_info is flattened, so pBeans, cBeans and aBeans each get one level with
                    // no nesting, and the pid values are the only links between levels.
                    for (i in cityInfo.indices) {
                        val p = ProvinceBean()
                        p.id = cityInfo[i].linkageid.toInt()
                        p.name = cityInfo[i].name
                        p.pid = cityInfo[i].parentid
                        pBeans?.add(p)
                        for (j in cityInfo[i].child.indices) {
                            val c = CityBean()
                            c.id = cityInfo[i].child[j].linkageid.toInt()
                            c.name = cityInfo[i].child[j].name
                            c.pid = cityInfo[i].child[j].parentid
                            cBeans?.add(c)
                            for (k in cityInfo[i].child[j].child.indices) {
                                val a = AreaBean()
                                a.id = cityInfo[i].child[j].child[k].linkageid.toInt()
                                a.name = cityInfo[i].child[j].child[k].name
                                a.pid = cityInfo[i].child[j].child[k].parentid
                                aBeans?.add(a)
                            }
                        }
                    }
                    initFilterDropDownView()
                }
            }
            // The flag is cleared by the first successful response, so a failed one leaves the menu
            // to the next conditions request.
            if (response != null) isFirstLoading = false
            if (response == null) {
                val errMsg = ResponseHandler.getFailureTips(result.exceptionOrNull())
                if (viewModel.dataList.isEmpty())
                    loadFailed(errMsg)
                else
                    errMsg.showToast()
            }
        })
    }

    /**
     * Closes the analytics page record keyed by this fragment's class name.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.name)

    }

    /**
     * Unregisters from EventBus and detaches rootView from any parent it still has.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        if (rootView?.parent != null) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }
    }

    /**
     * Rebuilds the params, then requests the conditions again; once isFirstLoading is false their
     * result no longer rebuilds the menu. It then reloads the first page with the new params.
     */
    override fun startLoading() {
        super.startLoading()
        urlParams = SplicingUrlParam()
        viewModel.onInitConditions()
        viewModel.onRefresh(urlParams)
    }

    /**
     * The search text is URL-encoded; the other values are joined in as they are. Every key is
     * always present, even when empty.
     */
    private fun SplicingUrlParam(): String {
        // Example: distance 500, item "3", search "a b" and the other fields blank or 0 give
        // &level=&service=&distance=500&item=3&order=&search=a+b&linkageid=0.
        return "&level=${level}&service=${service}&distance=${distance}&item=${linkageItem}&order=${order}&search=${URLEncoder.encode(search, "UTF-8")}&linkageid=${linkageid}"
    }

    /**
     * Hides the in-page loading view as soon as any page arrives.
     */
    override fun loadFinished() {
        super.loadFinished()
        loading?.visibility = View.GONE
    }

    /**
     * A null message falls back to the unknown-error string, and the error view's retry runs
     * startLoading with the current filters.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) { startLoading() }
    }

    /**
     * Subscribed on the main thread; the event is accepted and nothing is done with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(messageEvent: MessageEvent) {
    }

    /**
     * Only the search action stores the text, reloads and then hides the keyboard; returning true
     * consumes every editor action, including the others.
     */
    inner class EditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    search = listSearch.text.toString()
                    startLoading()
                    hideSoftKeyboard()
                }
            }
            return true
        }
    }
}
