/*
 * Shows a side-by-side comparison of two hospitals, either building a new one from two hospital
 * values or loading a saved one by id. start packs the three values into an Intent. onCreate reads
 * them back, registers observers on the view model's two result streams, then issues at most one
 * request. Whichever stream delivers a successful result hands its data item to setCompareData,
 * which fills in names, pictures, a labelled value and progress bar per metric for each side, and
 * the device chips. A failed result shows a toast built by ResponseHandler instead.
 */
package com.dorvezo.android.ui.mine.compare

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.R
import com.dorvezo.android.customize.FlowContainer
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.CompareDetail
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar

class CompareDetailActivity : BaseActivity() {

    companion object {
        /**
         * Any of the three values may be null. onCreate picks the request from which ones are
         * blank, so callers pass either an id alone or two hospitals alone.
         */
        fun start(context: Context, compareId: String?, hospital1: String?, hospital2: String?) {
            Intent(context, CompareDetailActivity::class.java).apply {
                putExtra("compareId", compareId)
                putExtra("hospital1", hospital1)
                putExtra("hospital2", hospital2)
                context.startActivity(this)
            }
        }
    }


    /**
     * Built on first access, which is the observe() call in onCreate. ViewModelProvider keeps one
     * view model per activity and reuses it across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getCompareDetailViewModelFactory())
            .get(CompareDetailViewModel::class.java)
    }
    /**
     * These defaults are replaced in onCreate by the intent extras, which are null for any extra
     * that was not supplied.
     */
    var id: String? = ""
    var hospital1: String? = ""
    var hospital2: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        id = intent.getStringExtra("compareId")
        hospital1 = intent.getStringExtra("hospital1")
        hospital2 = intent.getStringExtra("hospital2")



        // Observers are attached before a request is made. LiveData only dispatches once the
        // activity is started, so delivery comes after setContentView and the findViewById calls
        // in setCompareData find the views.
        observe()

        // Two hospitals without an id start a new comparison; an id alone loads a saved one
        when {
            id.isNullOrBlank() && !hospital1.isNullOrBlank() && !hospital2.isNullOrBlank() -> {
                // Both hospitals were checked non-blank in the condition, so the non-null
                // assertions hold here.
                viewModel.onSetCompare(hospital1!!, hospital2!!)
            }
            // Any other mix issues no request and leaves the layout unfilled. Examples are all
            // three blank, or an id together with a hospital.
            id.isNullOrBlank().not() && hospital1.isNullOrBlank() && hospital2.isNullOrBlank() -> {
                viewModel.onGetCompare(id!!)
            }

        }


        // The layout is set after the requests have started. Results are not rendered until the
        // activity is started, so this order still works.
        setContentView(R.layout.activity_compare_detail)



        // The back control just closes the screen and sends no result.
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }

    }


    /**
     * The status bar is made transparent and the content is not fitted to system windows, so the
     * layout draws underneath the status bar.
     */
    override fun setupViews() {
        super.setupViews()
        // 修改样式使状态栏透明
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }



    private fun observe() {
        // Registration is skipped when the stream already has an observer. Calling observe again
        // on the same view model then cannot render each result twice.
        if (!viewModel.setLiveData.hasObservers()) {
            viewModel.setLiveData.observe(this) {
                // let is used without a safe call, so a null result also reaches the when. A
                // failed Result gives null and shows the failure tips as a toast.
                it.getOrNull().let { data ->
                    when (data) {
                        null -> ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                        else -> {
                            // A response counts as successful only when err_code is "0" and msg is
                            // blank. For example, err_code "1" is dropped silently, with no toast
                            // and no rendering.
                            if (data.err_code == "0" && data.msg.isBlank()) {
                                data.data.let {
                                    setCompareData(it)
                                }
                            }
                        }
                    }
                }
            }
        }


        // The loaded comparison is handled exactly like a newly created one, and both feed the
        // same rendering method.
        if (!viewModel.getLiveData.hasObservers()) {
            viewModel.getLiveData.observe(this) {
                it.getOrNull().let { data ->
                    when (data) {
                        null -> ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                        else -> {
                            if (data.err_code == "0" && data.msg.isBlank()) {
                                data.data.let {
                                    setCompareData(it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null item leaves every view as the layout defined it. Each metric writes both sides, so
     * side 1 and side 2 views always come from the same response.
     */
    private fun setCompareData(data: CompareDetail.DataItem?) {

        if (data != null) {
            findViewById<TypefaceTextView>(R.id.compare_hospital_name_1).text = data.hospital_name.hospital1
            findViewById<TypefaceTextView>(R.id.compare_hospital_name_2).text = data.hospital_name.hospital2

            findViewById<ImageView>(R.id.compare_hospital_pic_1).load(data.thumb.hospital1, roundCorners = 7F)
            findViewById<ImageView>(R.id.compare_hospital_pic_2).load(data.thumb.hospital2, roundCorners = 7F)


            // The score label is the value with a unit suffix appended. The bar takes the server's
            // percent, measured against the bar's maximum from the layout.
            findViewById<TypefaceTextView>(R.id.compare_hospital_score_1).text = "${data.rank.hospital1.value}分"
            findViewById<TypefaceTextView>(R.id.compare_hospital_score_2).text = "${data.rank.hospital2.value}分"
            findViewById<ProgressBar>(R.id.compare_hospital_score_bar_1)
                .setProgress(data.rank.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_score_bar_2)
                .setProgress(data.rank.hospital2.percent)

            // Text metrics such as type, level and chain type show the value unchanged, but each
            // still drives its own bar from its percent.
            findViewById<TypefaceTextView>(R.id.compare_hospital_type_1).text = data.type.hospital1.value
            findViewById<TypefaceTextView>(R.id.compare_hospital_type_2).text = data.type.hospital2.value
            findViewById<ProgressBar>(R.id.compare_hospital_type_bar_1)
                .setProgress(data.type.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_type_bar_2)
                .setProgress(data.type.hospital2.percent)

            findViewById<TypefaceTextView>(R.id.compare_hospital_level_1).text = data.level.hospital1.value
            findViewById<TypefaceTextView>(R.id.compare_hospital_level_2).text = data.level.hospital2.value
            findViewById<ProgressBar>(R.id.compare_hospital_level_bar_1)
                .setProgress(data.level.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_level_bar_2)
                .setProgress(data.level.hospital2.percent)


            findViewById<TypefaceTextView>(R.id.compare_hospital_chain_1).text = data.chain_type.hospital1.value
            findViewById<TypefaceTextView>(R.id.compare_hospital_chain_2).text = data.chain_type.hospital2.value
            findViewById<ProgressBar>(R.id.compare_hospital_chain_bar_1)
                .setProgress(data.chain_type.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_chain_bar_2)
                .setProgress(data.chain_type.hospital2.percent)

            // Area, chair count and doctor count add their own unit suffix after the value, in the
            // same way as the score.
            findViewById<TypefaceTextView>(R.id.compare_hospital_area_1).text = "${data.areas.hospital1.value}㎡"
            findViewById<TypefaceTextView>(R.id.compare_hospital_area_2).text = "${data.areas.hospital2.value}㎡"
            findViewById<ProgressBar>(R.id.compare_hospital_area_bar_1)
                .setProgress(data.areas.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_area_bar_2)
                .setProgress(data.areas.hospital2.percent)

            findViewById<TypefaceTextView>(R.id.compare_hospital_chair_1).text = "${data.chair_num.hospital1.value}台"
            findViewById<TypefaceTextView>(R.id.compare_hospital_chair_2).text = "${data.chair_num.hospital2.value}台"
            findViewById<ProgressBar>(R.id.compare_hospital_chair_bar_1)
                .setProgress(data.chair_num.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_chair_bar_2)
                .setProgress(data.chair_num.hospital2.percent)

            findViewById<TypefaceTextView>(R.id.compare_hospital_doctor_1).text = "${data.doctor_num.hospital1.value}位"
            findViewById<TypefaceTextView>(R.id.compare_hospital_doctor_2).text = "${data.doctor_num.hospital2.value}位"
            findViewById<ProgressBar>(R.id.compare_hospital_doctor_bar_1)
                .setProgress(data.doctor_num.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_doctor_bar_2)
                .setProgress(data.doctor_num.hospital2.percent)


            // The label shows the count of device categories, not the length of the chip list
            // below it.
            findViewById<TypefaceTextView>(R.id.compare_hospital_device_number_1).text = "${data.device_info.hospital1.count}类"
            findViewById<TypefaceTextView>(R.id.compare_hospital_device_number_2).text = "${data.device_info.hospital2.count}类"
            findViewById<ProgressBar>(R.id.compare_hospital_device_bar_1)
                .setProgress(data.device_info.hospital1.percent)
            findViewById<ProgressBar>(R.id.compare_hospital_device_bar_2)
                .setProgress(data.device_info.hospital2.percent)




            // Each device name becomes a small chip, and a null list adds none. A result delivered
            // again (a recreated screen) rebuilds the chips from empty containers.
            findViewById<FlowContainer>(R.id.compare_hospital_device_1).removeAllViews()
            findViewById<FlowContainer>(R.id.compare_hospital_device_2).removeAllViews()
            // Side 1 chips use the red background and side 2 chips use the orange one. Otherwise
            // the two loops build identical views.
            data.device_info.hospital1.info?.forEach {


                findViewById<FlowContainer>(R.id.compare_hospital_device_1).addView(
                    TypefaceTextView(this).apply {
                        // The textSize property is in scaled pixels. The padding is converted from
                        // dp with dp2px, giving 5 dp horizontally and 1 dp vertically.
                        textSize = 9.toFloat()
                        gravity = Gravity.CENTER
                        setTextColor(Color.WHITE)
                        setBackgroundResource(R.drawable.shape_achievement_bg_red)
                        setPadding(dp2px(5F), dp2px(1F), dp2px(5F), dp2px(1F))
                        text = it
                    }
                )

            }


            data.device_info.hospital2.info?.forEach {


                findViewById<FlowContainer>(R.id.compare_hospital_device_2).addView(
                    TypefaceTextView(this).apply {
                        textSize = 9.toFloat()
                        gravity = Gravity.CENTER
                        setTextColor(Color.WHITE)
                        setBackgroundResource(R.drawable.shape_achievement_bg_orange)
                        setPadding(dp2px(5F), dp2px(1F), dp2px(5F), dp2px(1F))
                        text = it
                    }
                )

            }
        }


    }
}
