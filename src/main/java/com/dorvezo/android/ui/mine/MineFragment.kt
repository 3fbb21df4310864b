/*
 * Builds the profile tab: it asks MineViewModel for the profile data and fills or clears the
 * header from the reply. Clicks on entries that need an account open LoginActivity with a tag when
 * logged out. A later LoginEvent carrying that tag reloads the data and opens the matching screen.
 * The shared DorvezoApplication.isLogin flag is read by the click handlers and set to false by
 * resetMine.
 */
package com.dorvezo.android.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.MineData
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.mine.compare.compareRecord.CompareRecordActivity
import com.dorvezo.android.ui.mine.favorite.FavoriteActivity
import com.dorvezo.android.ui.mine.treat.TreatRecordActivity
import com.dorvezo.android.ui.setting.AboutActivity
import com.dorvezo.android.ui.setting.security.SecurityActivity
import com.dorvezo.android.ui.setting.userinfo.UserInfoActivity
import com.dorvezo.android.util.InjectorUtil
import com.google.android.flexbox.FlexboxLayout

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment() {

    // Created on first access and scoped to this fragment, so it survives configuration changes;
    // the factory supplies its repository.
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getMineViewModelFactory()).get(MineViewModel::class.java)
    }

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated fragment_mine layout is handed to BaseFragment's onCreateView rather than
        // returned directly.
        return super.onCreateView(inflater.inflate(R.layout.fragment_mine, container, false))
    }

    // observe runs here because it needs viewLifecycleOwner, which exists only once the view is
    // created; onInit at the end then starts the first fetch.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observe()
        tvAboutDorvezo.setOnClickListener {
            AboutActivity.start(activity)
        }
        // The empty tag matches no branch in the LoginEvent case, so logging in from here only
        // reloads the data.
        mine_login.setOnClickListener {
            LoginActivity.start(activity,"")
        }
        // Each tag sent to LoginActivity below matches a branch in onMessageEvent, so after
        // logging in that same screen is opened.
        mine_treat_record.setOnClickListener {
            if (DorvezoApplication.isLogin) {
                TreatRecordActivity.start(activity)
            } else {
                LoginActivity.start(activity, "treat_record")
            }
        }
        mine_compare_record.setOnClickListener {
            if (DorvezoApplication.isLogin) {
                CompareRecordActivity.start(activity)
            } else {
                LoginActivity.start(activity, "compare_record")
            }
        }
        mine_favorite.setOnClickListener {
            if (DorvezoApplication.isLogin) {
                FavoriteActivity.start(activity)
            } else {
                LoginActivity.start(activity, "my_favorite")
            }
        }
        mine_thumb_up.setOnClickListener {
            if (DorvezoApplication.isLogin) {
                ThumbUpActivity.start(activity)
            } else {
                LoginActivity.start(activity, "my_thumb_up")
            }
        }
        mine_user_info.setOnClickListener {
            UserInfoActivity.start(activity)
        }
        // When logged out, a tap on the avatar does nothing.
        mine_avatar.setOnClickListener {
            if (DorvezoApplication.isLogin) UserInfoActivity.start(activity)
        }

        tv_contact_us.setOnClickListener {
            WebViewActivity.start(activity,"正在转接...", DorvezoApplication.dialog_url,false,false)
        }


        tv_security.setOnClickListener {
            SecurityActivity.start(activity)
        }


        // The reply arrives asynchronously through mineInitLiveData and is handled in observe.
        viewModel.onInit()
    }

    private fun observe() {
        // getOrNull gives null for a failed Result, so a network or parse exception ends in the
        // error toast and a reset.
        viewModel.mineInitLiveData.observe(viewLifecycleOwner, Observer { result ->
            val response = result.getOrNull()
            if (response == null) {
                "获取数据失败".showToast()
                resetMine()
            } else {
                // Only this exact combination counts as logged in. Any other reply calls
                // resetMine, which also clears DorvezoApplication.isLogin. A successful reply with
                // null data changes nothing on screen.
                if (response.is_login ==true && response.err_code=="0" && response.msg.isBlank()) {
                    if(response.data!=null)
                        setMine(response.data,response.user_info)
                } else {
                    resetMine()
                }
            }
        })
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is LoginEvent -> {
                // The data is reloaded first. A tag of "treat_record" then opens
                // TreatRecordActivity, while any unlisted tag, such as the empty one from
                // mine_login, opens nothing.
                viewModel.onInit()
                when(messageEvent.tag){
                    "treat_record" -> {
                        TreatRecordActivity.start(activity)
                    }
                    "my_favorite" -> {
                        FavoriteActivity.start(activity)
                    }
                    "compare_record" -> {
                        CompareRecordActivity.start(activity)
                    }
                    "my_thumb_up" -> {
                        ThumbUpActivity.start(activity)
                    }
                }
            }
            is LogoutEvent -> {
                resetMine()
            }
            is AccountChangeEvent -> {
                // The header is updated straight from the event without asking the server again.
                mine_avatar.load(messageEvent.avatar)
                mine_nickname.text = messageEvent.nickname
            }
        }
    }

    // The same logged-out state is used for logout, a failed load and a rejected reply; activity!!
    // requires the fragment to be attached.
    private fun resetMine() {
        mine_achievement.visibility = View.GONE
        flex_layout_labels.removeAllViews()
        mine_user_info.visibility = View.GONE

        mine_login.visibility = View.VISIBLE
        mine_avatar.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.avatar_grey))
        DorvezoApplication.isLogin = false
    }

    // When userinfo is null, the login area and name are left as they were, but the level and
    // labels are still rebuilt.
    private fun setMine(data: MineData.DataItem, userinfo : MineData.UserInfo?){
        mine_achievement.visibility = View.GONE
        // Old labels are removed first so repeated loads do not add duplicates.
        flex_layout_labels.removeAllViews()
        if(userinfo!=null){
            mine_login.visibility = View.GONE
            mine_avatar.load(userinfo.avatar,33.5f)
            mine_nickname.text = userinfo.nickname
            mine_id.text ="ID:${userinfo.userid}"
            mine_user_info.visibility = View.VISIBLE
        }
        // mine_level and no_label are accessed with ?., so these lines are skipped when the view
        // is not found.
        mine_level?.text = data.tag
        if (!data.select.isNullOrEmpty()) {
            no_label?.visibility = View.GONE
            // Only the first six labels are shown
            for ((index, item) in data.select.withIndex()) {
                // With eight labels, indices 0 to 5 are added and 6 and 7 are skipped; the loop
                // still visits them.
                if (index <= 5) {
                    val textView = TypefaceTextView(activity!!)
                    // A two-character label is spaced out, so "AB" becomes "A B"; other lengths
                    // are shown unchanged.
                    if (item.length == 2) textView.text =
                        "${item.first()} ${item.last()}" else textView.text = item
                    // Every label is a fixed 15dp by 54dp box, so a long label does not widen it.
                    textView.height = 15f.dp2px()
                    textView.width = 54f.dp2px()
                    textView.gravity = Gravity.CENTER
                    textView.textSize = 10f
                    textView.setBackgroundResource(R.drawable.shape_my_label_border_yellow)
                    textView.setTextColor(Color.parseColor("#fdb404"))
                    flex_layout_labels.addView(textView)
                }
            }
        }
        // The section is shown even when select is null or empty; it then holds no labels.
        mine_achievement.visibility = View.VISIBLE

    }

}
