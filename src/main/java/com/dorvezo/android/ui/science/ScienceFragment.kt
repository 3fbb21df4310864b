/*
 * Shows six article tabs in a ViewPager2 that BaseViewPagerFragment builds from getCreateTitles
 * and getCreateFragments. Page i shows ArticleFragment index i under title i. Once the activity is
 * created, the pager is made less sensitive to swipes, the first page is selected and the search
 * box is wired up. Event-bus messages drive two behaviours: a RefreshEvent aimed at this class is
 * re-posted to ArticleFragment, and a SwitchPagesEvent changes the current page.
 */
package com.dorvezo.android.ui.science

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.event.SwitchPagesEvent
import com.dorvezo.android.logic.model.TabEntity
import com.dorvezo.android.ui.common.ui.BaseViewPagerFragment
import com.dorvezo.android.ui.common.view.TypefaceEditText
import com.dorvezo.android.ui.science.article.ArticleFragment
import com.dorvezo.android.ui.search.article.ArticleSearchFragment
import com.dorvezo.android.util.GlobalUtil
import com.flyco.tablayout.listener.CustomTabEntity
import org.greenrobot.eventbus.EventBus

class ScienceFragment : BaseViewPagerFragment() {

    companion object {

        fun newInstance() = ScienceFragment()
    }

    /**
     * The order must match createFragments, because title i labels the fragment at index i.
     */
    private val createTitles = arrayListOf<CustomTabEntity>(
        TabEntity(GlobalUtil.getString(R.string.recommend)),
        TabEntity(GlobalUtil.getString(R.string.zhongzhi)),
        TabEntity(GlobalUtil.getString(R.string.jiaozheng)),
        TabEntity(GlobalUtil.getString(R.string.kaoci)),
        TabEntity(GlobalUtil.getString(R.string.buya)),
        TabEntity(GlobalUtil.getString(R.string.xiya))
    )

    /**
     * Each ArticleFragment receives its page index 0..5, and this array has the same length and
     * order as createTitles.
     */
    private val createFragments = arrayOf<Fragment>(
        ArticleFragment.newInstance(0),
        ArticleFragment.newInstance(1),
        ArticleFragment.newInstance(2),
        ArticleFragment.newInstance(3),
        ArticleFragment.newInstance(4),
        ArticleFragment.newInstance(5)
    )

    /**
     * Grows the view to 120% and back around its own centre, taking 800 ms each way and reversing
     * without end. Being lazy, it is only built on first access.
     */
    private val scaleAnimation by lazy {
        ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f).apply {
            duration = 800L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    override fun getCreateTitles(): ArrayList<CustomTabEntity> = createTitles

    override fun getCreateFragments(): Array<Fragment> = createFragments

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_science, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each call doubles whatever slop value the pager currently holds, so 8 becomes 16.
        changeViewPager2(viewPager)
        viewPager?.currentItem = 0
        // requireView() cannot fail here, because onCreateView has already returned the inflated
        // root.
        requireView().findViewById<TypefaceEditText>(R.id.tvArticleSearch).setOnClickListener {
            ArticleSearchFragment.switchFragment(activity)
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // If viewPager is null, currentItem is null and the range check fails, so nothing is
        // re-posted. The new event targets the ArticleFragment class rather than a particular page
        // index.
        if (messageEvent is RefreshEvent && javaClass == messageEvent.activityClass) {
            val currentItem = viewPager?.currentItem
            if (currentItem in 0..5) {
                //分发事件通知ArticleFragment刷新
                EventBus.getDefault().post(RefreshEvent(ArticleFragment::class.java))
            }
        } else if (messageEvent is SwitchPagesEvent) {
            // 切换子页
            when (messageEvent.activityClass) {
                ArticleFragment::class.java -> viewPager?.currentItem = 0
                ArticleFragment::class.java -> viewPager?.currentItem = 1
                ArticleFragment::class.java -> viewPager?.currentItem = 2
                ArticleFragment::class.java -> viewPager?.currentItem = 3
                ArticleFragment::class.java -> viewPager?.currentItem = 4
                ArticleFragment::class.java -> viewPager?.currentItem = 5
            }
        }
    }

    /*
     * 将内部RecyclerView的mTouchSlop加倍，降低viewPager的滑动灵敏度
     */
    fun changeViewPager2(vp: ViewPager2?) {
        // Reads ViewPager2's private mRecyclerView by reflection. If vp is null, recyclerView
        // stays null, the later field read throws, and the catch below leaves the slop unchanged.
        try {
            val recyclerView = vp?.let {
                val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
                recyclerViewField.isAccessible = true
                recyclerViewField.get(it) as RecyclerView
            }
            // mTouchSlop is private in RecyclerView. If the field is missing or inaccessible, the
            // exception is swallowed and the default sensitivity remains.
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            var touchSlop = touchSlopField.get(recyclerView) as Int
            // For example, a slop of 8 px becomes 16 px, so a drag must travel twice as far before
            // the pager treats it as a swipe.
            touchSlop *= 2
            touchSlopField.set(recyclerView,touchSlop)
        } catch (e: Exception) {
        }
    }
}
