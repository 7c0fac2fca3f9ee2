/*
 * Shows the stored servers as a two-column grid of focusable tiles and lets the user choose one.
 * onCreate wires the navigation buttons and clock, then loadServers reads guids through
 * getAllServerGuids, decodes each profile from MmkvManager and builds one tile per profile, titled
 * with getFlagEmoji and removeFlagPrefix. It also launches one coroutine per profile in the
 * lifecycle scope and keeps each tile's ping label in pingLabels by guid. pickServer handles a
 * choice: with the tunnel stopped it saves the choice at once, while running it first asks through
 * TvDialogActivity and onActivityResult finishes the switch. showUpdatingPlaceholders puts up
 * skeleton tiles and a busy state while an update coroutine runs.
 */
package com.belvetec.ang.tv;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionCache;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.handler.V2RayServiceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;
import unnamed.ServerAction;
import unnamed.IndexedRunnable;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function2;
import unnamed.ServerPingLambda;
import unnamed.ModeClickListener;
import unnamed.LazyInitializer;
import kotlin.jvm.internal.Intrinsics;
import unnamed.FocusChangeHandler;
import kotlin.text.CharsKt;
import unnamed.UpdatingCoroutine;
import unnamed.ServerFocusListener;
import unnamed.NavClickListener;
import unnamed.ClockUpdater;

public final class TvServerListActivity extends FontScaleBaseActivity {
    public static final int STABILITY = 0;
    public final Lazy mono$delegate;
    /**
     * Maps each guid to its tile's ping TextView, in grid order. loadServers clears and refills it
     * on every call, and a guid listed twice keeps only the label of its last tile.
     */
    public final LinkedHashMap pingLabels;
    public final Lazy tonalFont$delegate;
    public static final int DEFAULT_VALUE = 0;
    public final Lazy cabinetApi$delegate;

    /**
     * Only the initializers are stored here; each lazy value is built on its first getValue, and
     * the tonal one is cast to Typeface where loadServers uses it.
     */
    public TvServerListActivity() {
        LazyInitializer monoFontInit = new LazyInitializer(this, 0);
        this.mono$delegate = LazyKt.lazy(monoFontInit);
        this.pingLabels = new LinkedHashMap();
        LazyInitializer tonalFontInit = new LazyInitializer(this, 1);
        this.tonalFont$delegate = LazyKt.lazy(tonalFontInit);
        this.cabinetApi$delegate = LazyKt.lazy(new LazyInitializer(this, 2));
    }

    /**
     * Scales by screen density and truncates toward zero, e.g. 11 dp at density 1.5 gives 16.5,
     * returned as 16.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds the list from storage each time. Both the grid and pingLabels are cleared first, so
     * a repeated call replaces the tiles instead of stacking new ones under the old.
     */
    public final void loadServers() {
        LinearLayout grid = (LinearLayout) findViewById(R.id.tv_server_grid);
        View emptyView = findViewById(R.id.tv_servers_empty);
        grid.removeAllViews();
        this.pingLabels.clear();
        ArrayList allServerGuids = getAllServerGuids();
        MmkvManager mmkvManager = MmkvManager.INSTANCE;
        String selectServer = mmkvManager.getSelectServer();
        TextView totalCount = (TextView) findViewById(R.id.tv_server_count);
        String countText;
        if (allServerGuids.isEmpty()) {
            countText = "ничего не найдено";
        } else {
            int size = allServerGuids.size();
            // Russian plural form of "server" for the count
            int lastDigit = size % 10;
            String word;
            // For 21 the last digit is 1 and 21 % 100 is 21, so the first form is used; 11 fails
            // the second test and falls to the last form. 23 takes the middle form, while 13 does
            // not, because 13 % 100 lies in 12..14.
            if (lastDigit == 1 && size % 100 != 11) {
                word = "сервер";
            } else if (2 <= lastDigit && lastDigit < 5 && (12 > size % 100 || size % 100 >= 15)) {
                word = "сервера";
            } else {
                word = "серверов";
            }
            countText = size + " " + word;
        }
        totalCount.setText(countText);
        // The bar is hidden both when nothing is selected and when the selected guid no longer
        // decodes to a profile.
        ProfileItem serverConfig = selectServer != null ? mmkvManager.decodeServerConfig(selectServer) : null;
        View selBar = findViewById(R.id.tv_selected_bar);
        if (serverConfig != null) {
            String remarks = serverConfig.getRemarks();
            if (remarks == null) {
                remarks = "—";
            }
            selBar.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_selected_flag)).setText(getFlagEmoji(remarks));
            ((TextView) findViewById(R.id.tv_selected_name)).setText(removeFlagPrefix(remarks) + " · сейчас выбран");
        } else {
            selBar.setVisibility(View.GONE);
        }
        if (allServerGuids.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // With no servers the method returns here, before any tile or ping coroutine. The
            // runnable is queued on the update button's view, so it runs later on the UI thread.
            findViewById(R.id.tv_nav_update).post(new IndexedRunnable(14, this));
            return;
        }
        emptyView.setVisibility(View.GONE);
        LinearLayout currentRow = null;
        // Tiles placed so far: a guid whose profile does not decode takes no place in the grid.
        int shown = 0;
        // Two counters are kept: index walks every guid, while place counts only decoded profiles,
        // so skipped guids leave no gaps in the two-column layout.
        for (int index = 0; index < allServerGuids.size(); index++) {
            String guid = (String) allServerGuids.get(index);
            ProfileItem profile = MmkvManager.INSTANCE.decodeServerConfig(guid);
            if (profile != null) {
                int place = shown++;
                // A new row starts on every even place, so tiles 0 and 1 share a row, as do 2 and
                // 3. Only rows after the first get a top margin.
                if (place % 2 == 0) {
                    LinearLayout row = new LinearLayout(this);
                    row.setOrientation(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    if (place > 0) {
                        layoutParams.topMargin = dpToPx(10);
                    }
                    grid.addView(row, layoutParams);
                    currentRow = row;
                }
                String remarks = profile.getRemarks();
                if (remarks == null) {
                    remarks = "—";
                }
                String title = removeFlagPrefix(remarks);
                // areEqual is null-safe, so when no server is selected no tile is marked current.
                boolean isCurrent = Intrinsics.areEqual(guid, selectServer);
                LinearLayout tile = new LinearLayout(this);
                tile.setOrientation(0);
                tile.setGravity(16);
                tile.setFocusable(true);
                tile.setClickable(true);
                tile.setSelected(isCurrent);
                tile.setBackgroundResource(R.drawable.tv_server_tile);
                tile.setPadding(dpToPx(14), dpToPx(17), dpToPx(14), dpToPx(17));
                tile.setStateListAnimator(AnimatorInflater.loadStateListAnimator(tile.getContext(), R.animator.tv_tile_focus));
                TextView flag = new TextView(this);
                flag.setText(getFlagEmoji(remarks));
                flag.setTextSize(17.0f);
                LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(-2, -2);
                flagParams.setMarginEnd(dpToPx(11));
                tile.addView(flag, flagParams);
                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(1);
                LinearLayout titleRow = new LinearLayout(this);
                titleRow.setOrientation(0);
                titleRow.setGravity(16);
                TextView name = new TextView(this);
                name.setText(title);
                name.setTextSize(15.0f);
                name.setLetterSpacing(-0.02f);
                name.setTypeface(name.getTypeface(), 1);
                name.setTextColor(getColor(R.color.tv_text));
                name.setMaxLines(1);
                name.setEllipsize(TextUtils.TruncateAt.END);
                titleRow.addView(name);
                if (isCurrent) {
                    TextView currentBadge = new TextView(this);
                    currentBadge.setText("ТЕКУЩИЙ");
                    currentBadge.setTypeface((Typeface) this.tonalFont$delegate.getValue());
                    currentBadge.setTextSize(10.0f);
                    currentBadge.setLetterSpacing(0.08f);
                    currentBadge.setTextColor(getColor(R.color.tv_accent));
                    currentBadge.setBackgroundResource(R.drawable.tv_badge_current);
                    currentBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                    badgeParams.setMarginStart(dpToPx(7));
                    titleRow.addView(currentBadge, badgeParams);
                }
                textColumn.addView(titleRow);
                tile.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                TextView ping = new TextView(this);
                ping.setText("");
                ping.setTypeface((Typeface) this.tonalFont$delegate.getValue());
                ping.setTextSize(14.0f);
                ping.setGravity(17);
                ping.setMinWidth(dpToPx(55));
                ping.setTextColor(getColor(R.color.tv_text_2));
                ping.setBackgroundResource(R.drawable.tv_ping_chip);
                ping.setPadding(dpToPx(9), dpToPx(4), dpToPx(9), dpToPx(4));
                // The label starts empty and is registered under the guid, which is the only link
                // kept from a guid to its tile's ping text.
                this.pingLabels.put(guid, ping);
                LinearLayout.LayoutParams pingParams = new LinearLayout.LayoutParams(-2, -2);
                pingParams.setMarginStart(dpToPx(11));
                tile.addView(ping, pingParams);
                tile.setOnFocusChangeListener(new ServerFocusListener(this, remarks));
                tile.setOnClickListener(new ModeClickListener(18, this, guid));
                if (currentRow != null) {
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    // Only the right-hand tile of a row (odd place) gets a start margin, which
                    // forms the gap between the two columns.
                    if (place % 2 == 1) {
                        tileParams.setMarginStart(dpToPx(12));
                    }
                    currentRow.addView(tile, tileParams);
                }
                // Only the first placed tile gets this runnable, queued so it runs after the tile
                // has been added to its row.
                if (place == 0) {
                    tile.post(new IndexedRunnable(15, tile));
                }
            }
        }
        // With an odd count the last row holds one tile; the weighted filler takes the empty half,
        // so that tile stays as wide as the others. For 3 tiles, the second row holds tile 2 plus
        // the filler.
        if (shown % 2 == 1 && currentRow != null) {
            View filler = new View(this);
            LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(0, 1, 1.0f);
            fillerParams.setMarginStart(dpToPx(12));
            currentRow.addView(filler, fillerParams);
        }
        // A second pass decodes each profile again and launches a coroutine only for guids that
        // produced a tile. The lifecycle scope cancels these coroutines when the activity is
        // destroyed.
        for (Object element : allServerGuids) {
            String guid = (String) element;
            ProfileItem profile = MmkvManager.INSTANCE.decodeServerConfig(guid);
            if (profile != null) {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ServerPingLambda(this, guid, profile, null, 9));
            }
        }
    }

    /**
     * Stores the guid as the selected server before opening TvMainActivity, so that screen reads
     * the new choice.
     */
    public final void returnWithSelectedServer(String guid) {
        MmkvManager.INSTANCE.setSelectServer(guid);
        Intent intent = new Intent(this, TvMainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a TvMainActivity already in the task is brought forward
        // and given this intent, and the activities above it are cleared instead of a second
        // instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("server_changed", true);
        startActivity(intent);
        finish();
    }

    /**
     * A pick while the tunnel runs asks with the "switch" dialog first (meta: the picked server);
     * with the tunnel off it switches at once.
     */
    public final void pickServer(String guid) {
        // When the service is not running there is nothing to interrupt, so no confirmation is
        // asked.
        if (!V2RayServiceManager.INSTANCE.isRunning()) {
            returnWithSelectedServer(guid);
            return;
        }
        ProfileItem picked = MmkvManager.INSTANCE.decodeServerConfig(guid);
        Intent intent = new Intent(this, TvDialogActivity.class);
        intent.putExtra("kind", "switch");
        // meta is null when the guid no longer decodes; the guid extra is passed regardless so the
        // dialog can hand it back.
        intent.putExtra("meta", picked != null ? picked.getRemarks() : null);
        intent.putExtra("guid", guid);
        // onActivityResult recognizes the reply by the returned kind extra, not by this request
        // code.
        startActivityForResult(intent, 1);
    }

    /**
     * The "switch" dialog hands its intent back on confirmation, which switches; cancelling keeps
     * the current server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed reply that carries kind "switch" switches; a cancelled dialog or
        // missing data leaves the selection unchanged.
        if (resultCode == RESULT_OK && data != null && "switch".equals(data.getStringExtra("kind"))) {
            returnWithSelectedServer(data.getStringExtra("guid"));
        }
    }

    /**
     * Puts the screen into its busy state: tag text, disabled refresh button, count text and
     * visible progress indicator.
     */
    public final void showUpdatingPlaceholders() {
        TextView tvTag = (TextView) findViewById(R.id.tv_refresh_tag);
        View btnRefresh = findViewById(R.id.tv_nav_refresh);
        View progress = findViewById(R.id.tv_refresh_progress);
        LinearLayout grid = (LinearLayout) findViewById(R.id.tv_server_grid);
        tvTag.setText("Обновляем…");
        btnRefresh.setEnabled(false);
        ((TextView) findViewById(R.id.tv_server_count)).setText("обновляем");
        progress.setVisibility(View.VISIBLE);
        // Skeletons are built only into an empty grid; if tiles are already shown they stay
        // visible during the update.
        if (grid.getChildCount() == 0) {
            grid.removeAllViews();
            LinearLayout row = null;
            // Six placeholders in three rows of two, built with the same row and margin rules as
            // the real grid.
            for (int i = 0; i < 6; i++) {
                boolean startsRow = i % 2 == 0;
                if (startsRow) {
                    row = new LinearLayout(this);
                    row.setOrientation(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    if (i > 0) {
                        layoutParams.topMargin = dpToPx(10);
                    }
                    grid.addView(row, layoutParams);
                }
                LinearLayout tile = new LinearLayout(this);
                tile.setOrientation(0);
                tile.setGravity(16);
                tile.setBackgroundResource(R.drawable.tv_skeleton_tile);
                tile.setPadding(dpToPx(14), dpToPx(9), dpToPx(14), dpToPx(9));
                // Each placeholder fades a little more: alpha goes from 1.0 for the first down to
                // 0.4 for the sixth (1 - 5 * 0.12).
                tile.setAlpha(1.0f - (i * 0.12f));
                View skeletonFlag = new View(this);
                skeletonFlag.setBackgroundResource(R.drawable.tv_skeleton_bar);
                tile.addView(skeletonFlag, new LinearLayout.LayoutParams(dpToPx(32), dpToPx(22)));
                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(1);
                View skelName = new View(this);
                skelName.setBackgroundResource(R.drawable.tv_skeleton_bar);
                // Name bars shrink by 9 dp per placeholder, from 150 dp down to 105 dp for the
                // sixth.
                textColumn.addView(skelName, new LinearLayout.LayoutParams(dpToPx(150 - (i * 9)), dpToPx(15)));
                View skelMeta = new View(this);
                skelMeta.setBackgroundResource(R.drawable.tv_skeleton_bar);
                LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(dpToPx(90), dpToPx(10));
                metaParams.topMargin = dpToPx(7);
                textColumn.addView(skelMeta, metaParams);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                textParams.setMarginStart(dpToPx(11));
                tile.addView(textColumn, textParams);
                View skelPing = new View(this);
                skelPing.setBackgroundResource(R.drawable.tv_skeleton_bar);
                tile.addView(skelPing, new LinearLayout.LayoutParams(dpToPx(55), dpToPx(22)));
                if (row != null) {
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    if (!startsRow) {
                        tileParams.setMarginStart(dpToPx(12));
                    }
                    row.addView(tile, tileParams);
                }
            }
        }
        // Started in the lifecycle scope, so it is cancelled if the activity is destroyed before
        // it completes.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdatingCoroutine(progress, tvTag, btnRefresh, this, null, 5));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, which would otherwise find no
        // views.
        setContentView(R.layout.activity_tv_server_list);
        findViewById(R.id.tv_nav_home).setOnClickListener(new NavClickListener(this, 0));
        findViewById(R.id.tv_nav_refresh).setOnClickListener(new NavClickListener(this, 1));
        findViewById(R.id.tv_nav_update).setOnClickListener(new NavClickListener(this, 2));
        findViewById(R.id.tv_nav_account).setOnClickListener(new NavClickListener(this, 3));
        TextView clockText = (TextView) findViewById(R.id.tv_clock);
        TextView dateText = (TextView) findViewById(R.id.tv_date);
        ServerAction serverAction = new ServerAction(3, this);
        // A single ClockUpdater instance is shared by the decor view's focus handler and every
        // navigation button's focus handler below.
        ClockUpdater setForegroundTask = new ClockUpdater(serverAction, this, clockText, dateText, 0);
        getWindow().getDecorView().setOnFocusChangeListener(new FocusChangeHandler(setForegroundTask, 0));
        int[] navButtonIds = {R.id.tv_nav_refresh, R.id.tv_nav_home, R.id.tv_nav_update, R.id.tv_nav_account};
        // The loop covers exactly the four ids in navButtonIds.
        for (int i = 0; i < 4; i++) {
            findViewById(navButtonIds[i]).setOnFocusChangeListener(new FocusChangeHandler(setForegroundTask, 1));
        }
        // Called once directly so the clock and date are filled before any focus change, then the
        // server grid is built.
        setForegroundTask.invoke();
        loadServers();
    }

    /**
     * Steps by code point, since regional indicators lie outside the basic plane and take two
     * chars each. For two regional indicators, a space and then a city name, only the city name is
     * returned; text made only of such symbols gives an empty string.
     */
    public static String removeFlagPrefix(String text) {
        int i;
        int codePoint;
        // Skip leading regional indicator symbols, spaces and variation selectors
        for (i = 0; i < text.length(); i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);
            // The loop stops at the first code point that is neither a regional indicator, a space
            // (32) nor the variation selector (65039).
            if ((127462 > codePoint || codePoint >= 127488) && codePoint != 32 && codePoint != 65039) {
                break;
            }
        }
        // The trim also drops leading whitespace other than plain spaces, and any trailing
        // whitespace.
        return StringsKt.trim(text.substring(i)).toString();
    }

    /**
     * Concatenates the server lists of all subscriptions in the order decodeSubscriptions returns
     * them, keeping any duplicates.
     */
    public static ArrayList getAllServerGuids() {
        List<SubscriptionCache> subscriptions = MmkvManager.INSTANCE.decodeSubscriptions();
        ArrayList<String> guids = new ArrayList<>();
        for (SubscriptionCache cache : subscriptions) {
            String subscriptionId = cache.component1();
            guids.addAll(MmkvManager.INSTANCE.decodeServerList(subscriptionId));
        }
        // Only when every subscription list is empty does it fall back to decodeServerList called
        // with an empty id.
        if (guids.isEmpty()) {
            guids.addAll(MmkvManager.INSTANCE.decodeServerList(""));
        }
        return guids;
    }

    /**
     * Takes the flag from the remarks when they begin with one; otherwise it guesses from keywords
     * in the text.
     */
    public static String getFlagEmoji(String remarks) {
        CharSequence sequence = "";
        // Skips leading whitespace only; if the remarks are all whitespace the sequence stays
        // empty and keyword matching is used.
        for (int i = 0; i < remarks.length(); i++) {
            if (!CharsKt.isWhitespace(remarks.charAt(i))) {
                sequence = remarks.subSequence(i, remarks.length());
                break;
            }
        }
        String stripped = sequence.toString();
        if (stripped.length() > 0) {
            int codePoint = stripped.codePointAt(0);
            // Remarks already start with a flag made of regional indicator symbols
            if (127462 <= codePoint && codePoint < 127488) {
                int nextIndex = Character.offsetByCodePoints(stripped, 0, 1);
                // A missing next code point reads as 0, which fails the range test, so a lone
                // regional indicator is returned by itself.
                int nextCodePoint = nextIndex < stripped.length() ? stripped.codePointAt(nextIndex) : 0;
                return (127462 > nextCodePoint || nextCodePoint >= 127488) ? new String(Character.toChars(codePoint)) : new String(Character.toChars(codePoint)) + new String(Character.toChars(nextCodePoint));
            }
        }
        // Matching uses the whole lowercased remarks, leading whitespace included, with
        // Locale.ROOT so case folding does not depend on the device locale.
        String lowerCase = remarks.toLowerCase(Locale.ROOT);
        // Keywords are matched as substrings anywhere in the text, so the order of the chain
        // decides. Remarks holding both "germ" and "arm" get the first group's result, and short
        // keys such as "nl", "uk" or "pol" also match inside longer words. If no keyword matches,
        // a fixed default string is returned.
        return StringsKt.contains(lowerCase, "герман", false) || StringsKt.contains(lowerCase, "germ", false) ? "\ud83c\udde9\ud83c\uddea" : StringsKt.contains(lowerCase, "швец", false) || StringsKt.contains(lowerCase, "swed", false) || StringsKt.contains(lowerCase, "стокголь", false) ? "\ud83c\uddf8\ud83c\uddea" : StringsKt.contains(lowerCase, "финлянд", false) || StringsKt.contains(lowerCase, "finl", false) || StringsKt.contains(lowerCase, "хельсинки", false) ? "\ud83c\uddeb\ud83c\uddee" : StringsKt.contains(lowerCase, "армен", false) || StringsKt.contains(lowerCase, "arm", false) ? "\ud83c\udde6\ud83c\uddf2" : StringsKt.contains(lowerCase, "казах", false) || StringsKt.contains(lowerCase, "kaz", false) ? "\ud83c\uddf0\ud83c\uddff" : StringsKt.contains(lowerCase, "польш", false) || StringsKt.contains(lowerCase, "pol", false) ? "\ud83c\uddf5\ud83c\uddf1" : StringsKt.contains(lowerCase, "нидер", false) || StringsKt.contains(lowerCase, "ned", false) || StringsKt.contains(lowerCase, "nl", false) ? "\ud83c\uddf3\ud83c\uddf1" : StringsKt.contains(lowerCase, "швейц", false) || StringsKt.contains(lowerCase, "swiss", false) ? "\ud83c\udde8\ud83c\udded" : StringsKt.contains(lowerCase, "сша", false) || StringsKt.contains(lowerCase, "usa", false) || StringsKt.contains(lowerCase, "us-", false) ? "\ud83c\uddfa\ud83c\uddf8" : StringsKt.contains(lowerCase, "англ", false) || StringsKt.contains(lowerCase, "uk", false) || StringsKt.contains(lowerCase, "london", false) ? "\ud83c\uddec\ud83c\udde7" : StringsKt.contains(lowerCase, "росс", false) || StringsKt.contains(lowerCase, "rus", false) ? "\ud83c\uddf7\ud83c\uddfa" : StringsKt.contains(lowerCase, "укра", false) ? "\ud83c\uddfa\ud83c\udde6" : "\ud83c\udf10";
    }
}
