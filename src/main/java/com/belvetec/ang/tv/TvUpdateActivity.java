/*
 * Drives a TV update screen whose whole appearance is redrawn by updateState for one UpdateState
 * value at a time. onCreate draws CHECKING and then asks UpdateChecker for a check, handing it an
 * UpdateCallback bound to this activity. Each updateState call sets view visibility and colours,
 * the status text, up to three changelog rows from showChangelog and both buttons through
 * setupButtons. The fields updateInfo and state are shared: updateState reads updateInfo for the
 * version, date and changelog, and onDestroy reads state to flag UpdateChecker.downloadCancelled
 * when the screen closes during LOADING.
 */
package com.belvetec.ang.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import com.belvetec.ang.cabinet.UpdateChecker;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import unnamed.ChangeEntry;
import unnamed.ClickListener;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import unnamed.ErrorHandler;
import unnamed.FocusChangeListener;
import unnamed.FocusController;
import kotlinx.coroutines.CoroutineScopeKt;
import unnamed.ReleaseInfo;
import kotlin.text.StringsKt;
import unnamed.SuspendActionLambda;
import unnamed.UpdateCallback;
import unnamed.UpdateState;
import unnamed.ViewPostTask;

public final class TvUpdateActivity extends FontScaleBaseActivity {
    /**
     * Read by updateState with null checks throughout: a null value gives an empty version and
     * date and an empty changelog.
     */
    public ReleaseInfo updateInfo;
    public File downloadFile;
    /**
     * Starts as CHECKING, the same state onCreate draws first; updateState overwrites it before
     * touching any view, so onDestroy always sees the last state drawn.
     */
    public UpdateState state = UpdateState.CHECKING;

    // Fallback entries shown when no changelog items are available
    public static final List changelogItems = CollectionsKt.listOf(new ChangeEntry[]{
            new ChangeEntry("NEW", "Связь не пропадает", "Новый сервер проверяем заранее, а переключение идёт без разрыва — просмотр не прерывается.", "ALL"),
            new ChangeEntry("NEW", "Управление с пульта", "Все экраны крупные, фокус виден с дивана, лишние меню убраны.", "ALL"),
            new ChangeEntry("FIX", "Аварийный сервер под рукой", "Если обычные узлы не проходят, телевизор сам возьмёт тот, что работает у всех операторов.", "ALL")
    });

    /**
     * Scales by the display density and truncates toward zero, e.g. 14 dp at density 1.5 gives 21
     * px and 13 dp gives 19 px (19.5 truncated).
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Looks every view up again on each call and resets all of them, so the result depends only on
     * newState and updateInfo, not on the state drawn before.
     */
    public final void updateState(UpdateState newState) {
        state = newState;
        ReleaseInfo info = updateInfo;
        // Empty strings here make the AVAILABLE branch skip the version split and leave out the "
        // · date" part of the body text.
        String version = info != null ? info.version : "";
        String date = info != null ? info.getDate() : "";
        TextView stateTag = (TextView) findViewById(R.id.updateStateTag);
        View statusCard = findViewById(R.id.statusCard);
        ProgressBar checkProgress = (ProgressBar) findViewById(R.id.checkProgress);
        View updateLabel = findViewById(R.id.updateLabel);
        View loadingStatus = findViewById(R.id.loadingStatus);
        ImageView statusIcon = (ImageView) findViewById(R.id.statusIcon);
        View loadBar = findViewById(R.id.loadBar);
        TextView primaryButton = (TextView) findViewById(R.id.primaryButton);
        TextView secondaryButton = (TextView) findViewById(R.id.secondaryButton);
        // The spinner is shown while work is in progress (CHECKING or LOADING); the progress bar
        // and loading status appear only in LOADING.
        boolean showsSpinner = newState == UpdateState.CHECKING || newState == UpdateState.LOADING;
        checkProgress.setVisibility(showsSpinner ? View.VISIBLE : View.GONE);
        updateLabel.setVisibility(newState == UpdateState.AVAILABLE ? View.VISIBLE : View.GONE);
        loadingStatus.setVisibility(newState == UpdateState.LOADING ? View.VISIBLE : View.GONE);
        // READY and LATEST share the result look: a visible icon, a green card, a green badge and
        // green tag text; every other state uses the plain card and the accent colour.
        boolean resultLayout = newState == UpdateState.READY || newState == UpdateState.LATEST;
        statusIcon.setVisibility(resultLayout ? View.VISIBLE : View.GONE);
        loadBar.setVisibility(newState == UpdateState.LOADING ? View.VISIBLE : View.GONE);
        statusCard.setBackgroundResource(resultLayout ? R.drawable.bg_card_green : R.drawable.bg_card);
        statusIcon.setColorFilter(getColor(R.color.tv_green));
        stateTag.setBackgroundResource(resultLayout ? R.drawable.bg_badge_green : R.drawable.bg_badge);
        stateTag.setTextColor(getColor(resultLayout ? R.color.tv_green : R.color.tv_accent));
        if (newState == UpdateState.AVAILABLE && version.length() > 0) {
            List parts = StringsKt.split(version, new char[]{'.'}, false, 0);
            ((TextView) findViewById(R.id.versionMain)).setText(CollectionsKt.joinToString(CollectionsKt.take(parts, 2), ".", "", "", -1, "...", null));
            ((TextView) findViewById(R.id.versionTail)).setText(parts.size() > 2 ? "." + CollectionsKt.joinToString(CollectionsKt.drop(parts, 2), ".", "", "", -1, "...", null) : "");
        }
        // Each branch sets the tag, the status text, the changelog, the meta line and the buttons;
        // only LATEST, AVAILABLE and READY attach a primary click listener (codes 0, 1 and 2),
        // while CHECKING and LOADING leave the primary button unfocusable and dimmed.
        switch (newState) {
            case CHECKING:
                stateTag.setText("ПРОВЕРЯЕМ ОБНОВЛЕНИЕ");
                setStatusText("Проверяем обновление", "Смотрим, есть ли новая версия FastConnect для телевизора.");
                // Because this title contains "ЧТО ИЗМЕН", showChangelog applies no fallback, so
                // the changelog title is hidden and the rows are cleared.
                showChangelog("ЧТО ИЗМЕНИЛОСЬ", EmptyList.INSTANCE);
                ((TextView) findViewById(R.id.statusMeta)).setText("сейчас установлена 3.6.24");
                setupButtons(primaryButton, "Проверяем…", false, secondaryButton, "Назад", "закрыть");
                break;
            case LATEST:
                stateTag.setText("УСТАНОВЛЕНА ПОСЛЕДНЯЯ ВЕРСИЯ");
                setStatusText("Обновлений нет", "На телевизоре установлена последняя версия 3.6.24. Мы проверим ещё раз автоматически.");
                // Notes for the installed version; if filtering leaves nothing, this title does
                // not contain "ЧТО ИЗМЕН", so the fixed changelogItems are shown instead.
                showChangelog("ЧТО УМЕЕТ ЭТА ВЕРСИЯ", UpdateChecker.loadNotes(this, "3.6.24"));
                // The scope is created inline and no reference to it is kept, so nothing in this
                // class cancels the launched job.
                UpdateCallback callback = new UpdateCallback(this, 1);
                // Background task that reports back through the callback
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (Function2) new SuspendActionLambda(this, callback, null, 18));
                ((TextView) findViewById(R.id.statusMeta)).setText("проверка выполняется автоматически раз в сутки");
                // Here the primary button is enabled, so a re-check can be started from the
                // remote.
                setupButtons(primaryButton, "Проверить снова", true, secondaryButton, "Назад", "закрыть");
                primaryButton.setOnClickListener(new ClickListener(this, 0));
                break;
            case AVAILABLE:
                stateTag.setText("ДОСТУПНА ВЕРСИЯ " + version);
                setStatusText("Доступно обновление", "Версия " + version + (date.length() > 0 ? (" · " + date) : "") + ". Обновление займёт около минуты, подписка и настройки останутся на месте.");
                List notes = info != null ? info.changelog : null;
                // A null changelog becomes an empty list; with this title the fallback is skipped,
                // so an update without notes shows no changelog at all.
                showChangelog("ЧТО ИЗМЕНИЛОСЬ", notes != null ? notes : EmptyList.INSTANCE);
                ((TextView) findViewById(R.id.statusMeta)).setText("сейчас установлена 3.6.24 · телевизор остаётся подключённым во время загрузки");
                setupButtons(primaryButton, "Обновить", true, secondaryButton, "Позже", "начать загрузку");
                primaryButton.setOnClickListener(new ClickListener(this, 1));
                break;
            case LOADING:
                stateTag.setText("ЗАГРУЗКА 0%");
                setStatusText("Загружаем обновление", "Не выключайте телевизор. VPN продолжает работать — соединение не прервётся.");
                List notes2 = info != null ? info.changelog : null;
                // This title has no "ЧТО ИЗМЕН", so an empty changelog falls back to the fixed
                // entries while loading.
                showChangelog("ПОСЛЕ УСТАНОВКИ ПОЯВИТСЯ", notes2 != null ? notes2 : EmptyList.INSTANCE);
                ((TextView) findViewById(R.id.statusMeta)).setText("загрузка идёт в фоне · можно вернуться на главный экран");
                setupButtons(primaryButton, "Загрузка…", false, secondaryButton, "Свернуть", "свернуть");
                break;
            case READY:
                stateTag.setText("ГОТОВО К УСТАНОВКЕ");
                setStatusText("Готово к установке", "Обновление скачано. Телевизор перезапустит приложение — это займёт несколько секунд.");
                List notes3 = info != null ? info.changelog : null;
                showChangelog("ПОЯВИТСЯ ПОСЛЕ ПЕРЕЗАПУСКА", notes3 != null ? notes3 : EmptyList.INSTANCE);
                ((TextView) findViewById(R.id.statusMeta)).setText("после перезапуска подключение поднимется автоматически");
                setupButtons(primaryButton, "Установить и перезапустить", true, secondaryButton, "Позже", "установить");
                primaryButton.setOnClickListener(new ClickListener(this, 2));
                break;
            default:
                // An unmatched state returns early, skipping the secondary listener and the posted
                // focus task below.
                ErrorHandler.noBranchMatched();
                return;
        }
        // Every handled state gets the same secondary listener (code 3), whatever its label says.
        secondaryButton.setOnClickListener(new ClickListener(this, 3));
        // Posting to the button's queue runs the task after the current view updates have been
        // applied.
        primaryButton.post(new ViewPostTask(11, primaryButton, secondaryButton));
    }

    /**
     * A disabled primary button is made unfocusable and drawn at half alpha; the hint feeds the
     * bottom label, e.g. "закрыть" gives "ОК — закрыть".
     */
    public final void setupButtons(TextView primaryBtn, String primaryLabel, boolean primaryEnabled, TextView secondaryBtn, String secondaryLabel, String hint) {
        primaryBtn.setText(primaryLabel);
        primaryBtn.setFocusable(primaryEnabled);
        primaryBtn.setAlpha(primaryEnabled ? 1.0f : 0.5f);
        secondaryBtn.setText(secondaryLabel);
        ((TextView) findViewById(R.id.ctaLabel)).setText("ОК — " + hint);
        // One FocusController is created per call and shared by both buttons' focus listeners
        // (indices 0 and 1); it is invoked once right away, before any focus change occurs.
        FocusController buttonFocus = new FocusController(3, primaryBtn, this, secondaryBtn);
        primaryBtn.setOnFocusChangeListener(new FocusChangeListener(buttonFocus, 0));
        secondaryBtn.setOnFocusChangeListener(new FocusChangeListener(buttonFocus, 1));
        buttonFocus.invoke();
    }

    public final void showChangelog(String title, List items) {
        // The fallback check is case-sensitive: titles containing "ЧТО ИЗМЕН" fall back to an
        // empty list, which hides the title; all other titles fall back to changelogItems.
        List data = UpdateChecker.filterItemsByType(items, true);
        if (data.isEmpty()) {
            data = StringsKt.contains(title, "ЧТО ИЗМЕН", false) ? EmptyList.INSTANCE : changelogItems;
        }
        TextView changelogTitle = (TextView) findViewById(R.id.changelogTitle);
        changelogTitle.setText(title);
        changelogTitle.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout container = (LinearLayout) findViewById(R.id.changelogContainer);
        // Clearing first keeps rows from piling up, because updateState calls this on every state
        // change.
        container.removeAllViews();
        // At most three entries are drawn; the row at index 0 gets the accent backgrounds and icon
        // tint, and later rows get the muted ones.
        Iterator iterator = CollectionsKt.take(data, 3).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ChangeEntry entry = (ChangeEntry) iterator.next();
            LinearLayout row = new LinearLayout(this);
            // 0 is horizontal: the icon box on the left, the text column on the right.
            row.setOrientation(0);
            row.setBackgroundResource(index == 0 ? R.drawable.bg_card_soft : R.drawable.bg_card_sunk);
            row.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
            FrameLayout iconBox = new FrameLayout(this);
            iconBox.setBackgroundResource(index == 0 ? R.drawable.bg_icon_box_accent : R.drawable.bg_icon_box_muted);
            ImageView icon = new ImageView(this);
            String tag = entry.tag;
            String desc = entry.text;
            String upperTag = tag.toUpperCase(Locale.ROOT);
            // The tag is upper-cased with Locale.ROOT so the match does not depend on the device
            // language; "new" maps to the spark icon, "fix" to the shield, and any other tag to
            // the chat icon.
            icon.setImageResource(upperTag.equals("NEW") ? R.drawable.ic_spark : upperTag.equals("FIX") ? R.drawable.ic_shield : R.drawable.ic_chat);
            icon.setColorFilter(getColor(index == 0 ? R.color.tv_accent : R.color.tv_text_2));
            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(dpToPx(13), dpToPx(13));
            // 17 is Gravity.CENTER, which centres the 13 dp icon inside its 26 dp box.
            iconLp.gravity = 17;
            iconBox.addView(icon, iconLp);
            LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26));
            boxLp.setMarginEnd(dpToPx(11));
            row.addView(iconBox, boxLp);
            LinearLayout textCol = new LinearLayout(this);
            // 1 is vertical, which stacks the title above the description.
            textCol.setOrientation(1);
            TextView titleView = new TextView(this);
            titleView.setText(entry.title);
            titleView.setTextSize(15.0f);
            titleView.setLetterSpacing(-0.02f);
            // Style 1 is bold, applied to the view's current typeface.
            titleView.setTypeface(titleView.getTypeface(), 1);
            titleView.setTextColor(getColor(R.color.tv_on));
            textCol.addView(titleView);
            // Entries with empty text get a title only, with no description view and no 4 dp gap.
            if (desc.length() > 0) {
                TextView descView = new TextView(this);
                descView.setText(desc);
                descView.setTextSize(12.0f);
                descView.setLineSpacing(0.0f, 1.4f);
                descView.setTextColor(getColor(R.color.tv_text_2));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-1, -2);
                descLp.topMargin = dpToPx(4);
                textCol.addView(descView, descLp);
            }
            // Width 0 with weight 1 lets the text column take the row width left after the 26 dp
            // box and its 11 dp end margin.
            row.addView(textCol, new LinearLayout.LayoutParams(0, -2, 1.0f));
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
            // The 8 dp gap goes only between rows, never above the first one.
            if (index > 0) {
                rowLp.topMargin = dpToPx(8);
            }
            container.addView(row, rowLp);
            index++;
        }
    }

    public final void setStatusText(String title, String body) {
        ((TextView) findViewById(R.id.statusTitle)).setText(title);
        ((TextView) findViewById(R.id.statusBody)).setText(body);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_update);
        // The CHECKING layout is drawn before the request is made, so the screen has content and a
        // disabled primary button while the check runs.
        updateState(UpdateState.CHECKING);
        UpdateChecker.requestUpdateCheck(this, new UpdateCallback(this, 0));
    }

    @Override
    public final void onDestroy() {
        // Leaving the screen mid-download sets UpdateChecker.downloadCancelled before the
        // activity goes away, so the download stops with the screen.
        if (state == UpdateState.LOADING) {
            UpdateChecker.downloadCancelled = true;
        }
        super.onDestroy();
    }
}
