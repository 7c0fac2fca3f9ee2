/*
 * Shows one user's admin card, for the id from the `user_id` string extra. loadUserCard builds the
 * card from the header, tiles, subscription, action, device and payment helpers below. reload()
 * starts it again after every action except a successful delete. Each action goes through
 * askForAction, which either shows an input dialog for INPUTS keys and device renames, or a yes/no
 * confirmation. The matching on*Confirmed handler runs the request off the main thread and reports
 * the Result with a toast. Device actions carry the device hwid after a colon in the action key.
 */
package com.belvetec.ang.cabinet

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/**
 * Админка → карточка пользователя (extra `user_id`): профиль, баланс, подписка, устройства, платежи
 * и действия над ними.
 */
class AdminUserCardActivity : FontScaleBaseActivity() {

    val api by lazy { CabinetApi(this) }
    // Named apart from Context.getUserId() (the phone's user) on the JVM.
    @get:JvmName("getCardUserId")
    val userId: Int by lazy { intent.getStringExtra(EXTRA_USER_ID)?.toIntOrNull() ?: 0 }
    /**
     * Public mutable card state, alongside blocked.
     */
    var username: String = ""
    /**
     * Read by headerCard to add the "заблокирован" chip, and by dangerActions to offer unblock
     * instead of block.
     */
    var blocked: Boolean = false
    private lateinit var root: LinearLayout

    fun col(id: Int): Int = getColor(id)

    /**
     * Converts dp to pixels, truncating. At density 2.75, d(8) gives 22.
     */
    fun d(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    suspend fun fetchUserResponse(): Map<String, Any?> = fetchAdminUserDetail()

    suspend fun fetchDevicesResponse(): Map<String, Any?>? = loadUserDevices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = simpleScreen("Пользователь")
        if (!adminOnly(api)) return
        reload()
    }

    fun reload() {
        // The spinner is added only to an empty root. A reload after an action keeps the old card
        // on screen while loadUserCard runs.
        if (root.childCount == 0) UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch { loadUserCard(root) }
    }

    fun headerCard(layout: LinearLayout, displayName: String, subtitle: String, username: String, createdAt: String,
                   subStatus: String, email: String?, telegramId: Long?) {
        val card = card(layout)
        addLine(this, card, subtitle, 19f, R.color.fc_text)
        // displayName is only used here. The "@username" line is added when both it and username
        // are non-blank.
        if (displayName.isNotBlank() && username.isNotBlank()) addLine(this, card, "@$username")
        email?.let { addLine(this, card, it) }
        telegramId?.let { addLine(this, card, "Telegram: $it") }
        // The date part is dropped when localTime returns nothing, leaving just "ID <userId>".
        addLine(this, card, "ID $userId" + localTime(createdAt, "dd.MM.yyyy").let { if (it.isEmpty()) "" else " · с $it" }, 12f, R.color.fc_text_mute)
        val chips = chipRow(this, card)
        // Known statuses get a Russian label, an unknown one is shown raw, and an empty one shows
        // "без подписки". Only "active" is highlighted.
        chips.addView(chip(this, SUB_STATUS[subStatus] ?: subStatus.ifEmpty { "без подписки" }, active = subStatus == "active"))
        if (blocked) chips.addView(chip(this, "заблокирован"))
    }

    fun tiles(layout: LinearLayout, balanceKopeks: Long, totalPaidKopeks: Long) {
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        for ((label, value) in listOf("БАЛАНС" to balanceKopeks, "ОПЛАЧЕНО ВСЕГО" to totalPaidKopeks)) {
            val cell = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // Both cells get weight 1 and width 0, so they split the row evenly. Only the
                // balance cell has an 8dp gap after it.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    .apply { marginEnd = if (label == "БАЛАНС") d(8) else 0 }
            }
            UiComponents.addStatCard(this, cell, label, rub(value), "")
            row.addView(cell)
        }
        layout.addView(row)
    }

    fun subscriptionCard(layout: LinearLayout, sub: Map<String, Any?>?) {
        if (sub == null) {
            UiComponents.addStatCard(this, layout, "ПОДПИСКА", "нет", "")
            return
        }
        // The tariff name comes from "tariff_name", then the nested "tariff" map's "name", else
        // "—".
        val tariff = sub["tariff_name"] as? String ?: (sub["tariff"] as? Map<*, *>)?.get("name") as? String ?: "—"
        // Missing parts are dropped. For example, days_left 12 and device_limit 3 with no end_date
        // give "осталось 12 дн · устройств: 3".
        val details = listOfNotNull(
            (sub["days_left"] as? Number)?.let { "осталось ${it.toInt()} дн" },
            localTime(sub["end_date"], "dd.MM.yyyy").takeIf { it.isNotEmpty() }?.let { "до $it" },
            (sub["device_limit"] as? Number)?.let { "устройств: ${it.toInt()}" },
        ).joinToString(" · ")
        UiComponents.addStatCard(this, layout, "ПОДПИСКА", tariff, details)
    }

    fun actionChips(layout: LinearLayout) {
        UiComponents.addSectionHeader(this, layout, "ДЕЙСТВИЯ")
        val first = chipRow(this, layout)
        val second = chipRow(this, layout)
        // Each triple names its chip row, the action key and the label. The key decides in
        // askForAction whether an input or a confirmation is shown.
        for ((row, action, label) in listOf(
            Triple(first, "extend", "Продлить подписку"), Triple(first, "topup", "Пополнить баланс"),
            Triple(second, "balance", "Изменить баланс"), Triple(second, "message", "Сообщение"),
        )) row.addView(chip(this, label).apply { setOnClickListener { askForAction(this@AdminUserCardActivity, action, label, it) } })
        chipRow(this, layout).addView(chip(this, "Сбросить триал").apply {
            setOnClickListener { askForAction(this@AdminUserCardActivity, "reset_trial", "Сбросить триал", it) }
        })
    }

    fun dangerActions(layout: LinearLayout) {
        UiComponents.addSectionHeader(this, layout, "ОПАСНЫЕ ДЕЙСТВИЯ")
        // None of these keys are in INPUTS, so each one asks for a yes/no confirmation.
        val actions = listOf(
            "reset_subscription" to "Сбросить подписку", "reset_devices" to "Сбросить устройства",
            (if (blocked) "unblock" to "Разблокировать" else "block" to "Заблокировать"), "delete" to "Удалить пользователя",
        )
        for ((action, label) in actions) {
            UiComponents.addClickableRow(this, layout, null, label, "") { askForAction(this, action, label, layout) }
        }
    }

    fun devicesSection(layout: LinearLayout, devices: List<Map<String, Any?>>) {
        // The header count includes devices that are skipped below for lacking a hwid.
        UiComponents.addSectionHeader(this, layout, "УСТРОЙСТВА (${devices.size})")
        if (devices.isEmpty()) addLine(this, layout, "Устройств нет", 13f, R.color.fc_text_mute)
        for (dev in devices) {
            val hwid = dev["hwid"] as? String ?: continue
            // The name falls back from a non-blank name to device_model to the hwid.
            val name = (dev["name"] as? String)?.takeIf { it.isNotBlank() } ?: dev["device_model"] as? String ?: hwid
            UiComponents.addClickableRow(this, layout, "📱", name, listOfNotNull(dev["platform"] as? String, hwid).joinToString(" · ")) {
                // The hwid is carried after the colon in the action key. The handlers take it with
                // substringAfter(':'), which keeps anything after the first colon, including
                // further colons.
                UiComponents.showOptionsSheet(this, name, listOf("Переименовать", "Удалить")) { i ->
                    if (i == 0) askForAction(this, "rename:$hwid", "Новое имя устройства", layout)
                    else askForAction(this, "delete_device:$hwid", "Удалить устройство $name", layout)
                }
            }
        }
    }

    fun paymentsSection(layout: LinearLayout, payments: List<Map<String, Any?>>) {
        UiComponents.addSectionHeader(this, layout, "ПЛАТЕЖИ")
        if (payments.isEmpty()) addLine(this, layout, "Платежей нет", 13f, R.color.fc_text_mute)
        for (p in payments) {
            // Each line is date, description (else type) and amount, with empty parts left out.
            addLine(this, layout, listOf(localTime(p["created_at"], "dd.MM.yy"), p["description"] as? String ?: p["type"] as? String ?: "",
                rub(p["amount_kopeks"])).filter { it.isNotEmpty() }.joinToString(" · "))
        }
    }

    /**
     * Adds the card to layout before returning it, so callers only fill it.
     */
    private fun card(layout: LinearLayout): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.bg_card)
        setPadding(d(16), d(14), d(16), d(14))
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = d(8) }
        layout.addView(this)
    }

    private fun done(label: String, result: Result<Any?>) {
        Toast.makeText(this, if (result.isSuccess) "$label: готово" else "Не удалось: ${result.exceptionOrNull()?.message}",
            Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_USER_ID = "user_id"
        private val SUB_STATUS = mapOf("active" to "подписка активна", "trial" to "пробный период", "expired" to "подписка истекла")
        /** Actions that ask for a value first. */
        private val INPUTS = mapOf("extend" to "Дней", "topup" to "Сумма, ₽", "balance" to "Сумма, ₽ (минус — списать)", "message" to "Текст")

        /** An action's button: asks for its value, or for a confirmation. */
        @JvmStatic
        fun askForAction(activity: AdminUserCardActivity, action: String, label: String, view: View) {
            // The keys in INPUTS and "rename:" keys ask for a value, and every other action asks
            // for confirmation.
            val hint = INPUTS[action] ?: if (action.startsWith("rename:")) "Имя" else null
            if (hint == null) {
                AlertDialog.Builder(activity).setTitle("$label?")
                    .setPositiveButton("Да") { d, w -> onUserActionConfirmed(activity, action, label, d, w) }
                    .setNegativeButton("Отмена", null)
                    .show()
                return
            }
            val input = EditText(activity).apply {
                this.hint = hint
                // A minus sign can be typed only for "balance", which is the only input that may
                // subtract.
                inputType = when (action) {
                    "extend", "topup" -> InputType.TYPE_CLASS_NUMBER
                    "balance" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                    else -> InputType.TYPE_CLASS_TEXT
                }
                // Extending is prefilled with 30 days.
                if (action == "extend") setText("30")
            }
            AlertDialog.Builder(activity).setTitle(label).setView(input)
                .setPositiveButton("OK") { d, w -> onInputConfirmed(input, activity, action, d, w) }
                .setNegativeButton("Отмена", null)
                .show()
        }

        @JvmStatic
        fun onUserActionConfirmed(activity: AdminUserCardActivity, action: String, label: String, dialog: DialogInterface, which: Int) {
            activity.lifecycleScope.launch {
                val result = runCatching {
                    withContext(Dispatchers.IO) {
                        when {
                            // An unknown key throws inside runCatching, so it ends as a failure
                            // toast.
                            action == "reset_trial" -> activity.resetUserTrial()
                            action == "reset_subscription" -> activity.resetUserSubscription()
                            action == "reset_devices" -> activity.resetUserDevices()
                            action == "block" -> activity.api.blockUser(activity.userId)
                            action == "unblock" -> activity.api.unblockUser(activity.userId)
                            action == "delete" -> activity.deleteUser()
                            action.startsWith("delete_device:") -> activity.deleteUserDevice(action.substringAfter(':'))
                            else -> throw IllegalArgumentException(action)
                        }
                    }
                }
                activity.done(label, result)
                // A successful delete closes the card. Every other outcome, including a failure,
                // reloads it.
                if (action == "delete" && result.isSuccess) activity.finish() else activity.reload()
            }
        }

        @JvmStatic
        fun onInputConfirmed(input: EditText, activity: AdminUserCardActivity, action: String, dialog: DialogInterface, which: Int) {
            val value = input.text.toString().trim()
            // An empty value does nothing, and the dialog still closes.
            if (value.isEmpty()) return
            if (action == "message") {
                // A message is sent without a result toast or a reload.
                activity.lifecycleScope.launch { activity.sendMessageToUser(value) }
                return
            }
            val numeric = action == "extend" || action == "topup" || action == "balance"
            val number = value.toIntOrNull()
            // A value that is not a whole number, or is 0, is refused for the numeric actions. For
            // "balance", "-500" passes as -500.
            if (numeric && (number == null || number == 0)) {
                Toast.makeText(activity, "Введите число", Toast.LENGTH_SHORT).show()
                return
            }
            activity.lifecycleScope.launch {
                val result = runCatching {
                    withContext(Dispatchers.IO) {
                        // The numeric check above guarantees that number is non-null for the first
                        // three branches. The else branch is a "rename:" key, which gets the raw
                        // text.
                        when (action) {
                            "extend" -> activity.extendUserSubscription(number!!)
                            "topup" -> activity.topUpBalance(number!!)
                            "balance" -> activity.updateAdminUserBalance(number!!)
                            else -> activity.renameDevice(action.substringAfter(':'), value)
                        }
                    }
                }
                // The toast label is "Изменено" for numeric actions and "Переименовано" for
                // renames, and the card reloads whatever the result.
                activity.done(if (numeric) "Изменено" else "Переименовано", result)
                activity.reload()
            }
        }
    }
}
