/*
 * Runs the app-update screen: it shows an update check, then offers to download, install or
 * recheck, and lets the user pick an update policy from three radio rows. onCreate either loads a
 * built-in demo release or asks UpdateChecker for the latest release, and its result decides the
 * state. Downloads report progress, a finished file or an error back through callbacks, and each
 * callback moves the state. The `state`, `release` and `readyFile` fields are shared by every
 * button listener and callback. The change-notes list and the tag chips on each note are built by
 * hand into layout containers rather than inflated.
 */
package com.belvetec.ang.cabinet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetec.ang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import unnamed.ChangeEntry;
import unnamed.FontLoader;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.Triple;
import androidx.core.math.MathUtils;
import unnamed.ReleaseInfo;
import unnamed.StringUtils;
import kotlin.Unit;
import unnamed.ViewFactory;

/**
 * Update screen driven by a five-value state machine (State). Every transition sets `state` first,
 * then calls applyState() so the views match it; fillContent() runs whenever `release` changes.
 */
public final class FastConnectUpdateActivity extends FontScaleBaseActivity {

    /**
     * The accent and green colors are resolved on first use rather than when the object is
     * constructed, and the value is then cached for the activity's lifetime.
     */
    private final Lazy accentDelegate = LazyKt.lazy(() -> colorOf(R.color.color_fastconnect_accent));
    private final Lazy greenDelegate = LazyKt.lazy(() -> colorOf(R.color.color_fastconnect_green));
    /**
     * Unboxes the lazily computed color; the lambda's getColor result is boxed as a Number.
     */
    private int getAccent() { return ((Number) accentDelegate.getValue()).intValue(); }
    private int getGreen() { return ((Number) greenDelegate.getValue()).intValue(); }

    public enum State { CHECKING, AVAILABLE, DOWNLOADING, READY, DONE }

    /**
     * Starts as CHECKING so the first applyState in onCreate shows the spinner before any result
     * arrives.
     */
    private State state = State.CHECKING;
    /**
     * Stays null until a check returns a release; a null result means no update, and applyState
     * and fillContent fall back to CURRENT_VERSION text.
     */
    private ReleaseInfo release = null;
    /**
     * The verified APK that the READY install button hands to UpdateChecker.openInstaller; it is
     * set either from a check that finds an already verified file or from a finished download.
     */
    private File readyFile = null;

    /**
     * A fixed string used in the DONE subtitle, as the left side of the version arrow, and as the
     * key for loading the current version's notes.
     */
    private static final String CURRENT_VERSION = "3.6.24";

    /**
     * Each triple is (policy key, row label, row description); only the key is stored when a row
     * is clicked, and its order is the order of the rows.
     */
    private final List<Triple> modes = CollectionsKt.listOf(new Triple[]{
            new Triple("auto", "Автоматически", "ночью по Wi-Fi"),
            new Triple("ask", "Спрашивать", "перед установкой"),
            new Triple("manual", "Только вручную", "проверяю сам")
    });

    /**
     * The views must exist before buildModes and applyState look them up by id, so setContentView
     * comes first; the check result later refills the content and reapplies the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Throwable from coloring the system bars is swallowed so a failure there does not
        // stop the screen from being built.
        try {
            getWindow().setStatusBarColor(colorOf(R.color.color_fastconnect_bg));
            getWindow().setNavigationBarColor(colorOf(R.color.color_fastconnect_bg));
        } catch (Throwable ignored) {}

        setContentView(R.layout.activity_fastconnect_update);

        findViewById(R.id.close_btn).setOnClickListener(v -> finish());

        // Both run before the asynchronous check, so the policy rows and the CHECKING spinner are
        // visible right away.
        buildModes();
        applyState();

        // With the demo extra set, no network check is made: a sample 3.6.0 release of 14680064
        // bytes is shown as AVAILABLE, and the method returns before requestUpdateCheck.
        boolean demo = getIntent().getBooleanExtra("demo", false);
        if (demo) {
            // Демо-режим: сразу состояние «доступно» с примерным списком изменений.
            release = new ReleaseInfo(
                    "3.6.0",
                    "",
                    14680064L,
                    "26 июля",
                    CollectionsKt.listOf(new ChangeEntry[]{
                            new ChangeEntry("NEW", "Ереван в подписке", "Быстрый узел в Армении с автоподбором.", "ALL"),
                            new ChangeEntry("FIX", "Стабильность мобильной сети", "Убрали обрывы при смене Wi-Fi ↔ моб.", "ALL"),
                            new ChangeEntry("UI", "Экран обновления", "Прогресс, список изменений, политика.", "ALL"),
                            new ChangeEntry("FIX", "Проверка трафика", "Сервер проверяется на реальный приём данных.", "ALL")
                    }));
            state = State.AVAILABLE;
            fillContent();
            applyState();
            return;
        }
        // The callback assigns release first, because fillContent and applyState both read that
        // field.
        UpdateChecker.requestUpdateCheck(this, result -> {
            release = result;
            // A null result means no newer release, so the screen goes to DONE, and fillContent
            // shows the notes for the current version.
            if (result == null) {
                state = State.DONE;
            } else {
                String version = result.version;
                // An APK for this version already verified on disk skips the download: the state
                // becomes READY with that file stored in readyFile.
                if (UpdateChecker.getVerifiedApkFile(this, version) != null) {
                    readyFile = UpdateChecker.getVerifiedApkFile(this, version);
                    state = State.READY;
                } else {
                    state = State.AVAILABLE;
                }
            }
            fillContent();
            applyState();
            return Unit.INSTANCE;
        });
    }

    /**
     * Sets CHECKING so the spinner shows during the request, then resolves the state the same way
     * onCreate does: DONE, READY or AVAILABLE.
     */
    private void recheck() {
        state = State.CHECKING;
        applyState();
        UpdateChecker.requestUpdateCheck(this, result -> {
            release = result;
            // With a null result the file lookup is skipped, so result.version is never read on
            // null.
            boolean nothing = (result == null);
            File ready = nothing ? null : UpdateChecker.getVerifiedApkFile(this, result.version);
            state = nothing ? State.DONE : (ready != null ? State.READY : State.AVAILABLE);
            // readyFile is assigned only when a verified file exists; otherwise it keeps whatever
            // value it had before.
            if (!nothing && ready != null) readyFile = ready;
            fillContent();
            applyState();
            return Unit.INSTANCE;
        });
    }

    /**
     * Resets every view to one baseline, then each branch changes only what differs, so a value
     * set for one state cannot leak into the next. Each call also replaces the click listeners, so
     * a button always acts for the current state.
     */
    @SuppressLint("SetTextI18n")
    private void applyState() {
        ImageView icon = findViewById(R.id.status_icon);
        FrameLayout iconCircle = findViewById(R.id.icon_circle);
        TextView title = findViewById(R.id.status_title);
        TextView subtitle = findViewById(R.id.status_subtitle);
        View progressArea = findViewById(R.id.progress_area);
        TextView btnPrimary = findViewById(R.id.btn_primary);
        TextView btnSecondary = findViewById(R.id.btn_secondary);

        View spinner = findViewById(R.id.status_spinner);

        // Without this reset, a READY screen's green title and icon would carry over into DONE,
        // and the DOWNLOADING progress area would stay visible after a cancel.
        progressArea.setVisibility(View.GONE);
        btnSecondary.setVisibility(View.GONE);
        btnPrimary.setVisibility(View.VISIBLE);
        iconCircle.clearAnimation();

        // The spinner view is null-checked at each use, so the screen still works with a layout
        // that has no status_spinner.
        if (spinner != null) spinner.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setColorFilter(getAccent());
        title.setTextColor(colorOf(R.color.color_fastconnect_text));

        if (state == State.CHECKING) {
            icon.setVisibility(View.GONE);
            if (spinner != null) spinner.setVisibility(View.VISIBLE);
            title.setText("Проверяем обновления…");
            subtitle.setText("Секунду");
            btnPrimary.setVisibility(View.GONE);
        } else if (state == State.AVAILABLE) {
            icon.setImageResource(R.drawable.ic_install);
            title.setText("Доступно обновление");
            // For example, version "3.6.0" with a blank channel gives "Версия 3.6.0", and with
            // channel "beta" it gives "Версия 3.6.0 · beta".
            subtitle.setText("Версия " + (release != null ? release.version : "")
                    + (release != null && !StringUtils.isBlank(release.channel()) ? " · " + release.channel() : ""));
            btnPrimary.setText("Скачать обновление");
            btnPrimary.setOnClickListener(v -> startDownload());
        } else if (state == State.DOWNLOADING) {
            icon.setImageResource(R.drawable.ic_install);
            title.setText("Загружаем обновление");
            subtitle.setText("Скачиваем напрямую с наших серверов");
            progressArea.setVisibility(View.VISIBLE);
            btnPrimary.setVisibility(View.GONE);
            btnSecondary.setVisibility(View.VISIBLE);
            // The cancel button only sets the shared UpdateChecker.downloadCancelled flag and returns
            // the UI to AVAILABLE; whatever the download does with that flag is up to
            // UpdateChecker.
            btnSecondary.setOnClickListener(v -> {
                UpdateChecker.downloadCancelled = true;
                state = State.AVAILABLE;
                applyState();
            });
        } else if (state == State.READY) {
            icon.setImageResource(R.drawable.ic_check);
            icon.setColorFilter(getGreen());
            title.setTextColor(getGreen());
            title.setText("Готово к установке");
            subtitle.setText("Обновление " + (release != null ? release.version : "") + " загружено");
            btnPrimary.setText("Установить и перезапустить");
            // Reads readyFile when the button is tapped, not when the listener is created, and
            // does nothing if the field is null.
            btnPrimary.setOnClickListener(v -> {
                File ready = readyFile;
                if (ready != null) UpdateChecker.openInstaller(getApplicationContext(), ready);
            });
        } else if (state == State.DONE) {
            icon.setImageResource(R.drawable.ic_check);
            title.setText("Установлена последняя версия");
            subtitle.setText("У вас актуальная версия " + CURRENT_VERSION);
            // In DONE the primary button starts a fresh check through recheck instead of a
            // download.
            btnPrimary.setText("Проверить обновления");
            btnPrimary.setOnClickListener(v -> recheck());
        }
    }

    /**
     * Draws one row per entry of `modes`, each with a radio circle and a label over a description.
     * The selected row is the one whose key equals UpdateChecker.getUpdatePolicy; if no key
     * matches, no row is selected.
     */
    private void buildModes() {
        LinearLayout container = findViewById(R.id.modes_list);
        // Clearing first lets saveUpdatePolicy call this again without adding duplicate rows.
        container.removeAllViews();

        String current = UpdateChecker.getUpdatePolicy(this);

        int idx = 0;
        for (Triple mode : modes) {
            String key = (String) mode.getFirst();
            String label = (String) mode.getSecond();
            String desc = (String) mode.getThird();
            // When selected, the row gets an accent ring and an 8dp accent dot; when not, it gets
            // a border-colored ring and no dot.
            boolean selected = key.equals(current);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(14), dp(13), dp(14), dp(13));
            row.setClickable(true);
            row.setFocusable(true);
            // Captures this row's key, so a tap stores it and rebuilds the list with the new
            // selection.
            row.setOnClickListener(v -> saveUpdatePolicy(key));

            // Radio
            FrameLayout radio = new FrameLayout(this);
            LinearLayout.LayoutParams radioLp = new LinearLayout.LayoutParams(dp(20), dp(20));
            radioLp.setMarginEnd(dp(12));
            radio.setLayoutParams(radioLp);
            GradientDrawable radioBg = new GradientDrawable();
            radioBg.setShape(GradientDrawable.OVAL);
            radioBg.setColor(Color.TRANSPARENT);
            radioBg.setStroke(dp(1), selected ? getAccent() : colorOf(R.color.color_fastconnect_border_strong));
            radio.setBackground(radioBg);

            if (selected) {
                View dot = new View(this);
                FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.CENTER);
                dot.setLayoutParams(dotLp);
                GradientDrawable dotBg = new GradientDrawable();
                dotBg.setShape(GradientDrawable.OVAL);
                dotBg.setColor(getAccent());
                dot.setBackground(dotBg);
                radio.addView(dot);
            }
            row.addView(radio);

            // Текст: заголовок + описание
            LinearLayout textCol = new LinearLayout(this);
            textCol.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 lets the text column take all the width left after the 20dp
            // radio and its 12dp margin.
            textCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView labelTv = new TextView(this);
            labelTv.setText(label);
            labelTv.setTextColor(colorOf(R.color.color_fastconnect_text));
            labelTv.setTextSize(13f);
            textCol.addView(labelTv);

            TextView descTv = new TextView(this);
            descTv.setText(desc);
            descTv.setTextColor(colorOf(R.color.color_fastconnect_text_dim));
            descTv.setTextSize(9.5f);
            descTv.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descLp.topMargin = dp(3);
            descTv.setLayoutParams(descLp);
            textCol.addView(descTv);

            row.addView(textCol);
            container.addView(row);

            // Разделитель (кроме последнего)
            if (idx < modes.size() - 1) {
                // With three modes, dividers are added after rows 0 and 1 only, so nothing is
                // drawn under the last row.
                View div = new View(this);
                div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
                div.setBackgroundColor(colorOf(R.color.color_fastconnect_border));
                container.addView(div);
            }
            idx++;
        }
    }

    /**
     * Writes the key to the "fastconnect_updates" preferences with apply(), which commits
     * asynchronously, then redraws the rows.
     */
    private void saveUpdatePolicy(String key) {
        getSharedPreferences("fastconnect_updates", MODE_PRIVATE)
                .edit().putString("update_policy", key).apply();
        // The rebuild takes its selection from UpdateChecker.getUpdatePolicy, not directly from
        // the key just written.
        buildModes();
    }

    /** A mode row was clicked (ModeClickListener kind 14): its key becomes the update policy. */
    public static void onModeSelected(FastConnectUpdateActivity activity, String key, View view) {
        activity.saveUpdatePolicy(key);
    }

    /**
     * Fills the version line, the release line and the notes card from `release`. It must run
     * after `release` is assigned and before or along with applyState.
     */
    @SuppressLint("SetTextI18n")
    private void fillContent() {
        ReleaseInfo r = release;
        List<ChangeEntry> changes;
        TextView verLine = findViewById(R.id.ver_line);
        TextView relLine = findViewById(R.id.release_line);
        View whatsnewCard = findViewById(R.id.whatsnew_card);

        // With no release, both lines are cleared, and the card shows the notes for
        // CURRENT_VERSION only if UpdateChecker.loadNotes returns any.
        if (r == null) {
            verLine.setText("");
            relLine.setText("");
            // Релиза нет — показываем заметки текущей версии.
            changes = UpdateChecker.loadNotes(this, CURRENT_VERSION);
            // The current-version heading is used and the release line shows just "3.6.24"; the
            // early return skips the release-only formatting below.
            if (!changes.isEmpty()) {
                if (whatsnewCard != null) whatsnewCard.setVisibility(View.VISIBLE);
                TextView headWhat = findViewById(R.id.head_whatsnew);
                if (headWhat != null) headWhat.setText("ЧТО НОВОГО В ЭТОЙ ВЕРСИИ");
                relLine.setText(CURRENT_VERSION);
                buildNotes(changes);
                return;
            }
            LinearLayout list = findViewById(R.id.notes_list);
            list.removeAllViews();
            if (whatsnewCard != null) whatsnewCard.setVisibility(View.GONE);
            return;
        }

        // The shorter heading is set for a pending release, replacing the current-version heading
        // that an earlier null-release call may have left.
        TextView headWhat = findViewById(R.id.head_whatsnew);
        if (headWhat != null) headWhat.setText("ЧТО НОВОГО");
        if (whatsnewCard != null) whatsnewCard.setVisibility(View.VISIBLE);
        verLine.setText(CURRENT_VERSION + " → " + r.version);
        // Blank date or channel values are dropped before joining. For example, date "26 июля"
        // with a blank channel gives just "26 июля", and with both set the text is "26 июля ·
        // beta".
        List<String> meta = CollectionsKt.listOf(new String[]{r.date, r.channel()});
        List<String> filtered = new ArrayList<>();
        for (String s : meta) {
            if (!StringUtils.isBlank(s)) {
                filtered.add(s);
            }
        }
        // A limit of -1 means no truncation, so the "..." argument never appears.
        relLine.setText(CollectionsKt.joinToString(filtered, " · ", "", "", -1, "...", null));
        changes = r.changes;

        buildNotes(changes);
    }

    /**
     * Shows only the entries returned by UpdateChecker.filterItemsByType(changes, false). Each
     * entry becomes a rounded card row with an optional tag chip, a bold title and an optional
     * body.
     */
    private void buildNotes(List<ChangeEntry> changes) {
        List<ChangeEntry> list = UpdateChecker.filterItemsByType(changes, false);
        LinearLayout container = findViewById(R.id.notes_list);
        container.removeAllViews();

        // An empty filtered list puts one placeholder line in place of the cards, so the card
        // never appears blank.
        if (list.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("Мелкие улучшения и исправления.");
            empty.setTextColor(colorOf(R.color.color_fastconnect_text_mid));
            empty.setTextSize(12.5f);
            empty.setPadding(dp(2), dp(4), dp(2), dp(4));
            container.addView(empty);
            return;
        }

        int idx = 0;
        for (ChangeEntry item : list) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable bg = ViewFactory.paddedBackground(row, dp(14), dp(13), dp(14), dp(13));
            bg.setCornerRadius(dp(15));
            bg.setColor(colorOf(R.color.color_fastconnect_surface));
            bg.setStroke(dp(1), colorOf(R.color.color_fastconnect_border_soft));
            row.setBackground(bg);

            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a 7dp top margin, so the gaps fall between cards and
            // not above the first one.
            if (idx > 0) rowLp.topMargin = dp(7);
            row.setLayoutParams(rowLp);

            // Тег-плашка
            TextView chip = tagChip(item.tag);
            // tagChip returns null for a null or blank tag, and the row then starts directly with
            // the text.
            if (chip != null) {
                LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                chipLp.setMarginEnd(dp(11));
                chipLp.topMargin = dp(1);
                row.addView(chip, chipLp);
            }

            // Текст
            LinearLayout textCol = new LinearLayout(this);
            textCol.setOrientation(LinearLayout.VERTICAL);
            textCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView titleTv = new TextView(this);
            titleTv.setText(item.title);
            titleTv.setTextColor(colorOf(R.color.color_fastconnect_text));
            titleTv.setTextSize(13f);
            titleTv.setTypeface(FontLoader.load(R.font.geist_bold, titleTv.getContext()), Typeface.BOLD);
            textCol.addView(titleTv);

            // The body view is added only for non-blank text, so title-only notes get no empty 4dp
            // gap.
            if (!StringUtils.isBlank(item.text)) {
                TextView bodyTv = new TextView(this);
                bodyTv.setText(item.text);
                bodyTv.setTextColor(colorOf(R.color.color_fastconnect_text_mid));
                bodyTv.setTextSize(11.5f);
                setLineSpacingMultiplierCompat(bodyTv);
                LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bodyLp.topMargin = dp(4);
                bodyTv.setLayoutParams(bodyLp);
                textCol.addView(bodyTv);
            }

            row.addView(textCol);
            container.addView(row);
            idx++;
        }
    }

    /**
     * Leaves the added spacing at 0 and sets only the multiplier.
     */
    private void setLineSpacingMultiplierCompat(TextView tv) {
        tv.setLineSpacing(0f, 1.35f);
    }

    /**
     * Builds a colored pill for a change tag. The four known tags get their own color, a label and
     * a stroke; any other tag shows its raw text in the dim color, with no stroke.
     */
    private TextView tagChip(String tag) {
        // The null check must come before the switches, because switching on a null String throws
        // NullPointerException.
        if (tag == null || StringUtils.isBlank(tag)) return null;

        int fg;
        switch (tag) {
            case "CRIT": fg = colorOf(R.color.color_fastconnect_danger); break;
            case "NEW": fg = getAccent(); break;
            case "FIX": fg = getGreen(); break;
            case "UI": fg = colorOf(R.color.color_fastconnect_warn_soft); break;
            default: fg = colorOf(R.color.color_fastconnect_text_dim); break;
        }

        // Starts as the raw tag, so unknown tags fall through both switches and display unchanged.
        String label = tag;
        switch (tag) {
            case "CRIT": label = "\u2757 ВАЖНОЕ"; break;
            case "NEW": label = "\u2728 НОВОЕ"; break;
            case "FIX": label = "\ud83d\udd27 ИСПРАВЛЕНО"; break;
            case "UI": label = "\ud83c\udfa8 ИНТЕРФЕЙС"; break;
        }

        // Известные теги получают обводку; CRIT и NEW — жирный шрифт и более плотный фон.
        boolean isKnown = SetsKt.setOf(new String[]{"CRIT", "NEW", "FIX", "UI"}).contains(tag);
        // CRIT and NEW are drawn larger (9.5sp), in bold, with a denser fill and stroke; FIX and
        // UI use 9sp normal text.
        boolean isSolid = tag.equals("CRIT") || tag.equals("NEW");

        TextView chip = new TextView(this);
        chip.setText(label);
        chip.setTextColor(fg);
        chip.setTextSize(isSolid ? 9.5f : 9.0f);
        chip.setTypeface(Typeface.create("monospace", isSolid ? Typeface.BOLD : Typeface.NORMAL));
        chip.setIncludeFontPadding(false);
        chip.setGravity(Gravity.CENTER);

        GradientDrawable bg = ViewFactory.paddedBackground(chip, dp(7), dp(3), dp(7), dp(3));
        bg.setCornerRadius(dp(6));

        // Alpha 0x3D is about 24% opaque and 0x2E about 18%, so the fill is a faint tint of the
        // text color.
        int alpha = isSolid ? 0x3D : 0x2E;
        // Strips fg's own alpha and keeps its RGB, so it can be combined with the new alpha. For
        // example, fg 0xFF2196F3 with alpha 0x3D gives a fill of 0x3D2196F3.
        int base = fg & 0xFFFFFF;
        bg.setColor((alpha << 24) | base);

        // The stroke reuses the same RGB at a higher alpha, 0x77 or 0x55, so its outline is
        // stronger than the fill.
        if (isKnown) {
            int bAlpha = isSolid ? 0x77 : 0x55;
            bg.setStroke(dp(1), (bAlpha << 24) | base);
        }
        chip.setBackground(bg);
        return chip;
    }

    /**
     * Context.getColor resolves the resource against the activity's current theme.
     */
    private int colorOf(int colorRes) {
        return getColor(colorRes);
    }

    /**
     * The cast truncates toward zero. For example, at density 2.625, dp(13) = 34.125, which
     * becomes 34 pixels.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density);
    }

    /**
     * Spins a view one full turn about its own center every 1000 ms, repeating until the animation
     * is cleared. The linear interpolator keeps the speed steady.
     */
    private void spin(View v) {
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        v.startAnimation(anim);
    }

    /**
     * Returns without changing state when there is no release. Otherwise it switches to
     * DOWNLOADING, seeds the bar from any partial file, and starts UpdateChecker.downloadApk with
     * its progress, success and error callbacks.
     */
    private void startDownload() {
        ReleaseInfo r = release;
        if (r == null) return;
        String version = r.version;

        // applyState must run first so the progress area is visible before its views are looked up
        // and measured.
        state = State.DOWNLOADING;
        applyState();

        View progressFill = findViewById(R.id.progress_fill);
        // The fill's parent serves as the track; the fill width is set as a fraction of the
        // parent's width.
        View progressTrack = (View) progressFill.getParent();
        TextView progressPct = findViewById(R.id.progress_pct);
        TextView progressSub = findViewById(R.id.progress_sub);

        // Если есть недокачанный файл — сразу показываем уже загруженный процент.
        int seedPct = 0;
        // The apkSize check guards the division below against zero or an unknown size.
        if (r.apkSize > 0) {
            File part = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "FastConnect_" + version + ".apk.part");
            if (part.exists()) {
                // The product is computed as a long before the division and the cast. Partial
                // 7340032 of 14680064 bytes gives 50%. The upper clamp of 99 means a complete
                // .part file never shows as 100% before the download reports.
                seedPct = MathUtils.clamp((int) (part.length() * 100 / r.apkSize), 0, 99);
            }
        }
        if (seedPct > 0) {
            final int shownPct = seedPct;
            progressPct.setText(shownPct + "%");
            progressSub.setText("продолжаем");
            // Posting waits until the track has been laid out; right after applyState its width
            // can still be 0. For example, a 300px track at 50% gives a fill width of 150px.
            progressTrack.post(() -> {
                int width = progressTrack.getWidth();
                if (width > 0) {
                    ViewGroup.LayoutParams lp = progressFill.getLayoutParams();
                    lp.width = width * shownPct / 100;
                    progressFill.setLayoutParams(lp);
                }
                progressFill.requestLayout();
            });
        }

        UpdateChecker.downloadApk(this, r.apkUrl, version,
                (percent, speed) -> {
                    progressPct.setText(percent + "%");
                    String speedText;
                    // Below 1048576 bytes per second, speed is shown as speed / 1024 КБ/с, so
                    // 524288 shows as 512 КБ/с. At 1048576 or more it is replaced by megabytes to
                    // one decimal in the default locale, so 2097152 shows as 2.0 МБ/с.
                    if (speed > 0) {
                        speedText = speed / 1024 + " КБ/с";
                        if (speed >= 1048576L) {
                            speedText = String.format("%.1f МБ/с", speed / 1.048576E06);
                        }
                    } else {
                        speedText = "";
                    }
                    progressSub.setText(speedText);
                    // The fill width is recomputed from the track's current width on every report.
                    int width = progressTrack.getWidth();
                    if (width > 0) {
                        ViewGroup.LayoutParams lp = progressFill.getLayoutParams();
                        lp.width = width * percent / 100;
                        progressFill.setLayoutParams(lp);
                    }
                    progressFill.requestLayout();
                    return Unit.INSTANCE;
                },
                file -> {
                    // A finished download stores the file and goes to READY, where the install
                    // button opens it.
                    readyFile = file;
                    state = State.READY;
                    applyState();
                    return Unit.INSTANCE;
                },
                msg -> {
                    // A failure returns to AVAILABLE, so the download button is offered again, and
                    // a long toast shows the reported message.
                    state = State.AVAILABLE;
                    applyState();
                    Toast.makeText(FastConnectUpdateActivity.this, "Не удалось скачать: " + msg, Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                });
    }
}
