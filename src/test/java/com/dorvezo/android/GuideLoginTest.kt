package com.dorvezo.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.guide.GuidePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideLoginTest : AppTest() {

    @Test
    fun launcherOpensTheGuideOnItsFirstPage() {
        val guide = launch()
        assertTrue(guide is GuidePageActivity)
        assertEquals(0, guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun problemTagsAreSubmittedAndMainOpens() {
        val guide = launch()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        guide.findViewById<View>(R.id.first_question_next).performClick()
        assertEquals("请回答问题", lastToast())
        guide.findViewById<View>(R.id.line_one_00).performClick()
        guide.findViewById<View>(R.id.first_question_next).performClick()
        assertEquals(1, pager.currentItem)
        guide.findViewById<View>(R.id.line_one_20).performClick()
        guide.findViewById<View>(R.id.second_next).performClick()
        assertEquals(2, pager.currentItem)
        guide.findViewById<View>(R.id.final_next).performClick()
        assertEquals("请至少选择一项", lastToast())
        val tags = guide.findViewById<ViewGroup>(R.id.final_questions)
        for (i in 0 until tags.childCount) {
            val tag = tags.getChildAt(i)
            if (tag is TextView && (tag.text == "缺牙" || tag.text == "坏牙")) tag.performClick()
        }
        val before = server.requests().size
        guide.findViewById<View>(R.id.final_next).performClick()
        assertTrue(follow(guide) is MainActivity)
        waitUntil("set_select") { server.requests().drop(before).any { it["a"] == "set_select" } }
        val sent = server.requests().drop(before).first { it["a"] == "set_select" }
        assertEquals("1", sent["has_seeing_doctor"])
        assertEquals("1,5", sent["select_ids"])
    }
}
