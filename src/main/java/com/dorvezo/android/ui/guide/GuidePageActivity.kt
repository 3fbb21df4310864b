/*
 * Runs a five-page onboarding questionnaire inside a pager, checks each answer, and submits the
 * chosen tags through the view model before opening MainActivity. onCreate inflates every page up
 * front and routes all buttons and option images to the one onClick handler, while tag labels get
 * their own toggle listeners. Single-choice answers live only in image alpha (0.5f unselected, 1f
 * selected), so onClick reads alpha both to validate an answer and to pick the next page.
 * Multi-choice tags fill select_arr or select_interest_arr, which the submit branches join into a
 * comma list. The submit result comes back through LiveData registered in observe.
 */
package com.dorvezo.android.ui.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter

import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.SubmitGuidePage
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar

class GuidePageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built lazily on first access, which is the observe call in onCreate, using the factory
     * supplied by InjectorUtil.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getGuidePageViewModelFactory()).get(GuidePageViewModel::class.java) }

    // 引导页
    private lateinit var viewPager: MyViewPager
    private lateinit var mAdapter: PagerAdapter
    /**
     * Holds the five inflated pages in pager order, so index 0 to 4 matches guidance01 to
     * guidance05 and every setCurrentItem number in onClick.
     */
    private val mViews: MutableList<View> = ArrayList()

    private var question_data: String? = null
    private var has_oral_problems = "0"
    /**
     * Set to "1" by the first answer on the second page and to "0" by its second answer, otherwise
     * left at "0"; it is the first argument of every SubmitGuidePage.
     */
    private var has_seeing_dotor = "0"
    /**
     * The last comma list passed to onSubmitGuide, overwritten by whichever of final_next or
     * interest_next gets past its empty check.
     */
    var select_ids = ""
    /**
     * Codes of the toggled problem tags on the third page, in tap order; a code is added on select
     * and removed on deselect, so a tag appears at most once.
     */
    private val select_arr = ArrayList<String>()
    /**
     * Works like select_arr for the interest page, but stores the trimmed label text itself
     * instead of a code.
     */
    private val select_interest_arr = ArrayList<String>()
    //按钮
    private lateinit var first_question_next: Button
    private lateinit var second_next: Button
    private lateinit var second_prev: Button
    private lateinit var final_next: Button
    private lateinit var final_prev: Button
    private lateinit var interest_next: Button
    private lateinit var interest_prev: Button
    private lateinit var other_people_prev: Button
    private lateinit var other_people_next: Button
    //选项
    private lateinit var line_one_00: ImageView
    private lateinit var line_one_01: ImageView
    private lateinit var line_one_02: ImageView
    private lateinit var line_one_03: ImageView
    private lateinit var line_one_20: ImageView
    private lateinit var line_one_21: ImageView
    private lateinit var line_one_22: ImageView
    private lateinit var line_one_23: ImageView
    private lateinit var line_two_00: ImageView
    private lateinit var line_two_01: ImageView
    private lateinit var line_two_02: ImageView
    private lateinit var line_two_03: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // The status bar view handed to ImmersionBar is found in the layout, so setContentView has
        // to run first.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarView(findViewById(R.id.status_bar))
            .init()
        observe()
        initView()
    }

    private fun initView(){
        viewPager = findViewById(R.id.view_pager)

        val layoutInflater = LayoutInflater.from(this)
        // Pages are inflated with no parent because the adapter attaches them to the pager itself
        // in instantiateItem.
        val view1: View = layoutInflater.inflate(R.layout.guidance01, null)
        val view2: View = layoutInflater.inflate(R.layout.guidance02, null)
        val view3: View = layoutInflater.inflate(R.layout.guidance03, null)
        val view4: View = layoutInflater.inflate(R.layout.guidance04, null)
        val view5: View = layoutInflater.inflate(R.layout.guidance05, null)
        mViews.add(view1)
        mViews.add(view2)
        mViews.add(view3)
        mViews.add(view4)
        mViews.add(view5)

        //设置pager的数据适配器
        mAdapter = object : PagerAdapter() {
            // Returns the stored view as the page key; isViewFromObject matches it by identity and
            // destroyItem detaches the same instance, so a page keeps its selection state when it
            // leaves and re-enters the pager.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view: View = mViews[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun getCount(): Int {
                return mViews.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        val prefs = getSharedPreferences(question_data, Context.MODE_PRIVATE)
        prefs.edit()
        viewPager.setAdapter(mAdapter)


        final_prev = view3.findViewById(R.id.final_prev)
        final_prev.setOnClickListener(this)
        final_next = view3.findViewById(R.id.final_next)
        final_next.setOnClickListener(this)

        interest_next = view4.findViewById(R.id.interest_next)
        interest_next.setOnClickListener(this)
        interest_prev = view4.findViewById(R.id.interest_prev)
        interest_prev.setOnClickListener(this)

        first_question_next = view1.findViewById(R.id.first_question_next)
        first_question_next.setOnClickListener(this)
        second_next = view2.findViewById(R.id.second_next)
        second_next.setOnClickListener(this)
        second_prev = view2.findViewById(R.id.second_prev)
        second_prev.setOnClickListener(this)
        other_people_next = view5.findViewById(R.id.other_people_next)
        other_people_next.setOnClickListener(this)
        other_people_prev = view5.findViewById(R.id.other_people_prev)
        other_people_prev.setOnClickListener(this)


        line_one_00 = view1.findViewById(R.id.line_one_00)
        // Only the 00 and 02 images of each row carry the selection alpha and start dimmed; 01 and
        // 03 share the same onClick branch as 00 and 02, so tapping either image of a pair has the
        // same effect.
        line_one_00.alpha = 0.5f
        line_one_00.setOnClickListener(this)
        line_one_01 = view1.findViewById(R.id.line_one_01)
        line_one_01.setOnClickListener(this)
        line_one_02 = view1.findViewById(R.id.line_one_02)
        line_one_02.alpha = 0.5f
        line_one_02.setOnClickListener(this)
        line_one_03 = view1.findViewById(R.id.line_one_03)
        line_one_03.setOnClickListener(this)

        line_one_20= view2.findViewById(R.id.line_one_20)
        line_one_20.alpha = 0.5f
        line_one_20.setOnClickListener(this)
        line_one_21 = view2.findViewById(R.id.line_one_21)
        line_one_21.setOnClickListener(this)
        line_one_22 = view2.findViewById(R.id.line_one_22)
        line_one_22.alpha = 0.5f
        line_one_22.setOnClickListener(this)
        line_one_23 = view2.findViewById(R.id.line_one_23)
        line_one_23.setOnClickListener(this)

        line_two_00= view5.findViewById(R.id.line_two_00)
        line_two_00.alpha = 0.5f
        line_two_00.setOnClickListener(this)
        line_two_01 = view5.findViewById(R.id.line_two_01)
        line_two_01.setOnClickListener(this)
        line_two_02 = view5.findViewById(R.id.line_two_02)
        line_two_02.alpha = 0.5f
        line_two_02.setOnClickListener(this)
        line_two_03 = view5.findViewById(R.id.line_two_03)
        line_two_03.setOnClickListener(this)


        val questionTags : RelativeLayout = view3.findViewById(R.id.final_questions)
        for (i in 0 until questionTags.getChildCount()) {
            val childView: View = questionTags.getChildAt(i)
            if (childView is TextView) {
                val  text: String = childView.text.toString().trim()
                var textValue = ""
                // Maps each known label text to a code from "1" to "8"; a label matching none of
                // them keeps an empty value.
                when(text){
                  "缺牙" ->{
                      textValue = "1"
                  }
                  "智齿" ->{
                      textValue = "2"
                  }
                  "牙黑" ->{
                      textValue = "3"
                  }
                  "牙黄" ->{
                      textValue = "4"
                  }
                  "坏牙" ->{
                      textValue = "5"
                  }
                  "牙龈外露" ->{
                      textValue = "6"
                  }
                  "儿童牙齿问题" ->{
                      textValue = "7"
                  }
                  "突嘴牙齿不齐" ->{
                      textValue = "8"
                  }
                }
                // A first tap selects the label and appends its code; a second tap deselects it
                // and removes that code, keeping select_arr in step with what is highlighted.
                childView.setOnClickListener {
                    if (childView.isSelected){
                        childView.isSelected = false
                        if (select_arr.contains(textValue)){
                            select_arr.remove(textValue)
                        }
                    }else{
                        childView.isSelected = true
                        select_arr.add(textValue)
                    }

                }
            }

        }


        val interestTags : RelativeLayout = view4.findViewById(R.id.final_interest)
        for (i in 0 until interestTags.getChildCount()) {
            val childView: View = interestTags.getChildAt(i)
            if (childView is TextView) {
                // The label text is read once here, so the stored value is the text at setup time.
                val  textName: String = childView.text.toString().trim()
                childView.setOnClickListener {
                    if (childView.isSelected){
                        childView.isSelected = false
                        if (select_interest_arr.contains(textName)){
                            select_interest_arr.remove(textName)
                        }
                    }else{
                        childView.isSelected = true
                        select_interest_arr.add(textName)
                    }

                }
            }
        }

    }

    override fun onClick(v: View) {
        // Built on every click but used only by the two submit branches.
        val mainIntent = Intent(this, MainActivity::class.java)

        when (v.id) {
            R.id.first_question_next -> {
                // An answer counts only if one of the two images is at full alpha; with both
                // dimmed a toast is shown and the method returns without moving the pager.
                if (line_one_00.alpha == 0.5f) {
                    if (line_one_02.alpha == 0.5f) {
                        Toast.makeText(this, "请回答问题", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // By here exactly one image is at 1f. Choosing the second answer jumps to index 4
                // (guidance05) and records "0"; the first answer goes to index 1 and records "1".
                if (line_one_00.alpha == 0.5f) {
                    viewPager.setCurrentItem(4)
                    has_oral_problems = "0"
                } else {
                    viewPager.setCurrentItem(1)
                    has_oral_problems = "1"
                }
            }
            R.id.second_next -> {
                if (line_one_20.alpha == 0.5f) {
                    if (line_one_22.alpha == 0.5f) {
                        Toast.makeText(this, "请回答问题", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
              // A valid answer on the second page always leads to the problem tags at index 2,
              // whichever answer was picked.
              viewPager.setCurrentItem(2)
            }
            R.id.final_next -> {
                var ids = ""
                val size = select_arr.size
                // Joins the codes with a trailing comma, then trims it: select_arr ["3","1"] gives
                // "3,1," and then "3,1". ids is empty only when nothing is selected, because every
                // entry adds a comma.
                for (i in 0..size - 1) {
                    ids += select_arr[i] + ","
                }
                if (ids.isEmpty() || ids.isBlank()) {
                    Toast.makeText(this@GuidePageActivity, "请至少选择一项", Toast.LENGTH_SHORT).show()
                } else {
                    select_ids = ids.substring(0, ids.length - 1)
                    // Submits and immediately opens MainActivity and finishes without waiting; a
                    // failure is reported later through the observer.
                    viewModel.onSubmitGuide(SubmitGuidePage(has_seeing_dotor, select_ids))
                    startActivity(mainIntent)
                    finish()
                }

            }
            R.id.interest_prev ->{
                // The interest page is reached only from guidance05, so going back always returns
                // to index 4.
                viewPager.setCurrentItem(4)
            }
            R.id.interest_next -> {
                // Same join and check as final_next, but over interest label texts;
                // has_seeing_dotor is sent alongside it unchanged.
                var ids = ""
                val size = select_interest_arr.size
                for (i in 0..size - 1) {
                    ids += select_interest_arr[i] + ","
                }
                if (ids.isEmpty() || ids.isBlank()) {
                    Toast.makeText(this@GuidePageActivity, "请至少选择一项", Toast.LENGTH_SHORT).show()
                } else {
                    select_ids = ids.substring(0, ids.length - 1)
                    viewModel.onSubmitGuide(SubmitGuidePage(has_seeing_dotor, select_ids))
                    startActivity(mainIntent)
                    finish()
                }
            }
            R.id.final_prev -> {
                // Returns to the page that led here: guidance05 when its first answer is chosen,
                // otherwise the second page at index 1.
                if (line_two_00.alpha == 1f) {
                    viewPager.setCurrentItem(4)
                } else {
                    viewPager.setCurrentItem(1)
                }
            }
            R.id.second_prev -> {
                viewPager.setCurrentItem(0)
            }
            R.id.other_people_prev -> {
                viewPager.setCurrentItem(0)
            }
            R.id.other_people_next -> {
                // On guidance05 the first answer leads to the problem tags at index 2 and the
                // second to the interests at index 3, after the same both-dimmed check.
                if (line_two_00.alpha == 0.5f) {
                    if (line_two_02.alpha == 0.5f) {
                        Toast.makeText(this, "请回答问题", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                if (line_two_00.alpha == 0.5f) {
                    viewPager.setCurrentItem(3)
                } else {
                    viewPager.setCurrentItem(2)
                }
            }
            // Selecting one option dims its partner, so at most one image per pair is at 1f;
            // tapping a selected option again dims it, leaving the question unanswered until
            // another tap.
            R.id.line_one_00,R.id.line_one_01 -> {
                if (line_one_00.alpha == 0.5f) {
                    line_one_00.alpha = 1f
                    line_one_02.alpha = 0.5f
                } else {
                    line_one_00.alpha = 0.5f
                }
            }
            R.id.line_one_02,R.id.line_one_03 -> {
                if (line_one_02.alpha == 0.5f) {
                    line_one_02.alpha = 1f
                    line_one_00.alpha = 0.5f
                } else {
                    line_one_02.alpha = 0.5f
                }
            }
            R.id.line_one_20,R.id.line_one_21 -> {
                if (line_one_20.alpha == 0.5f) {
                    line_one_20.alpha = 1f
                    line_one_22.alpha = 0.5f
                    // Only this pair writes has_seeing_dotor; deselecting with a second tap leaves
                    // the last written value in place.
                    has_seeing_dotor = "1"
                } else {
                    line_one_20.alpha = 0.5f
                }
            }
            R.id.line_one_22,R.id.line_one_23 -> {
                if (line_one_22.alpha == 0.5f) {
                    line_one_22.alpha = 1f
                    line_one_20.alpha = 0.5f
                    has_seeing_dotor = "0"
                } else {
                    line_one_22.alpha = 0.5f
                }
            }
            R.id.line_two_00,R.id.line_two_01 -> {
                if (line_two_00.alpha == 0.5f) {
                    line_two_00.alpha = 1f
                    line_two_02.alpha = 0.5f
                } else {
                    line_two_00.alpha = 0.5f
                }
            }
            R.id.line_two_02,R.id.line_two_03 -> {
                if (line_two_02.alpha == 0.5f) {
                    line_two_02.alpha = 1f
                    line_two_00.alpha = 0.5f
                } else {
                    line_two_02.alpha = 0.5f
                }
            }
        }
    }

    private fun observe(){
        // A failed Result has its exception turned into a message by ResponseHandler and shown as
        // a toast; a successful result is not used here.
        viewModel.submitResultLiveData.observe(this) {
            val submitResult = it.getOrNull()
            if (submitResult == null) {
                ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
            }
        }
    }
}
