/*
 * Runs the first-launch walkthrough: a ViewPager2 over four fixed pages, with a dot indicator,
 * hint line and buttons kept in step by a single page-change callback. In onCreate, CabinetApi is
 * asked whether the session belongs to a Telegram user with no e-mail. If so, the card on the
 * first page becomes an offer to link an e-mail through a bottom sheet that calls linkEmail on the
 * IO dispatcher. The skip, secondary and final "next" buttons all end in finishOnboarding; the
 * final one first adds installed packages from PerAppProxyDefaults.ruPackages to a PerAppProxySet.
 * linkEmailMode and tgDismissed carry state between onCreate, the click handlers and the sheet.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiException
import unnamed.FontLoader
import unnamed.PerAppProxyDefaults
import unnamed.PerAppProxySet

class FastConnectOnboardingActivity : FontScaleBaseActivity() {
    /**
     * Content of one pager page. Only whether step is null matters: VH.bind builds the badge
     * number from the page position, so the default 0 still shows a badge.
     */
    data class Page(
        @DrawableRes val icon: Int,
        val title: String,
        val body: String,
        val hint: String,
        // Номер шага для бейджа «ШАГ N / 3»; null — страница без бейджа.
        val step: Int? = 0
    )

    /**
     * Order matters: the last entry is the exclusion page. The page-change callback and the next
     * button treat index size - 1 as the final step, and that step triggers
     * excludeRussianAppsAndFinish.
     */
    private val pages = listOf(
        Page(
            R.drawable.ic_fc_onb_p0,
            "Быстрое соединение\nбез настроек",
            "Одна кнопка — и трафик идёт через ближайший узел. Ничего не нужно настраивать вручную.",
            "подключение занимает около 3 секунд"
        ),
        Page(
            R.drawable.ic_fc_onb_p1,
            "Один аккаунт —\nвсе устройства",
            "Телефон, ПК и ТВ работают на одной подписке. Привязка по QR или коду.",
            "устройства видно в разделе «Ещё»"
        ),
        Page(
            R.drawable.ic_fc_onb_p2a,
            "Приватность\nпо умолчанию",
            "Шифрование трафика и политика без логов: мы не храним, что вы открываете.",
            "3 дня бесплатно · отмена в один клик"
        ),
        Page(
            R.drawable.ic_fc_onb_p2b,
            "Сбер · Тинькофф ·\nГосуслуги",
            "Эти приложения блокируют VPN. Исключим их сразу — пойдут напрямую, мимо туннеля.",
            "потом можно изменить в «Приложения вне VPN»",
            null
        )
    )

    /**
     * Set once in onCreate when a Telegram session has no e-mail. It switches the card's
     * call-to-action from opening Telegram to opening the link-e-mail sheet.
     */
    private var linkEmailMode = false
    /**
     * Once true, the card stays hidden on later page changes. It is set by "later", by either
     * call-to-action, by a successful e-mail link, or up front when the Telegram user already has
     * an e-mail.
     */
    private var tgDismissed = false
    private fun col(@androidx.annotation.ColorRes id: Int) = getColor(id)

    /**
     * Converts dp to pixels and truncates; for example, 14 dp at density 2.75 gives 38 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /** Исключает из VPN установленные приложения из RU-списка, показывает
     *  итог и завершает онбординг. */
    private fun excludeRussianAppsAndFinish() {
        // Any exception in the counting or toast path is reported as an error toast, and
        // finishOnboarding still runs afterwards, so the user always leaves the screen.
        try {
            val excludeSet = PerAppProxySet()
            var installed = 0
            var added = 0

            // If the package query fails, an empty set is used instead. Every listed package then
            // counts as not installed, and the "none found" message is shown.
            val installedPkgs: Set<String> = try {
                packageManager
                    .getInstalledApplications(0)
                    .map { it.packageName }
                    .toSet()
            } catch (_: Exception) { emptySet() }

            // installed counts listed packages present on the device. added counts only those for
            // which PerAppProxySet.add returned true.
            for (pkg in PerAppProxyDefaults.ruPackages) {
                if (pkg !in installedPkgs) continue
                installed++
                if (excludeSet.add(pkg)) added++
            }

            // Example: 5 listed packages installed, 2 newly added, gives the last branch,
            // "Исключено 2 новых, всего в списке 5". 0 installed is checked first, so added ==
            // installed is never reached with both at zero.
            val msg = when {
                installed == 0 ->
                    "Ни одного из списка не нашли — приложения не установлены"
                added == 0 ->
                    "Все $installed приложений уже были исключены"
                added == installed ->
                    "Исключено $added приложений"
                else ->
                    "Исключено $added новых, всего в списке $installed"
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
        }
        // Outside the try, so it runs after either the success toast or the error toast.
        finishOnboarding()
    }

    /**
     * Shared exit for the skip, secondary and final next buttons, and for the companion handlers.
     */
    private fun finishOnboarding() {
        // The "done" flag in the "fc_onboarding" store is written before any navigation.
        MMKV.mmkvWithID("fc_onboarding").encode("done", true)
        startActivity(Intent(this, FastConnectMainActivity::class.java))
        // Until the permissions checklist has been seen once, it opens over the main screen.
        if (!MMKV.mmkvWithID("fc_ui").decodeBool("perms_seen", false)) {
            // Started after the main screen, so the permissions activity sits above it in the back
            // stack. finish() then removes the onboarding screen.
            startActivity(Intent(this, FastConnectPermsActivity::class.java))
        }
        finish()
    }

    /**
     * Called on every page change. Clearing first keeps exactly one dot per page.
     */
    private fun rebuildDots(dotsBox: LinearLayout, activeIdx: Int) {
        dotsBox.removeAllViews()
        for (i in pages.indices) {
            val dot = View(this)
            // The active dot is 24 dp wide and the rest are 6 dp. All are 6 dp tall with 4 dp
            // margins on each side.
            val w = (if (i == activeIdx) 24f else 6f) * resources.displayMetrics.density
            dot.layoutParams = LinearLayout.LayoutParams(w.toInt(), (6 * resources.displayMetrics.density).toInt()).apply {
                marginStart = (4 * resources.displayMetrics.density).toInt()
                marginEnd = (4 * resources.displayMetrics.density).toInt()
            }
            dot.setBackgroundColor(col(if (i == activeIdx) R.color.fc_accent else R.color.fc_tg_btn))
            dotsBox.addView(dot)
        }
    }

    /**
     * Шит привязки почты для Telegram-юзера без e-mail. При успехе
     * скрывает tg-карточку.
     */
    private fun showLinkEmailSheet(tgCard: View) {
        val sheet = BottomSheetDialog(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(10), dp(20), dp(22))
            background = GradientDrawable().apply {
                // Eight values, one radius pair per corner, starting top-left. Only the two top
                // corners get 20 dp; the bottom edge stays square against the screen edge.
                cornerRadii = floatArrayOf(
                    dp(20).toFloat(), dp(20).toFloat(),
                    dp(20).toFloat(), dp(20).toFloat(),
                    0f, 0f, 0f, 0f
                )
                setColor(col(R.color.fc_surface))
            }
        }

        // Small 38×4 dp rounded bar, centred above the title, used as the sheet's handle.
        root.addView(View(this).apply {
            background = GradientDrawable().apply {
                cornerRadius = dp(2).toFloat()
                setColor(col(R.color.fc_border_hi))
            }
            layoutParams = LinearLayout.LayoutParams(dp(38), dp(4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = dp(14)
            }
        })

        root.addView(TextView(this).apply {
            text = "Добавьте почту"
            textSize = 16f
            setTextColor(col(R.color.fc_text))
            typeface = FontLoader.load(R.font.mono_bold, context); setTypeface(typeface, Typeface.BOLD)
        })
        root.addView(TextView(this).apply {
            text = "Понадобится, если Telegram будет недоступен. Пришлём ссылку для подтверждения."
            textSize = 12f
            setTextColor(col(R.color.fc_text_mute))
            setLineSpacing(dp(2).toFloat(), 1f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(6); bottomMargin = dp(14) }
        })

        // Email и пароль уходят вместе в один вызов linkEmail.
        val emailInput = createField("you@mail.ru", isPassword = false)
        // Both fields are local to this sheet instance. The click listener below reads them by
        // closure.
        val pwdInput = createField("пароль, не короче 8 символов", isPassword = true)
        root.addView(emailInput)
        root.addView(pwdInput)

        // A styled TextView acts as the submit button. isEnabled is toggled so it cannot be
        // re-sent while a request is in flight.
        root.addView(TextView(this).apply {
            text = "Привязать"
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(col(R.color.fc_on_accent))
            setPadding(0, dp(14), 0, dp(14))
            typeface = FontLoader.load(R.font.mono_semibold, context); setTypeface(typeface, Typeface.BOLD)
            val bg = GradientDrawable().apply {
                cornerRadius = dp(14).toFloat()
                setColor(col(R.color.fc_accent))
            }
            background = bg
            isClickable = true
            isFocusable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(6) }
            setOnClickListener {
                // The e-mail is trimmed but the password is not, so spaces count toward the
                // 8-character minimum.
                val email = emailInput.text?.toString()?.trim() ?: ""
                val password = pwdInput.text?.toString() ?: ""
                if (!email.contains("@") || email.substringAfterLast("@", email).contains(".").not()) {
                    Toast.makeText(context, "Проверьте почту", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (password.length < 8) {
                    Toast.makeText(context, "Пароль короче 8 символов", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The label changes and input is blocked before the coroutine starts. The failure
                // branch restores both.
                isEnabled = false
                text = "Отправляем…"
                lifecycleScope.launch {
                    // runCatching turns any failure of the network call into a value, so the UI
                    // branch below runs on the main thread either way. lifecycleScope cancels the
                    // work if the activity is destroyed.
                    val err = withContext(Dispatchers.IO) {
                        runCatching {
                            val api = CabinetApi(this@FastConnectOnboardingActivity)
                            api.linkEmail(email, password)
                        }.exceptionOrNull()
                    }
                    if (err == null) {
                        sheet.dismiss()
                        tgDismissed = true
                        tgCard.visibility = View.GONE
                        Toast.makeText(
                            this@FastConnectOnboardingActivity,
                            "Письмо отправлено на $email — подтвердите почту",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        isEnabled = true
                        text = "Привязать"
                        // For an ApiException, the body is parsed as JSON and a non-blank "detail"
                        // string is shown. A body that is not JSON, or has no detail, falls back
                        // to the generic text.
                        val msg = when (err) {
                            is ApiException -> {
                                val detail = try {
                                    JSONObject(err.body).optString("detail").takeIf { it.isNotBlank() }
                                } catch (_: Throwable) { null }
                                detail ?: "Не удалось привязать почту"
                            }
                            else -> "Не удалось привязать почту"
                        }
                        Toast.makeText(this@FastConnectOnboardingActivity, msg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        sheet.setContentView(root)
        sheet.show()
    }

    /**
     * Builds one rounded, outlined input row with a 9 dp bottom gap. It is used for both sheet
     * fields.
     */
    private fun createField(hintText: String, isPassword: Boolean): EditText {
        return EditText(this).apply {
            hint = hintText
            setHintTextColor(col(R.color.fc_text_mute))
            setTextColor(col(R.color.fc_text))
            textSize = 14f
            setPadding(dp(14), dp(13), dp(14), dp(13))
            background = GradientDrawable().apply {
                cornerRadius = dp(14).toFloat()
                setColor(col(R.color.fc_surface_hi))
                setStroke(dp(1), col(R.color.fc_border_hi))
            }
            // The password variation masks the input; the other variation gives the keyboard an
            // e-mail layout.
            inputType = if (isPassword)
                android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            else
                android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(9) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Failures setting the bar colours are swallowed so the screen still builds.
            window.statusBarColor = col(R.color.fc_bg)
            window.navigationBarColor = col(R.color.fc_bg)
        } catch (_: Throwable) { }
        setContentView(R.layout.onboarding_activity)

        val vp = findViewById<ViewPager2>(R.id.pager)
        val dotsBox = findViewById<LinearLayout>(R.id.dots)
        val nextBtn = findViewById<TextView>(R.id.nextBtn)
        val skipBtn = findViewById<TextView>(R.id.skipBtn)
        val hintLine = findViewById<TextView>(R.id.hintLine)
        val tgCard = findViewById<View>(R.id.tgCard)
        val secondaryBtn = findViewById<TextView>(R.id.secondaryBtn)

        secondaryBtn.setOnClickListener { finishOnboarding() }

        // Telegram-юзеру без почты карточка предлагает привязать e-mail;
        // если почта уже есть — карточку не показываем.
        val api = CabinetApi(this)
        // A failed lookup is treated as a non-Telegram user, so the card keeps its default
        // Telegram content.
        // Without a session nobody is a Telegram user (getAuthType() says "telegram" when nothing
        // is cached): there is no account to link an e-mail to.
        val isTelegramUser = runCatching {
            api.isLoggedIn() && (api.getAuthType() == "telegram" || api.getUser()?.get("telegram_id") != null)
        }.getOrDefault(false)
        val currentEmail = try { api.getEmail() } catch (_: Throwable) { null }
        // The card shows in link mode only for a Telegram user with a blank or missing e-mail. A
        // non-Telegram user keeps the default Telegram card.
        linkEmailMode = isTelegramUser && currentEmail.isNullOrBlank()
        // A Telegram user who already has an e-mail has nothing to link, so the card starts hidden
        // and stays hidden on every page.
        if (isTelegramUser && !currentEmail.isNullOrBlank()) tgDismissed = true
        if (linkEmailMode) {
            findViewById<TextView>(R.id.tgIcon).text = "@"
            findViewById<TextView>(R.id.tgTitle).text = "Добавьте почту"
            findViewById<TextView>(R.id.tgText).text = "Вход без Telegram и чеки об оплате на e-mail"
            findViewById<TextView>(R.id.tgCTA).text = "Добавить"
        }

        vp.adapter = Adapter(pages)
        rebuildDots(dotsBox, 0)
        hintLine.text = pages[0].hint
        // Initial state for page 0, set directly because the callback below is registered after
        // the adapter.
        tgCard.visibility = if (tgDismissed) View.GONE else View.VISIBLE

        // Recomputes the dots, labels, button visibility and card for each selected page, whether
        // the change came from a swipe or from nextBtn.
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val last = position == pages.size - 1
                rebuildDots(dotsBox, position)
                nextBtn.text = if (last) "Исключить и начать" else "Далее"
                hintLine.text = pages[position].hint
                // На последней странице вторичная кнопка заменяет «Пропустить».
                secondaryBtn.visibility = if (last) View.VISIBLE else View.GONE
                // INVISIBLE rather than GONE, so the skip button's slot keeps its space in the
                // layout on the last page.
                skipBtn.visibility = if (last) View.INVISIBLE else View.VISIBLE
                // The card appears only on the first page, and only until it has been dismissed.
                val showTg = position == 0 && !tgDismissed
                tgCard.visibility = if (showTg) View.VISIBLE else View.GONE
            }
        })

        // Advances one page at a time; on the last page it runs the exclusion and leaves.
        nextBtn.setOnClickListener {
            val cur = vp.currentItem
            if (cur < pages.size - 1) {
                vp.currentItem = cur + 1
            } else {
                excludeRussianAppsAndFinish()
            }
        }
        skipBtn.setOnClickListener { finishOnboarding() }
        findViewById<View>(R.id.tgDismissLater).setOnClickListener {
            tgDismissed = true
            tgCard.visibility = View.GONE
        }
        // In link mode this only opens the sheet, and the card stays until linking succeeds.
        // Otherwise the card is hidden before the Telegram link is opened.
        findViewById<View>(R.id.tgCTA).setOnClickListener {
            if (linkEmailMode) {
                showLinkEmailSheet(tgCard)
                return@setOnClickListener
            }
            tgDismissed = true
            tgCard.visibility = View.GONE
            // ACTION_VIEW throws if no app can open the link. The toast then tells the user to
            // find the account by hand.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_helper")))
            } catch (_: Throwable) {
                Toast.makeText(this, "Откройте @example_helper в Telegram", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Binds the fixed page list; each page inflates onboarding_page.
     */
    class Adapter(val pages: List<Page>) : RecyclerView.Adapter<VH>() {
        override fun getItemCount() = pages.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = android.view.LayoutInflater.from(parent.context)
                .inflate(R.layout.onboarding_page, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(pages[position], position)
        }
    }

    /**
     * Looks up its views on every bind rather than caching them.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(p: Page, ord: Int) {
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(p.icon)
            itemView.findViewById<TextView>(R.id.title).text = p.title
            itemView.findViewById<TextView>(R.id.body).text = p.body
            val stepEl = itemView.findViewById<TextView>(R.id.step)
            // A null step hides the badge entirely.
            if (p.step == null) {
                stepEl.visibility = View.GONE
                return
            }
            stepEl.visibility = View.VISIBLE
            // Position 0 shows "ШАГ 1 / 3". The denominator is a fixed 3, which matches the three
            // pages with a non-null step.
            stepEl.text = "ШАГ ${ord + 1} / 3"
        }
    }

    /** The screen's click handlers in the form the unnamed listener classes call them. */
    companion object {
        /** "Далее": the next page, or on the last one the exclusion and the exit. */
        @JvmStatic
        fun onNextClick(pager: ViewPager2, activity: FastConnectOnboardingActivity, view: View) {
            // Same branching as the nextBtn listener, reached as a static call. It can call the
            // private members because a companion object may access them.
            val cur = pager.currentItem
            if (cur < activity.pages.size - 1) pager.currentItem = cur + 1
            else activity.excludeRussianAppsAndFinish()
        }

        /** "Пропустить". */
        @JvmStatic
        fun onPrimaryButtonClick(activity: FastConnectOnboardingActivity, view: View) = activity.finishOnboarding()

        /** The button that replaces "Пропустить" on the last page. */
        @JvmStatic
        fun onSecondaryButtonClick(activity: FastConnectOnboardingActivity, view: View) = activity.finishOnboarding()

        /**
         * "Привязать" of a link-e-mail sheet that reports in [info] instead of toasts: checks the
         * fields, links the e-mail and on success closes the sheet and hides the Telegram card.
         */
        @JvmStatic
        fun onLinkEmailClick(emailInput: EditText, pwdInput: EditText, info: TextView, activity: FastConnectOnboardingActivity,
              sheet: BottomSheetDialog, button: View, view: View) {
            val email = emailInput.text?.toString()?.trim() ?: ""
            val password = pwdInput.text?.toString() ?: ""
            // Setting the text to null leaves the TextView empty, so an empty info text means both
            // checks passed.
            info.text = when {
                !email.contains("@") || !email.substringAfterLast("@").contains(".") -> "Проверьте почту"
                password.length < 8 -> "Пароль короче 8 символов"
                else -> null
            }
            // Stops before any request whenever a validation message was written.
            if (info.text.isNotEmpty()) return
            button.isEnabled = false
            activity.lifecycleScope.launch {
                val err = withContext(Dispatchers.IO) {
                    runCatching { CabinetApi(activity).linkEmail(email, password) }.exceptionOrNull()
                }
                // The button is re-enabled after both success and failure. Unlike the sheet built
                // above, its label is never changed.
                button.isEnabled = true
                if (err == null) {
                    sheet.dismiss()
                    activity.tgDismissed = true
                    activity.findViewById<View>(R.id.tgCard).visibility = View.GONE
                    Toast.makeText(activity, "Письмо отправлено на $email — подтвердите почту", Toast.LENGTH_LONG).show()
                } else {
                    // Errors are written into info with the same detail extraction as the toast
                    // path: a non-blank "detail" from an ApiException body, otherwise the generic
                    // text.
                    info.text = (err as? ApiException)?.let {
                        runCatching { JSONObject(it.body).optString("detail").takeIf { d -> d.isNotBlank() } }.getOrNull()
                    } ?: "Не удалось привязать почту"
                }
            }
        }
    }
}
