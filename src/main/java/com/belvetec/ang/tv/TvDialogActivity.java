/*
 * Shows a confirmation dialog whose texts, icon and styling depend on the "kind" intent extra,
 * with an optional "meta" extra shown as a secondary line. onCreate inflates the layout, picks one
 * of three DialogContent sets, applies normal or danger styling from that content, and fills the
 * views. It then wires focus and click handlers for the cancel and confirm buttons around one
 * shared FocusController.
 */
package com.belvetec.ang.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;

import unnamed.ClickHandler;
import unnamed.DialogContent;
import unnamed.FocusChangeHandler;
import unnamed.FocusController;
import unnamed.ViewPostTask;

/// Диалог подтверждения в стилистике TV-UI: отключение VPN, смена сервера
/// или отвязка телевизора.
public final class TvDialogActivity extends FontScaleBaseActivity {

    public static final int UNSET = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_dialog);

        // A missing kind falls back to unlink, and together with the final else branch any value
        // other than disconnect or switch also shows the unlink content.
        String kind = getIntent().getStringExtra("kind");
        if (kind == null) {
            kind = "unlink";
        }
        // A missing meta becomes an empty string so the isEmpty check below needs no null test;
        // for example, an intent without meta hides dlg_sub_block.
        String meta = getIntent().getStringExtra("meta");
        if (meta == null) {
            meta = "";
        }

        final DialogContent content;
        if (kind.equals("disconnect")) {
            content = new DialogContent(
                    "Отключить VPN?",
                    "Телевизор перейдёт на обычное соединение оператора. Подключиться заново можно одним нажатием на главном экране.",
                    "Отключить",
                    "СЕЙЧАС",
                    true,
                    R.drawable.ic_tv_shield
            );
        } else if (kind.equals("switch")) {
            content = new DialogContent(
                    "Сменить сервер?",
                    "Соединение прервётся на пару секунд, пока поднимается новый туннель. Выбранный сервер станет основным для этого телевизора.",
                    "Сменить",
                    "НОВЫЙ СЕРВЕР",
                    false,
                    R.drawable.ic_tv_refresh
            );
        } else {
            content = new DialogContent(
                    "Отвязать телевизор?",
                    "Телевизор потеряет доступ к VPN. Привязать заново можно кодом или QR с телефона — данные аккаунта не удаляются.",
                    "Отвязать",
                    "УСТРОЙСТВО",
                    true,
                    R.drawable.ic_tv_link_off
            );
        }

        // The content's danger flag drives every accent choice here: icon tint, panel background
        // and confirm button background, so the three switch the same way.
        final int accent = content.danger ? R.color.tv_btn_danger : R.color.ws_primary;
        findViewById(R.id.dlg_panel).setBackgroundResource(
                content.danger ? R.drawable.bg_tv_dialog_danger : R.drawable.bg_tv_dialog);

        final ImageView iconView = findViewById(R.id.dlg_icon);
        iconView.setImageResource(content.iconRes);
        // getColor turns the color resource id into the actual color value, which setColorFilter
        // expects instead of an id.
        iconView.setColorFilter(getColor(accent));

        ((TextView) findViewById(R.id.dlg_title)).setText(content.title);
        ((TextView) findViewById(R.id.dlg_msg)).setText(content.message);
        ((TextView) findViewById(R.id.dlg_sub_label)).setText(content.caption);
        ((TextView) findViewById(R.id.dlg_sub_value)).setText(meta);
        // Блок с дополнительной строкой скрываем, когда она пуста.
        findViewById(R.id.dlg_sub_block).setVisibility(
                meta.isEmpty() ? View.GONE : View.VISIBLE);

        final TextView cancel = findViewById(R.id.dlg_cancel);
        final TextView confirm = findViewById(R.id.dlg_confirm);
        confirm.setText(content.confirmText);
        confirm.setBackgroundResource(
                content.danger ? R.drawable.bg_tv_btn_danger_filled : R.drawable.bg_tv_btn_gold_filled);

        // Both buttons share this controller, and each handler type gets the same index per
        // button, 0 for cancel and 1 for confirm.
        final FocusController focus = new FocusController(2, confirm, this, cancel);
        cancel.setOnFocusChangeListener(new FocusChangeHandler(0, focus));
        confirm.setOnFocusChangeListener(new FocusChangeHandler(1, focus));
        cancel.setOnClickListener(new ClickHandler(this, 0));
        confirm.setOnClickListener(new ClickHandler(this, 1));

        // Начальная настройка фокуса откладывается до компоновки кнопки.
        confirm.post(new ViewPostTask(10, confirm, focus));
    }

}
