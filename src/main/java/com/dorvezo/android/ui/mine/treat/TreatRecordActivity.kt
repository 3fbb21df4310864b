/*
 * Shows a paged list of treatment records and a form for adding or editing one, switching between
 * the two panels on one screen. Refresh and load-more gestures only ask the view model for data,
 * and the observer on dataListLiveData reads refreshLayout.state to decide whether the rows in
 * viewModel.dataList, which the adapter shares, are replaced or extended. The form collects
 * reason, date, hospital, method and price, and submitRecord sends them either as a new record or,
 * once showDetail(record) has set isUpdate and recordId, as an update. Submit and update results
 * come back through their own LiveData, and a success reloads the list.
 */
package com.dorvezo.android.ui.mine.treat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvezo.android.R
import com.dorvezo.android.customize.HospitalPicker
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.SubmitTreatRecord
import com.dorvezo.android.logic.model.TreatRecord
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopupext.listener.TimePickerListener
import com.lxj.xpopupext.popup.TimePickerPopup
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_treatment_record.*

import java.util.Date

class TreatRecordActivity : BaseActivity() {

    private lateinit var adapter: TreatRecordAdapter

    /**
     * Built lazily on first use, which happens when the adapter is created in onCreate, using the
     * factory from InjectorUtil.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getTreatRecordViewModelFactory())
            .get(TreatRecordViewModel::class.java)
    }

    /**
     * Id of the hospital chosen in the picker, or taken from the record being edited; it is sent
     * with the form and cleared by resetRecord.
     */
    var hospitalId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_treatment_record)
        treatRecordList.visibility = View.VISIBLE
        newTreatRecord.visibility = View.GONE
        tvTreatRecord.setOnClickListener { showList() }
        tvTreatDetail.setOnClickListener { showDetail() }
        treat_record_save.setOnClickListener { submitRecord() }
        text_record_time.setOnClickListener {
            edit_record_reason.clearFocus()
            XPopup.Builder(this)
                .asCustom(
                    TimePickerPopup(this)
                        .setTimePickerListener(object : TimePickerListener {
                            override fun onTimeChanged(date: Date?) {
                            }

                            // Builds a yyyy-MM-dd string from the deprecated Date getters, where
                            // year counts from 1900 and month from 0. Single-digit months and days
                            // get a leading zero, so month 0 with day 7 gives "-01-07".
                            override fun onTimeConfirm(date: Date, view: View?) {
                                val dt = (date.year + 1900).toString().let {
                                    "$it-"
                                } + (date.month + 1).toString().let {
                                    if (it.length == 1) "0$it" else it
                                }.let {
                                    "$it-"
                                } + date.date.toString().let {
                                    if (it.length == 1) "0$it" else it
                                }
                                text_record_time.text = dt
                            }
                        })
                )
                .show()
        }
        text_record_hospital.setOnClickListener {
            XPopup.Builder(this)
                .asCustom(
                    HospitalPicker(this, null, null, object :
                        HospitalPicker.HospitalSelectedListener {
                        // Keeps both the shown name and the id, because submitRecord sends both.
                        // The province and city callbacks are ignored.
                        override fun setHospital(hospital: AreaHospital.DataItem) {
                            text_record_hospital.text = hospital.companyname
                            hospitalId = hospital.id
                        }
                        override fun setProvince(province: Area.AreaItem) {}
                        override fun setCity(city: Area.AreaItem) {}
                    })
                )
                .show()
        }
        return_back.setOnClickListener {
            finish()
        }
        // The adapter gets the view model's list itself, so the observer edits that list in place
        // and then notifies the adapter.
        adapter = TreatRecordAdapter(this, viewModel.dataList)
        val manager = LinearLayoutManager(activity)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        // These handlers only start a request. The rows change later in the dataListLiveData
        // observer, which uses the refresh state to tell a pull-to-refresh from a load-more.
        refreshLayout.setOnRefreshListener { viewModel.onRefresh() }
        refreshLayout.setOnLoadMoreListener { viewModel.onLoadMore() }
        // 订阅ViewModel中的数据
        observe()
        // Initial load. The refresh state is None at this point, so the observer replaces the
        // rows.
        viewModel.onRefresh()
    }

    override fun setupViews() {
        super.setupViews()
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    /**
     * True only while the form holds an existing record. It is set by showDetail(record) and
     * cleared by showList, and while it is true showDetail() keeps the form contents.
     */
    private var isUpdate = false

    /**
     * Public entry point that forwards the id to the view model.
     */
    fun deleteRecord(id: String) {
        viewModel.onDeleteRecord(id)
    }

    private fun observe() {
        // Result wraps either a page or an exception. getOrNull is null only on failure, and that
        // case is handled in the else branch.
        viewModel.dataListLiveData.observe(this, { result ->
            val recordList = result.getOrNull()
            if (recordList != null) {
                // An empty first page or refresh shows the failure view with the empty message and
                // turns off pull-to-refresh; a page with rows hides the view and turns it back on.
                if (recordList.data.list.isEmpty() && refreshLayout.state != RefreshState.Loading) {
                    loadFailed("暂无数据")
                    refreshLayout.setEnableRefresh(false)
                } else {
                    loadErrorView?.visibility = View.GONE
                    loadErrorkRootView?.isClickable = false
                    refreshLayout.setEnableRefresh(true)
                }
                loadFinished()
                // The next-page url is stored before the early returns, so later load-more calls
                // see it even when this page came back empty.
                viewModel.nextPageUrl = recordList.data.next_url
                // With an empty page and nothing listed, only the header or footer is closed. An
                // empty load-more page means paging has ended.
                if (recordList.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()) {
                    refreshLayout.closeHeaderOrFooter()
                    return@observe
                }
                if (recordList.data.list.isNullOrEmpty() && refreshLayout.state == RefreshState.Loading) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    return@observe
                }

                // None covers the first load and Refreshing covers pull-to-refresh; both replace
                // all rows. In Loading, rows are appended and only the new range is notified, so
                // 10 listed rows plus a page of 10 inserts 10 items at position 10. Any other
                // state leaves the list unchanged.
                when (refreshLayout.state) {
                    RefreshState.None, RefreshState.Refreshing -> {
                        viewModel.dataList.clear()
                        viewModel.dataList.addAll(recordList.data.list)
                        adapter.notifyDataSetChanged()
                    }
                    RefreshState.Loading -> {
                        val count = viewModel.dataList.size
                        viewModel.dataList.addAll(recordList.data.list)
                        adapter.notifyItemRangeInserted(
                            count,
                            recordList.data.list.size
                        )
                    }
                    else -> {
                    }
                }
                // A null or empty next_url ends paging. Otherwise only the header or footer
                // closes, and load-more stays available.
                if (recordList.data.next_url.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.closeHeaderOrFooter()
                }
            } else {
                val error = ResponseHandler.getFailureTips(result.exceptionOrNull())
                // With nothing listed, the failure view is shown with a tap-to-retry. With rows on
                // screen, only a toast appears so the list stays visible.
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(error)
                } else {
                    error.showToast()
                }
                refreshLayout.closeHeaderOrFooter()
            }
        })

        viewModel.submitResultLiveData.observe(this, { result ->
            result.onSuccess {
                loadFinished()
                // Counts as success only when err_code is "0" and msg is blank. Any message is
                // shown as a toast, even when the code is "0".
                if (it.err_code == "0" && it.msg.isBlank()) {
                    "新增记录成功！".showToast()
                    // Clears the form and reloads the list, but stays on the form panel.
                    resetRecord()
                    viewModel.onRefresh()
                } else {
                    it.msg.showToast()
                }
            }.onFailure {
                val error = ResponseHandler.getFailureTips(it)
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(error)
                } else {
                    error.showToast()
                }
            }
        })

        viewModel.updateResultLiveData.observe(this, { result ->
            result.onSuccess {
                loadFinished()
                if (it.err_code == "0" && it.msg.isBlank()) {
                    "修改记录成功！".showToast()
                    viewModel.onRefresh()
                    // showList also drops isUpdate and recordId, so the next form opened from the
                    // tab is a new record.
                    showList()
                } else {
                    it.msg.showToast()
                }
            }.onFailure {
                val error = ResponseHandler.getFailureTips(it)
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(error)
                } else {
                    error.showToast()
                }
            }
        })

        viewModel.deleteResultLiveData.observe(this, { result ->
            val resultCode = result.getOrNull()
        })
    }

    private fun submitRecord() {
        val reason = edit_record_reason.text.toString()
        val time = text_record_time.text as String
        val hospital = text_record_hospital.text as String
        val method = edit_record_method.text.toString()
        val price = edit_record_price.text.toString()

        // All five fields must be non-blank. hospitalId is not checked, but the hospital text is
        // only ever set together with it, by the picker or by showDetail(record).
        if (reason.isNotBlank() && time.isNotBlank() && hospital.isNotBlank()
            && method.isNotBlank() && price.isNotBlank()
        ) {
            // Limits the price to 8 characters, counting any decimal point, so "123456789" is
            // rejected.
            if (price.length > 8) {
                "金额输入有误，请重新输入".showToast()
                return
            }
            // Updates are sent only while editing with a known record id. Every other case creates
            // a record, with an empty id as the last argument.
            if (isUpdate && recordId.isNotBlank()) {
                viewModel.onUpdateRecord(
                    SubmitTreatRecord(
                        reason,
                        time,
                        hospital,
                        hospitalId,
                        price,
                        method,
                        recordId
                    )
                )
            } else {
                viewModel.onSubmitRecord(
                    SubmitTreatRecord(
                        reason,
                        time,
                        hospital,
                        hospitalId,
                        price,
                        method,
                        ""
                    )
                )
            }
        } else {
            "请填写完整！".showToast()
        }
    }

    /**
     * Switches to the list panel, hides the save button, restores the tab label "新增记录" and leaves
     * edit mode.
     */
    private fun showList() {
        treatRecordList.visibility = View.VISIBLE
        treat_record_icon.setImageResource(R.drawable.treat_record_selected)
        treat_detail_icon.setImageResource(R.drawable.treat_detail)
        newTreatRecord.visibility = View.GONE
        treat_record_save.visibility = View.GONE
        tvTreatRecord.setTextColor(Color.rgb(61, 61, 61))
        tvTreatDetail.setTextColor(Color.rgb(153, 151, 152))
        tvTreatDetail.text = "新增记录"
        isUpdate = false
        recordId = ""
    }

    private fun showDetail() {
        treatRecordList.visibility = View.GONE
        treat_record_icon.setImageResource(R.drawable.treat_record)
        treat_detail_icon.setImageResource(R.drawable.treat_detail_selected)
        newTreatRecord.visibility = View.VISIBLE
        tvTreatRecord.setTextColor(Color.rgb(153, 151, 152))
        tvTreatDetail.setTextColor(Color.rgb(61, 61, 61))
        treat_record_save.visibility = View.VISIBLE
        // For a new record the form is cleared. In showDetail(record) this runs before isUpdate is
        // set, so the form is cleared first and then filled with the record.
        if (!isUpdate) resetRecord()
    }

    private var recordId = ""
    /**
     * Opens the form in edit mode filled from the record. It keeps recordId and hospitalId so that
     * submitRecord sends an update for this record and hospital.
     */
    fun showDetail(record: TreatRecord.Item) {
        tvTreatDetail.text = "修改记录"
        showDetail()
        edit_record_reason.setText(record.reason)
        text_record_time.text = record.seeing_time
        text_record_hospital.text = record.hospital_name
        edit_record_method.setText(record.method)
        edit_record_price.setText(record.expenses)
        isUpdate = true
        recordId = record.id
        hospitalId = record.hospital_id
    }

    /**
     * Clears only the field values and hospitalId. isUpdate and recordId are left for showList to
     * reset.
     */
    private fun resetRecord() {
        hospitalId = ""
        edit_record_reason.setText("")
        text_record_time.text = ""
        text_record_hospital.text = ""
        edit_record_method.setText("")
        edit_record_price.setText("")
    }

    /**
     * The message is toasted in every case, including the empty-list text. When the error view
     * exists, tapping its root view runs a refresh again.
     */
    private fun loadFailed(msg: String) {
        loading?.visibility = View.GONE
        if (loadErrorView != null) {
            loadErrorView?.visibility = View.VISIBLE
            loadErrorkRootView?.setOnClickListener { viewModel.onRefresh() }
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }


    private fun loadFinished() {
        loading?.visibility = View.GONE
    }

    companion object {
        /**
         * Launches the screen without extras. All state starts from the initial refresh in
         * onCreate.
         */
        fun start(context: Context) {
            val intent = Intent(context, TreatRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
