package com.belvetec.ang.cabinet

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belvetec.ang.R
import unnamed.NavigationClickListener
import unnamed.UiUtils

/** The bottom navigation of the main screens: home, servers, plans and more. */
object ScreenChrome {
    private val tabs = listOf("home" to "Главная", "servers" to "Серверы", "plans" to "Тарифы", "more" to "Ещё")
    private const val TAG = "screen_chrome:"

    private fun tab(activity: Activity, route: String): TextView? =
        activity.findViewById<View>(android.R.id.content)?.findViewWithTag(TAG + route)

    /** Puts the navigation under the activity's content view; each tab opens its screen. */
    fun setup(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        if (tab(activity, tabs[0].first) != null) return
        val page = content.getChildAt(0) ?: return
        content.removeView(page)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        column.addView(page, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        column.addView(View(activity).apply { setBackgroundColor(activity.getColor(R.color.fc_line)) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp(1, activity)))
        val bar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(activity.getColor(R.color.fc_surface))
        }
        for ((route, label) in tabs) {
            bar.addView(TextView(activity).apply {
                tag = TAG + route
                text = label
                textSize = 12f
                gravity = Gravity.CENTER
                setPadding(0, UiUtils.dp(14, activity), 0, UiUtils.dp(14, activity))
                setTextColor(activity.getColor(R.color.fc_text_mute))
                isFocusable = true
                setOnClickListener(NavigationClickListener(false, activity, route))
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        column.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        content.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Marks [selected] as the current tab: highlighted, and a tap on it does nothing. */
    fun selectTab(activity: Activity, selected: String) {
        for ((route, _) in tabs) {
            val view = tab(activity, route) ?: continue
            val current = route == selected
            view.setTextColor(activity.getColor(if (current) R.color.fc_accent else R.color.fc_text_mute))
            view.setOnClickListener(NavigationClickListener(current, activity, route))
        }
    }
}
